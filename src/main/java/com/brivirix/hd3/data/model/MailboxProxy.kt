/*
 * Carries one Mailbox table row as mutable fields for MailboxEntity and turns it back into a row
 * with toRow, which passes every column positionally to the Mailbox constructor. Some fields are
 * domain objects stored as JSON text; the folder permission uses the companion's permissionToJson
 * and permissionFromJson pair. A few fields exist only on the proxy, and a few columns exist only
 * here and not on the entity, so a read, edit and write cycle keeps them.
 */
package com.brivirix.hd3.data.model

import app.rendavan.desktop.schema.Mailbox
import com.brivirix.hd3.data.extension.toLong
import com.brivirix.hd3.domain.entity.Entity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.entity.consts.MailboxExtraFlags2
import com.brivirix.hd3.domain.model.DisplayRecipientViewOption
import com.brivirix.hd3.domain.model.InitSyncData
import com.brivirix.hd3.domain.model.NxExtraDav
import com.brivirix.hd3.domain.model.NxExtraGSuite
import com.brivirix.hd3.domain.model.NxFolderPermission
import com.brivirix.hd3.domain.model.RemoteMailboxInfo
import com.brivirix.hd3.domain.model.ews.EWSMailboxInfo
import org.json.JSONObject
import java.util.Objects

/**
 * Mutable holder of one Mailbox row implementing [MailboxEntity]; built by mailboxMapper.
 */
class MailboxProxy : MailboxEntity {
    override var id: Long = Entity.NO_ID
    override var displayName: String? = null
    override var shortDisplayName: String? = null
    override var serverId: String? = null
    override var parentServerId: String? = null
    /**
     * Starts at MailboxEntity.PARENT_KEY_UNINITIALIZED, a marker kept apart from the Entity.NO_ID
     * that id and accountKey start with.
     */
    override var parentKey: Long = MailboxEntity.PARENT_KEY_UNINITIALIZED
    override var accountKey: Long = Entity.NO_ID
    override var type: Int = 0
    override var delimiter: Int = 0
    override var syncKey: String? = null
    override var syncLookback: Int = 0
    override var syncInterval: Int = 0
    override var lastSyncLookback: Int = 0
    override var syncTime: Long = 0
    override var flagVisible: Boolean = false
    override var flags: Int = 0
    override var syncStatus: String? = null
    override var lastTouchedTime: Long = 0
    override var uiSyncStatus: Int = 0
    override var uiLastSyncResult: Int = 0
    override var totalCount: Int = 0
    override var hierarchicalName: String? = null
    override var lastFullSyncTime: Long = 0
    override var messageCount: Int = 0
    override var favoriteOrder: Int = 0
    /**
     * toRow stores this by ordinal, so reordering the entries of DisplayRecipientViewOption
     * changes what existing rows mean.
     */
    override var viewOption: DisplayRecipientViewOption = DisplayRecipientViewOption.Default
    override var suspendSync: Boolean = false
    override var syncResult: String? = null
    override var attemptDate: Long = 0
    override var earliestDate: Long = 0
    override var favoriteFlags: Int = 0
    override var shareFlags: Int = 0
    override var syncErrorDetails: String? = null
    override var flags2: Int = 0
    override var ewsInfo: EWSMailboxInfo? = null
    override var color: Int = 0
    override var permission: NxFolderPermission? = null
    override var extraGSuite: NxExtraGSuite? = null
    override var eTag: String? = null
    override var nextPageToken: String? = null
    override var inboxCategory: Int = 0
    override var connectedEwsId: String? = null
    override var extraDav: NxExtraDav? = null
    /**
     * unreadCount is declared late here, but toRow passes it right after syncTime, because the
     * arguments follow the row's column order and not this class's field order.
     */
    override var unreadCount: Int = 0
    override var expand: Boolean = false
    override var remoteInfo: RemoteMailboxInfo? = null

    /**
     * The table has no column for these two; they live only as long as the proxy.
     */
    override var syncStateInfo: RemoteMailboxInfo? = null
    /**
     * Starts as InitSyncData.default and, like syncStateInfo, is never passed to toRow.
     */
    override var initSyncData: InitSyncData = InitSyncData.default

    /**
     * Row columns that the entity does not name, kept so that a write back loses nothing.
     */
    var visibleLimit: Long? = null
    /**
     * Both are Long and go into the row without conversion, unlike the Int fields that toRow
     * widens with toLong.
     */
    var lastNotifiedMessageKey: Long = 0
    var lastNotifiedMessageCount: Long = 0

