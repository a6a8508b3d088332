/*
 * Models a synced folder (mail, calendar, contacts, tasks or notes) as an interface. It has
 * mutable stored fields and default getters that classify the folder from its integer type code
 * and from its flags, flags2 and shareFlags bit sets. The companion holds static lookups keyed on
 * the same codes. The pairs 65/70, 66/80, 67/71 and 72/73 map to kinds 2 to 5, to content
 * authorities and to folder classes; other codes fall back to kind 1. The companion also decodes
 * virtual mailbox ids, which carry an account id in the upper 32 bits and a type in the low byte.
 * It also reads sync requests from a Bundle, where a count key is paired with one indexed id key
 * per mailbox. Implementations supply the stored fields, isGmailFolder and
 * isCalendarsOnDeviceFolder; isExchangeMethodCalendarSync relies on isGmailFolder.
 */
package com.brivirix.hd3.domain.entity

import android.os.Bundle
import android.text.TextUtils
import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.domain.defaultProvider
import com.brivirix.hd3.domain.debug.NPDebug
import com.brivirix.hd3.domain.entity.consts.MailboxType
import com.brivirix.hd3.domain.model.DisplayRecipientViewOption
import com.brivirix.hd3.domain.model.ImapIndexRange
import com.brivirix.hd3.domain.model.InitSyncData
import com.brivirix.hd3.domain.model.NxExtraDav
import com.brivirix.hd3.domain.model.NxExtraGSuite
import com.brivirix.hd3.domain.model.NxFolderPermission
import com.brivirix.hd3.domain.model.RemoteMailboxInfo
import com.brivirix.hd3.domain.model.ews.EWSMailboxInfo
import com.brivirix.hd3.domain.platform.ColorTable
import com.brivirix.hd3.domain.status.FolderTypes

/**
 * Default members below compile to Java default interface methods, without a DefaultImpls helper
 * class.
 */
@JvmDefaultWithoutCompatibility
interface MailboxEntity : Entity {
    /**
     * isLocalFolder compares this by value with serverId.
     */
    var displayName: String?

    var shortDisplayName: String?

    var serverId: String?

    var parentServerId: String?

    var parentKey: Long

    var accountKey: Long

    /**
     * Integer code that the default getters and companion tables switch on; for example 3 with
     * flag 0x80 is a root remote drafts folder.
     */
    var type: Int

    var delimiter: Int

    var syncKey: String?

    var syncLookback: Int

    var syncInterval: Int

    var lastSyncLookback: Int

    var syncTime: Long

    var flagVisible: Boolean

    /**
     * Bit set read by the drafts checks (0x80) and by hasOwnerSharedTrashFlag (0x400).
     */
    var flags: Int

    var syncStatus: String?

    var lastTouchedTime: Long

    var uiSyncStatus: Int

    var uiLastSyncResult: Int

    /**
     * A negative value makes isSyncable false whatever the type is.
     */
    var totalCount: Int

    var hierarchicalName: String?

    var lastFullSyncTime: Long

    var messageCount: Int

    var favoriteOrder: Int

    var viewOption: DisplayRecipientViewOption

    var suspendSync: Boolean

    var syncResult: String?

    var attemptDate: Long

    var earliestDate: Long

    var favoriteFlags: Int

    /**
     * 0 marks an EAS calendar, 1 or 2 an EWS shared folder, and 2 alone a public folder, as the
     * getters below test.
     */
    var shareFlags: Int

    var syncErrorDetails: String?

    var flags2: Int

    var ewsInfo: EWSMailboxInfo?

    var color: Int

    var permission: NxFolderPermission?

    var extraGSuite: NxExtraGSuite?

    var eTag: String?

    val hashes: Int

    val serverIdToGmailLabel: String?

    val gmailDisplayName: String?

    var nextPageToken: String?

    var inboxCategory: Int

    var connectedEwsId: String?

    var extraDav: NxExtraDav?

    var unreadCount: Int

    var expand: Boolean

    var remoteInfo: RemoteMailboxInfo?

    var syncStateInfo: RemoteMailboxInfo?

    var initSyncData: InitSyncData

