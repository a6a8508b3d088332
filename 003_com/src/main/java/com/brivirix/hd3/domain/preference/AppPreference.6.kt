package com.brivirix.hd3.domain.preference

import android.content.Context
import android.text.TextUtils
import android.util.Base64
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.preferencesKey
import com.google.common.base.Joiner
import com.google.common.base.Splitter
import com.brivirix.hd3.domain.debug.NPDebug
import com.brivirix.hd3.domain.model.Emoji
import com.brivirix.hd3.domain.model.SearchResultOrder
import com.brivirix.hd3.domain.model.nfal.NFALOTPExpiresIn
import com.brivirix.hd3.domain.model.nfal.NFALWorkspaceProvision
import com.brivirix.hd3.domain.preference.settings.SettingsDataStore
import com.brivirix.hd3.domain.repository.PreferenceRepository

/**
 * Typed app settings stored in the shared preference store from VersionedPrefs. Virtual folder
 * selections are kept as comma-joined account ids.
 */
abstract class AppPreference(
    settingsDataStore: SettingsDataStore,
    private val context: Context,
) : VersionedPrefs(settingsDataStore, context), PreferenceRepository {

    /**
     * A null value is stored as an empty string rather than removing the key, unlike otpExpired
     * and the workspace provision.
     */
    override var userPhotoUrl: String?
        get() = preference.getOrNull(NFAL_USER_PHOTO_URL)
        set(value) = preference.put(NFAL_USER_PHOTO_URL, value.orEmpty())

    override var userDisplayName: String?
        get() = preference.getOrNull(NFAL_USER_DISPLAY_NAME)
        set(value) = preference.put(NFAL_USER_DISPLAY_NAME, value.orEmpty())

    override var workspaceName: String?
        get() = preference.getOrNull(NFAL_WORKSPACE_NAME)
        set(value) =  preference.put(NFAL_WORKSPACE_NAME, value.orEmpty())

    override var primaryEmail: String?
        get() = preference.getOrNull(NFAL_PRIMARY_EMAIL)
        set(value) = preference.put(NFAL_PRIMARY_EMAIL, value.orEmpty())

    override var otpExpired: NFALOTPExpiresIn?
        get() {
            val string = preference.getOrNull(NFAL_OTP_EXPIRES_IN)
            return NFALOTPExpiresIn.create(string)
        }
        set(value) {
            // Null removes the key, so the getter later passes null to NFALOTPExpiresIn.create.
            if (value == null) {
                preference.remove(NFAL_OTP_EXPIRES_IN)
            } else {
                preference.put(NFAL_OTP_EXPIRES_IN, value.toJson())
            }
        }

    override var searchContactStorage: Int
        get() {
            // -1 marks a value never written. The first read stores 126, so later reads and the
            // migration in findingDirectoriesOption see a real value.
            val value = preference[SEARCH_CONTACTS_STORAGE, -1]
            if (value == -1) {
                // Default set of contact storages
                val newValue = 126

                preference.put(SEARCH_CONTACTS_STORAGE, newValue)

                return newValue
            }

            return value
        }
        set(value) {
            preference.put(SEARCH_CONTACTS_STORAGE, value)
        }

    override var findingDirectoriesOption: Int
        get() {
            var value = searchContactStorage
            // Bit 0x10 is cleared from the storage flags and replaced by the directories option
            if (value and (1 shl 4) != 0) {
                value = value and (1 shl 4).inv()
                preference.put(SEARCH_CONTACTS_STORAGE, value)
                preference.put(FINDING_DIRECTORIES_OPTION, 2)
            }

            return preference.get(FINDING_DIRECTORIES_OPTION, 2)
        }
        set(value) {
            preference.put(FINDING_DIRECTORIES_OPTION, value)
        }

    override val searchResultOrder: String
        get() {
            return preference.get(SEARCH_RESULT_ORDER, SearchResultOrder.defaultList())
        }

    override fun setSearchResultOrder(orders: List<SearchResultOrder>) {
        preference.put(SEARCH_RESULT_ORDER, SearchResultOrder.toStrings(orders))
    }

    override var securePwd: ByteArray
        get() {
            // Written and read with the same Base64.DEFAULT flags, so the line breaks that
            // encoding adds decode back to the same bytes.
            val pwd = preference.get(PREF_SECRET_KEY, "")

            return Base64.decode(pwd, Base64.DEFAULT)
        }
        set(value) {
            val pwd = Base64.encodeToString(value, Base64.DEFAULT)
            preference.put(PREF_SECRET_KEY, pwd)
        }

    override var enhancedSecurePwd: ByteArray
        get() {
            val pwd = preference.get(PREF_ENHANCED_SECRET_KEY, "")

            return Base64.decode(pwd, Base64.DEFAULT)
        }
        set(value) {
            val pwd = Base64.encodeToString(value, Base64.DEFAULT)
            preference.put(PREF_ENHANCED_SECRET_KEY, pwd)
        }

    var deviceUid: String?
        get() = preference.getOrNull(DEVICE_UID)
        set(value) = preference.put(DEVICE_UID, value.orEmpty())

    override var defaultNfalUrl: String?
        get() = preference.getOrNull(DEFAULT_NFAL_URL)
        set(value) = preference.put(DEFAULT_NFAL_URL, value.orEmpty())

    override var ignoreUpgradeVersion: String?
        get() = preference.getOrNull(IGNORE_UPGRADE_VERSION)
        set(value) = preference.put(IGNORE_UPGRADE_VERSION, value.orEmpty())

    private val todoFlaggedEmailFolderList: List<Long>
        get() {
            val myFolderIdStr = preference.get(TODO_FLAGGED_EMAIL_VIRTUAL_FOLDERS, "")
            return getMyFolders(myFolderIdStr)
        }

    private val calendarFlaggedEmailFolderList: List<Long>
        get() {
            val myFolderIdStr = preference.get(CALENDAR_FLAGGED_EMAIL_VIRTUAL_FOLDERS, "")
            return getMyFolders(myFolderIdStr)
        }

    private val calendarTaskFolderList: List<Long>
        get() {
            val myFolderIdStr = preference.get(CALENDAR_TASK_VIRTUAL_FOLDERS, "")
            return getMyFolders(myFolderIdStr)
        }

    private fun getMyFolders(values: String): List<Long> {
        if (TextUtils.isEmpty(values)) {
            return emptyList()
        }

        val myFolderIds = mutableListOf<Long>()
        // Empty entries from stray commas are skipped. Entries that are not numbers are logged and
        // dropped, so one bad item does not lose the rest.
        val items = Splitter.on(",").omitEmptyStrings().split(values)

        for (item in items) {
            try {
                val l = item.toLong()
                myFolderIds.add(l)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        return myFolderIds
    }

    override fun performUpgrade(oldVersion: Int, currentVersionNumber: Int) {
        // The checks use currentVersionNumber, not oldVersion. A value of 2 or less sets both
        // migration flags, and 3 or 4 sets only the calendar one.
        if (currentVersionNumber <= 2) {
            needMigrationSignature = true
        }

        if (currentVersionNumber <= 4) {
            needMigrationCalendar = true
        }
    }

    override fun clearCurrentDeviceActivate() {
        preference.remove(DEVICE_ACTIVATE_STATUS)
    }

    override fun clearWorkspaceStatus() {
        preference.remove(WORKSPACE_STATUS)
    }

    override fun clearLatestChatRoomInfo() {
        preference.remove(NFAL_LATEST_CHAT_ROOM_INFO)
    }

    override fun updateWorkspaceProvision(provision: NFALWorkspaceProvision?) {
        if (provision == null) {
            preference.remove(WORKSPACE_PROVISION)
        } else {
            preference.put(WORKSPACE_PROVISION, provision.toJson())
        }
    }

    override fun updateSyncableVirtualFolder(
        mailboxKind: Int,
        accountId: Long,
        mailboxType: Int,
        syncable: Boolean
    ) {
        val items: List<Long>
        val key: Preferences.Key<String>
        // Kind 2 picks a list by mailbox type: 1 is flagged email, 18 is tasks. Kind 4 ignores the
        // type. Any other combination throws.
        when (mailboxKind) {
            2 -> {
                when (mailboxType) {
                    1 -> {
                        items = calendarFlaggedEmailFolderList
                        key = CALENDAR_FLAGGED_EMAIL_VIRTUAL_FOLDERS
                    }
                    18 -> {
                        items = calendarTaskFolderList
                        key = CALENDAR_TASK_VIRTUAL_FOLDERS
                    }
                    else -> throw NPDebug.shouldNotBeHere()
                }
            }
            4 -> {
                items = todoFlaggedEmailFolderList
                key = TODO_FLAGGED_EMAIL_VIRTUAL_FOLDERS
            }
            else -> throw NPDebug.shouldNotBeHere()
        }

        val editableItems = items.toMutableList()
        // Adding does not check whether the id is already present. remove() drops only its first
        // occurrence.
        if (syncable) {
            editableItems.add(accountId)
        } else {
            editableItems.remove(accountId)
        }
        // An empty list is stored as an empty string, which getMyFolders reads back as no folders.
        if (editableItems.isEmpty()) {
            preference.put(key, "")
        } else {
            preference.put(key, Joiner.on(",").join(editableItems))
        }
    }

    override fun cleanUpSyncableVirtualFolder(currentIds: List<Long>) {
        cleanUpSyncableVirtualFolder(
            TODO_FLAGGED_EMAIL_VIRTUAL_FOLDERS,
            todoFlaggedEmailFolderList,
            currentIds
        )
        cleanUpSyncableVirtualFolder(
            CALENDAR_FLAGGED_EMAIL_VIRTUAL_FOLDERS,
            calendarFlaggedEmailFolderList,
            currentIds
        )
        cleanUpSyncableVirtualFolder(
            CALENDAR_TASK_VIRTUAL_FOLDERS,
            calendarTaskFolderList,
            currentIds
        )
    }

    private fun cleanUpSyncableVirtualFolder(
        key: Preferences.Key<String>,
        ids: List<Long>,
        currentIds: List<Long>
    ) {
        // Ids missing from currentIds are dropped in every occurrence. The key is rewritten even
        // when nothing changed.
        val newIds = ids.toMutableList()
        // 不存在的folder id 삭제한다.
        val removeItems = filterRemovedItems(currentIds, ids)
        newIds.removeAll(removeItems)
        preference.put(key, Joiner.on(",").join(newIds))
    }

    private fun filterRemovedItems(currentIds: List<Long>, ids: List<Long>): List<Long> {
        val removeItems = mutableListOf<Long>()

        for (id in ids) {
            if (id !in currentIds) {
                removeItems.add(id)
            }
        }

        return removeItems
    }

    override fun addRecentEmoji(emoji: Emoji) {
        val emojis = favoriteEmojis.emojis.toMutableList()
        val findEmoji = emojis.find { it.codePoint == emoji.codePoint }
        if (findEmoji != null) {
            emojis.remove(findEmoji)
            emojis.add(0, emoji)
        } else {
            // The size check comes before the insert, so a list of 26 grows to 27 and one of 27
            // drops its last entry and stays at 27. A known code point is only moved to the front,
            // never added twice.
            if (emojis.size > 26) {
                emojis.removeLast()
            }
            emojis.add(0, emoji)
        }
        favoriteEmojis = favoriteEmojis.copy(emojis = emojis)
    }

    override fun updateLatestSyncRoom() {
        preference.put(LATEST_UPDATE_SYNC_ROOM_TIME, System.currentTimeMillis())
    }

    override fun canSyncRoomScheduled(): Boolean {
        val latestTime = preference[LATEST_UPDATE_SYNC_ROOM_TIME, 0L]
        if (latestTime == 0L) {
            return true
        }
        val endTime = latestTime + 60 * 60 * 1000L

        val currentTime = System.currentTimeMillis()
        // Sync is blocked only inside the hour after the stored time (60 * 60 * 1000 = 3,600,000
        // ms). A stored time later than now, as after a clock change, also lets sync run.
        if (latestTime <= currentTime && currentTime <= endTime) {
            return false
        }

        return true
    }

    fun getDisplayImagesFromSender(): Set<String> {
        val list = preference[PREF_DISPLAY_IMAGE_FROM_SENDER, ""]
        return list.split(",").toSet()
    }

    fun setDisplayImagesFromSender(email: String) {
        val list = getDisplayImagesFromSender().toMutableSet()
        list.add(email)
        preference.put(PREF_DISPLAY_IMAGE_FROM_SENDER, list.joinToString(","))
    }

    fun clearDisplayImageFromSender() {
        preference.remove(PREF_DISPLAY_IMAGE_FROM_SENDER)
    }


    /**
     * These key names are what is already on disk. Renaming one leaves its stored value behind.
     */
    companion object {
        private val PREF_DISPLAY_IMAGE_FROM_SENDER = preferencesKey<String>("display_image_from_sender")
        private val TODO_FLAGGED_EMAIL_VIRTUAL_FOLDERS =
            preferencesKey<String>("todo_flagged_email_folder_list")
        private val CALENDAR_FLAGGED_EMAIL_VIRTUAL_FOLDERS =
            preferencesKey<String>("calendar_flagged_email_folder_list")
        private val CALENDAR_TASK_VIRTUAL_FOLDERS =
            preferencesKey<String>("task_folder_list")

        private val PREF_SECRET_KEY = preferencesKey<String>("secret_key")

        private val PREF_ENHANCED_SECRET_KEY = preferencesKey<String>("enhanced_secret_key")

        private val DEVICE_UID = preferencesKey<String>("device_uid")

        private val IGNORE_UPGRADE_VERSION = preferencesKey<String>("ignore_upgrade_version")

        private val DEFAULT_NFAL_URL = preferencesKey<String>("default_nfal_url")

        private val WORKSPACE_STATUS = preferencesKey<Int>("workspace_status")

        private val DEVICE_ACTIVATE_STATUS = preferencesKey<Int>("device_activate_status")

        private val LATEST_UPDATE_SYNC_ROOM_TIME = preferencesKey<Long>("latest_update_sync_room_time")

        private val WORKSPACE_PROVISION = preferencesKey<String>("nfal_workspace_provision")

        private val NFAL_USER_PHOTO_URL = preferencesKey<String>("nfal_user_photo_url")
        private val NFAL_OTP_EXPIRES_IN = preferencesKey<String>("nfal_otp_expires_in")
        private val NFAL_PRIMARY_EMAIL = preferencesKey<String>("nfal_primary_email")
        private val NFAL_WORKSPACE_NAME = preferencesKey<String>("nfal_workspace_name")
        private val NFAL_USER_DISPLAY_NAME = preferencesKey<String>("nfal_user_display_name")
        private val NFAL_LATEST_CHAT_ROOM_INFO = preferencesKey<String>("nfal_latest_chat_room_info")

        private val SEARCH_CONTACTS_STORAGE = preferencesKey<Int>("search_contacts_storage")

        private val FINDING_DIRECTORIES_OPTION = preferencesKey<Int>("finding_directories_option")

        private val SEARCH_RESULT_ORDER = preferencesKey<String>("search_result_order")
    }
}