    /**
     * Hash of the fields a folder-hierarchy sync compares.
     */
    override val hashes: Int
        get() = Objects.hash(serverId, parentServerId, displayName, type, flags, flags2, color, shareFlags)

    /**
     * A Gmail folder's serverId is its label id.
     */
    override val serverIdToGmailLabel: String?
        get() = serverId

    /**
     * Gmail names a nested label by its whole path, kept in hierarchicalName.
     */
    override val gmailDisplayName: String?
        get() = hierarchicalName ?: displayName

    /**
     * Tests one bit of flags2: when EXTRA_FLAG_GMAIL_FOLDER is set, even among other bits, the
     * masked value is nonzero and the result is true; isCalendarsOnDeviceFolder below does the
     * same for its own bit.
     */
    override fun isGmailFolder(): Boolean =
        (flags2 and MailboxExtraFlags2.EXTRA_FLAG_GMAIL_FOLDER) != 0

    override fun isCalendarsOnDeviceFolder(): Boolean =
        (flags2 and MailboxExtraFlags2.EXTRA_FLAG_CALENDARS_ON_DEVICE_FOLDER) != 0

    /**
     * The row this proxy writes back, its JSON columns encoded by their domain types.
     */
    fun toRow(): Mailbox = Mailbox(
        id, displayName, serverId, parentServerId, parentKey, accountKey, type.toLong(), delimiter.toLong(),
        syncKey, syncLookback.toLong(), syncInterval.toLong(), syncTime, unreadCount.toLong(), flagVisible.toLong(),
        flags.toLong(), visibleLimit, syncStatus, messageCount.toLong(), lastTouchedTime, uiSyncStatus.toLong(),
        uiLastSyncResult.toLong(), lastNotifiedMessageKey, lastNotifiedMessageCount, totalCount.toLong(),
        hierarchicalName, lastFullSyncTime, suspendSync.toLong(), attemptDate, earliestDate, favoriteFlags.toLong(),
        expand.toLong(), favoriteOrder.toLong(), viewOption.ordinal.toLong(), shareFlags.toLong(), syncResult,
        syncErrorDetails, ewsInfo?.toJson(), permissionToJson(permission), color.toLong(), lastSyncLookback.toLong(),
        flags2.toLong(), eTag, extraGSuite?.toJson(), inboxCategory.toLong(), connectedEwsId, extraDav?.toJson(),
        nextPageToken, shortDisplayName, remoteInfo?.toJson()
    )

    /**
     * isMailboxKind is a plain membership test, so an empty array always gives false and
     * duplicates in the array change nothing.
     */
    companion object {
        /**
         * Whether [kind] (1 mail, 2 calendar, 3 contacts, 4 tasks, 5 notes) is among [mailboxKinds].
         */
        @JvmStatic
        fun isMailboxKind(mailboxKinds: IntArray, kind: Int): Boolean = kind in mailboxKinds

        /**
         * Reads the folderPermission column: a JSON object of NxFolderPermission's eight
         * properties, by their names.
         */
        /**
         * Writes the folderPermission column that [permissionFromJson] reads.
         */
        @JvmStatic
        fun permissionToJson(permission: NxFolderPermission?): String? = permission?.let {
            // Writes all eight properties every time, false values included; a null permission
            // gives a null column rather than an empty object.
            JSONObject().put("isOwner", it.isOwner).put("isCreatable", it.isCreatable)
                .put("isDeletable", it.isDeletable).put("isEditable", it.isEditable)
                .put("isHierarchy", it.isHierarchy).put("isPublicFolder", it.isPublicFolder)
                .put("isChatFolder", it.isChatFolder).put("readAccessLevel", it.readAccessLevel).toString()
        }

        // permissionFromJson turns a null or empty column into null. Through optBoolean and
        // optInt, any key missing from the object reads as false, or as 0 for readAccessLevel,
        // while text that is not a JSON object makes the JSONObject constructor throw
        // JSONException. For example, a column holding only readAccessLevel 2 yields a permission
        // with every flag false and a level of 2.
        @JvmStatic
        fun permissionFromJson(json: String?): NxFolderPermission? {
            if (json.isNullOrEmpty()) return null
            val obj = JSONObject(json)
            return NxFolderPermission(
                obj.optBoolean("isOwner"),
                obj.optBoolean("isCreatable"),
                obj.optBoolean("isDeletable"),
                obj.optBoolean("isEditable"),
                obj.optBoolean("isHierarchy"),
                obj.optBoolean("isPublicFolder"),
                obj.optBoolean("isChatFolder"),
                obj.optInt("readAccessLevel")
            )
        }
    }
}