    fun isGmailFolder(): Boolean

    fun isCalendarsOnDeviceFolder(): Boolean

    /**
     * Same result as the companion check: true when type is a key of SYNCABLE_TYPES.
     */
    val isSyncableType: Boolean get() = Companion.isSyncableType(type)
    val isSearchFolder: Boolean get() = this.type == 8 || type == 49
    /**
     * These three getters test exact shareFlags values, so 1 is shared but not public, and 0 is
     * only an EAS calendar.
     */
    val isEWSSharedFolder: Boolean get() = shareFlags == 2 || shareFlags == 1
    val isEWSPublicFolder: Boolean get() = shareFlags == 2
    val isEASCalendarFolder: Boolean get() = shareFlags == 0
    /**
     * Mask 6 covers bits 2 and 4, the same bits the companion's isOtherCalendar tests; flags2 = 4
     * gives true, 8 gives false.
     */
    val isLocalCalendarFolder: Boolean get() = (flags2.toInt() and (4 or 2)) != 0
    /**
     * Bit 8 of flags2, the same bit as the companion isLocalLDAPContactsFolder.
     */
    val isLocalLDAPContactsFolder: Boolean get() = (flags2.toInt() and 8) != 0
    /**
     * 480 is 0x1E0, covering bits 32, 64, 128 and 256; flags2 = 64 gives true, 16 gives false.
     */
    val isLocalContactFolder: Boolean get() = (flags2.toInt() and 480) != 0
    /**
     * Type 4 with a non-empty serverId other than the literal "Outbox"; a type-4 folder whose
     * serverId is "Outbox" counts as local instead.
     */
    val isRemoteOutbox: Boolean get() = Companion.isRemoteOutbox(this.type, this.serverId)
    /**
     * Needs both a non-negative totalCount and a type listed in SYNCABLE_TYPES.
     */
    val isSyncable: Boolean get() = totalCount >= 0 && isSyncableType
    /**
     * True for type 3 or type 1 when flag 0x80 is set.
     */
    val isRemoteDrafts: Boolean get() = Companion.isRemoteDrafts(this.type, this.flags)
    /**
     * 128 equals 0x80, so this matches the companion isRootRemoteDrafts; for type 3 it is the
     * exact complement of isLocalDraft.
     */
    val isRootRemoteDrafts: Boolean get() = this.type == 3 && (flags and 128) != 0
    fun hasOwnerSharedTrashFlag(): Boolean = (flags and 1024) != 0
    /**
     * A folder counts as local when serverId equals displayName; two nulls also compare equal. For
     * protocol type 1 it throws the value returned by NPDebug.shouldNotBeHere() instead of
     * answering.
     */
    fun isLocalFolder(accountProtocolType: Int) : Boolean {
        if (accountProtocolType == 1) {
            throw NPDebug.shouldNotBeHere()
        }
        return serverId == displayName
    }

    /**
     * Only types 0, 3, 5, 6, 7 and 13 count; 1, 4 and every non-mail type give false.
     */
    val isMainEmailFolder: Boolean get() = when (this.type) {
        0 -> true
        3 -> true
        5 -> true
        6 -> true
        7 -> true
        13 -> true
        else -> false
    }

    /**
     * 8_192 is 0x2000, the same bit the companion isWebDavFolder tests.
     */
    val isWebDavFolder: Boolean get() = (flags2.toInt() and 8_192) != 0

    /**
     * True unless the folder is a Gmail folder or carries the WebDAV bit in flags2; the Gmail
     * check is made first.
     */
    val isExchangeMethodCalendarSync: Boolean get() {
        return if (isGmailFolder()) {
            false
        } else if (isWebDavFolder) {
            false
        } else {
            true
        }
    }

    /**
     * Type 3 with bit 0x80 clear; flags 0x81 gives a root remote drafts folder, 0x01 a local
     * draft.
     */
    val isLocalDraft: Boolean get() = this.type == 3 && (flags and 128) == 0

    /**
     * Builds a range from the stored uidNext string, covering every UID below it. Null or empty
     * uidNext gives null.
     */
    fun createIndexRange(): ImapIndexRange? {
        val uidNext = initSyncData.uidNext ?: return null
        if (uidNext.isEmpty()) {
            return null
        }
        // uidNext "101" gives ImapIndexRange(1, 100); a non-numeric string makes toLong throw
        // NumberFormatException.
        return ImapIndexRange(1, uidNext.toLong() - 1)
    }

    companion object {
        const val PARENT_KEY_UNINITIALIZED = 0L

        /**
         * Keyed by mailbox type; isSyncableType reads only the keys, so a type absent from the
         * map, such as 9, is not syncable.
         */
        private val SYNCABLE_TYPES = mutableMapOf(
            0 to true,
            1 to false,
            7 to false,
            13 to false,
            4 to false,
            3 to false,
            27 to false,
            26 to false,
            21 to false,
            22 to false,
            23 to false,
            24 to false,
            25 to false,
            20 to false,
            5 to true,
            6 to false,
            65 to true,
            70 to false,
            66 to true,
            80 to false,
            67 to false,
            71 to false,
            72 to false,
            73 to false,
            17 to false,
            8 to false,
            49 to false
        )

        @JvmStatic
        fun isSyncableType(type: Int): Boolean {
            return SYNCABLE_TYPES.containsKey(type)
        }

        @JvmStatic
        fun isRemoteOutbox(mailboxType: Int, serverId: String?): Boolean {
            // Needs all three conditions; a null or empty serverId already fails the
            // TextUtils.isEmpty check.
            return mailboxType == 4 && !TextUtils.isEmpty(serverId) && !MailboxEntity.isLocalOutbox(serverId)
        }

        @JvmStatic
        fun isLocalOutbox(serverId: String?): Boolean {
            // Exact, case-sensitive match; null gives false.
            return "Outbox" == serverId
        }

        /**
         * Root drafts (type 3) or sub drafts (type 1), both marked by bit 0x80 in flags.
         */
        @JvmStatic
        fun isRemoteDrafts(mailboxType: Int, flags: Int): Boolean {
            if (isRootRemoteDrafts(mailboxType, flags)) {
                return true
            }
            return isSubRemoteDrafts(mailboxType, flags)
        }

        @JvmStatic
        fun isRootRemoteDrafts(mailboxType: Int, flags: Int): Boolean {
            return mailboxType == 3 && (flags and 0x80) != 0
        }

        @JvmStatic
        fun isSubRemoteDrafts(mailboxType: Int, flags: Int): Boolean {
            return mailboxType == 1 && (flags and 0x80) != 0
        }

        @JvmStatic
        fun getAuthority(mailboxType: Int): String {
            // 65 and 70 go to the calendar authority, 66 and 80 to contacts, and the task and note
            // pairs to their entity authorities. Any other code, mail types included, gets
            // defaultProvider.
            return when (mailboxType) {
                65, 70 -> "com.android.calendar"
                66, 80 -> "com.android.contacts"
                67, 71 -> TaskEntity.AUTHORITY
                72, 73 -> NoteEntity.AUTHORITY
                else -> defaultProvider
            }
        }

        @JvmStatic
        fun getUserCreateFolderType(mailboxType: Int): Int {
            // Stays INVALID for any type not listed, for example 3 or 65; only the listed
            // user-created codes map to a specific FolderTypes entry.
            var value = FolderTypes.INVALID
            when (mailboxType) {
                0, 1, 7, 13 -> value = FolderTypes.USER_CREATED_MAIL
                69 -> value = FolderTypes.USER_CREATED_GENERIC
                70 -> value = FolderTypes.USER_CREATED_CALENDAR
                80 -> value = FolderTypes.USER_CREATED_CONTACTS
                71 -> value = FolderTypes.USER_CREATED_TASKS
                73 -> value = FolderTypes.USER_CREATED_NOTES
            }
            return value.value
        }

        @JvmStatic
        fun isSyncableMailbox(m: MailboxEntity?): Boolean {
            return true
        }

        @JvmStatic
        fun getKindMailbox(mailboxType: Int): Int {
            // Kinds: 2 calendar, 3 contacts, 4 tasks, 5 notes; 1 for every other type.
            return when (mailboxType) {
                65, 70 -> 2
                66, 80 -> 3
                67, 71 -> 4
                72, 73 -> 5
                else -> 1
            }
        }

        @JvmStatic
        fun getMailboxKind(auths: String): Int {
            // Maps an authority string back to the same kind numbers getKindMailbox uses;
            // unmatched strings give 1.
            return when {
                "com.android.calendar" == auths -> 2
                "com.android.contacts" == auths -> 3
                TaskEntity.AUTHORITY == auths -> 4
                NoteEntity.AUTHORITY == auths -> 5
                else -> 1
            }
        }

        @JvmStatic
        fun getAuthorityWithMailboxKind(mailboxKind: Int): String {
            // Kinds 1 and any unknown value both resolve to MessageEntity.authority.
            return when (mailboxKind) {
                1 -> MessageEntity.authority
                2 -> "com.android.calendar"
                3 -> "com.android.contacts"
                4 -> TaskEntity.authority
                5 -> NoteEntity.authority
                else -> MessageEntity.authority
            }
        }

        @JvmStatic
        fun getMailboxTypes(mailboxKind: Int, withOutbox: Boolean): IntArray {
            // Kind 1 and any unknown kind return the same mail lists. withOutbox adds only type 4,
            // giving 17 entries instead of 16.
            return when (mailboxKind) {
                1 -> if (withOutbox) {
                    intArrayOf(0, 1, 3, 4, 5, 6, 7, 17, 13, 27, 20, 26, 21, 22, 23, 24, 25)
                } else {
                    intArrayOf(0, 1, 3, 5, 6, 7, 17, 13, 27, 20, 26, 21, 22, 23, 24, 25)
                }
                2 -> intArrayOf(65, 70)
                3 -> intArrayOf(66, 80)
                4 -> intArrayOf(67, 71)
                5 -> intArrayOf(72, 73)
                else -> if (withOutbox) {
                    intArrayOf(0, 1, 3, 4, 5, 6, 7, 17, 13, 27, 20, 26, 21, 22, 23, 24, 25)
                } else {
                    intArrayOf(0, 1, 3, 5, 6, 7, 17, 13, 27, 20, 26, 21, 22, 23, 24, 25)
                }
            }
        }

        @JvmStatic
        fun isPublicFolder(shareFlags: Int): Boolean {
            return shareFlags == 2
        }

        @JvmStatic
        fun isSharedCalendar(shareflag: Int): Boolean {
            return shareflag == 2 || shareflag == 1
        }

        /**
         * Mask 6 combines the birthday bit (2) and the anniversary bit (4) tested below.
         */
        @JvmStatic
        fun isOtherCalendar(flag2: Int): Boolean {
            return flag2 and 6 != 0
        }

        @JvmStatic
        fun isOnlineSearchCalendar(flag2: Int): Boolean {
            // Bit 0x1000 of the value passed in.
            return flag2 and 0x1000 != 0
        }

        @JvmStatic
        fun isLocalBirthdayCalendar(flag: Int): Boolean {
            return flag and 2 != 0
        }

        @JvmStatic
        fun isLocalContactFolder(flag: Int): Boolean {
            // Same 0x1E0 mask as the isLocalContactFolder getter.
            return flag and 0x1e0 != 0
        }

        @JvmStatic
        fun isLocalAnniversaryCalendar(flag: Int): Boolean {
            return flag and 4 != 0
        }

        @JvmStatic
        fun isLocalLDAPContactsFolder(flag: Int): Boolean {
            return flag and 8 != 0
        }

        @JvmStatic
        fun isEASSharedCalendar(flags: Int): Boolean {
            // Bit 0x10 of the flags passed in.
            return flags and 0x10 != 0
        }

        @JvmStatic
        fun isWebDavFolder(flags: Int): Boolean {
            return flags and 0x2000 != 0
        }

        @JvmStatic
        fun isVirtualMailbox(mailboxId: Long): Boolean {
            // 0x10000000 * 16 = 0x1_0000_0000 (2^32), so any id with a positive upper half counts
            // as virtual.
            return mailboxId >= MailboxEntity.COMBINED_ACCOUNT_ID * 16L
        }

        /**
         * Equals 268435456 in decimal, which is the text COMBINED_ACCOUNT_ID_STRING holds.
         */
        const val COMBINED_ACCOUNT_ID = 0x10000000L

        const val COMBINED_ACCOUNT_ID_STRING = "$COMBINED_ACCOUNT_ID"

        @JvmStatic
        fun isCombinedMailbox(mailboxId: Long): Boolean {
            // For id 0x1000_0000_0000_0005 the upper half is 0x10000000, so it is combined, and
            // its virtual type is 5.
            return mailboxId shr 32 == MailboxEntity.COMBINED_ACCOUNT_ID
        }

        @JvmStatic
        fun getVirtualMailboxAccountId(mailboxId: Long): Long {
            // Arithmetic right shift of the upper 32 bits; it does not check that the id is
            // virtual.
            return mailboxId shr 32
        }

        @JvmStatic
        fun getVirtualMailboxAccountIdString(mailboxId: Long): String {
            return (mailboxId shr 32).toString()
        }

        @JvmStatic
        fun getVirtualMailboxType(mailboxId: Long): Int {
            // Keeps only the low 8 bits; for example id 0x1_0000_0109 gives 9.
            return (mailboxId and 0xFFL).toInt()
        }

        @JvmStatic
        fun getFolderClass(mailboxType: Int): String {
            // Uses the same type pairs as getAuthority; every other type is "Email".
            return when (mailboxType) {
                65, 70 -> "Calendar"
                66, 80 -> "Contacts"
                67, 71 -> "Tasks"
                72, 73 -> "Notes"
                else -> "Email"
            }
        }

        @JvmStatic
        fun findTypesByKind(kind: Int): IntArray {
            // For unknown kinds this falls back to eight mail types, fewer than getMailboxTypes
            // returns for kind 1.
            return when (kind) {
                2 -> intArrayOf(65, 70)
                3 -> intArrayOf(66, 80)
                4 -> intArrayOf(67, 71)
                5 -> intArrayOf(72, 73)
                else -> intArrayOf(0, 1, 3, 5, 6, 7, 20, 13)
            }
        }

        @JvmStatic
        fun generateColor(emailAddress: String, serverId: String?): Int {
            // String concatenation turns a null serverId into "null", so the color key is still
            // built.
            val colorKey = emailAddress + serverId
            return ColorTable.pickColor(colorKey)
        }

        @JvmStatic
        fun isInitializeSyncKey(key: String?): Boolean {

            // Null, empty and "0" all count as an initial sync key; any other string gives false.
            if (key == null || key.isEmpty()) {
                return true
            }

            return "0" == key
        }

        /**
         * Bundle keys for sync requests; the mailbox count and the per-index id keys from
         * formatMailboxIdExtra travel together.
         */
        const val SYNC_EXTRA_ACCOUNT_ONLY = "__account_only__"

        const val SYNC_EXTRA_MAILBOX_COUNT = "__mailboxCount__"

        /**
         * Bundle key pattern for the mailbox id stored at a given index.
         */
        private const val SYNC_EXTRA_MAILBOX_ID_PATTERN = "__mailboxId%d__"

        const val SYNC_EXTRA_PUSH_ONLY = "__push_only__"

        const val SYNC_EXTRA_ACCOUNT_SYNC = "__account_sync__"

        const val SYNC_EXTRA_PENDING_SYNC = "__pending_sync__"

        const val SYNC_EXTRA_MAILBOX_TYPE = "__mailboxType__"

        const val SYNC_EXTRA_DELTA_MESSAGE_COUNT = "__deltaMessageCount__"

        const val SYNC_EXTRA_EXTRA_TYPE = "__deltaExtraType__"

        const val SYNC_EXTRAS_MANUAL = "__extra_manual__"

        fun isAccountSyncExtra(bundle: Bundle): Boolean {
            // Not @JvmStatic, so Java reaches it through Companion. A mailbox count alongside the
            // flag is only logged and does not change the result.
            var result = bundle.getBoolean(MailboxEntity.SYNC_EXTRA_ACCOUNT_SYNC)
            if (result) {
                val count = bundle.getInt(MailboxEntity.SYNC_EXTRA_MAILBOX_COUNT)
                if (count != 0) {
                    LogTimber.Forest.v("Mailboxes specified in an account only sync")
                }
            }
            return result
        }

        /**
         * Returns whether the account only extras are a set.
         */
        @JvmStatic
        fun isAccountOnlyExtras(bundle: Bundle): Boolean {
            // Bundle.getBoolean defaults to false, so a missing key counts as not account-only.
            var result = bundle.getBoolean(MailboxEntity.SYNC_EXTRA_ACCOUNT_ONLY)
            if (result) {
                val count = bundle.getInt(MailboxEntity.SYNC_EXTRA_MAILBOX_COUNT)
                if (count != 0) {
                    LogTimber.Forest.v("Mailboxes specified in an account only sync")
                }
            }
            return result
        }

        /**
         * Returns whether the push only extras are a set.
         */
        @JvmStatic
        fun isPushOnlyExtras(extras: Bundle): Boolean {
            // A mailbox count set alongside push-only is logged but still returns the flag.
            var result = extras.getBoolean(MailboxEntity.SYNC_EXTRA_PUSH_ONLY)
            if (result) {
                val count = extras.getInt(MailboxEntity.SYNC_EXTRA_MAILBOX_COUNT)
                if (count != 0) {
                    LogTimber.Forest.v("Mailboxes specified in a push only sync")
                }
            }
            return result
        }

        /**
         * Returns mailbox ids at provided bundle.
         */
        @JvmStatic
        fun getMailboxIdsFromBundle(extras: Bundle): LongArray? {
            var results: LongArray? = null
            // getInt returns 0 when the key is absent, so a missing count yields null, not an
            // empty array.
            val count = extras.getInt(MailboxEntity.SYNC_EXTRA_MAILBOX_COUNT)
            if (count > 0) {
                if (extras.getBoolean(MailboxEntity.SYNC_EXTRA_PUSH_ONLY)) {
                    LogTimber.Forest.v("Mailboxes specified in a push only sync")
                }

                if (extras.getBoolean(MailboxEntity.SYNC_EXTRA_ACCOUNT_ONLY)) {
                    LogTimber.Forest.v("Mailboxes specified in an account only sync")
                }
                results = LongArray(count)
                for (i in 0 until count) {
                    val key = formatMailboxIdExtra(i)
                    // getLong returns 0 for an index key that is missing.
                    results[i] = extras.getLong(key)
                }
            }
            return results
        }

        /**
         * For a given position, return the string to be used in the bundle in MailboxEntity ids extra.
         */
        @JvmStatic
        fun formatMailboxIdExtra(index: Int): String? {
            // Index 2 produces "__mailboxId2__"; writers and getMailboxIdsFromBundle must use the
            // same indices.
            return String.format(SYNC_EXTRA_MAILBOX_ID_PATTERN, index)
        }

        @JvmStatic
        fun isFlaggedMailbox(mailboxId: Long): Boolean {
            // These four checks read only the low byte: 9 flagged, 5 sent, 10 unread, 12 all. They
            // do not check isVirtualMailbox first.
            return getVirtualMailboxType(mailboxId) == 9
        }

        @JvmStatic
        fun isSentMailbox(mailboxId: Long): Boolean {
            return getVirtualMailboxType(mailboxId) == 5
        }

        @JvmStatic
        fun isUnreadMailbox(mailboxId: Long): Boolean {
            return getVirtualMailboxType(mailboxId) == 10
        }

        @JvmStatic
        fun isAllMailbox(mailboxId: Long): Boolean {
            return getVirtualMailboxType(mailboxId) == 12
        }

        fun getFolderTypeFromMailboxType(mailboxType: Int): Int {
            // Not @JvmStatic, so Java callers reach it through Companion; the mapping itself lives
            // in MailboxType.
            return MailboxType.toFolderType(mailboxType)
        }
    }
}
