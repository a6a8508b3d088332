package com.brivirix.hd3.domain.preference

import com.brivirix.hd3.domain.preference.settings.preferenceKey
import com.brivirix.hd3.domain.repository.PreferenceRepository

/**
 * Keys are private to the companion, so only this class uses them. Each string literal is the
 * stored name.
 */
abstract class AppPreference : VersionedPrefs(), PreferenceRepository {
    companion object {
        private val TODO_FLAGGED_EMAIL_VIRTUAL_FOLDERS = preferenceKey<String>("todoFlaggedEmailVirtualFolders")
        private val CALENDAR_FLAGGED_EMAIL_VIRTUAL_FOLDERS =
            preferenceKey<String>("calendarFlaggedEmailVirtualFolders")
        private val CALENDAR_TASK_VIRTUAL_FOLDERS =
            preferenceKey<String>("calendarTaskVirtualFolders")

        private val PREF_DISPLAY_IMAGE_FROM_SENDER =
            preferenceKey<String>("displayImageFromSender")
        private val PREF_SECRET_KEY = preferenceKey<String>("secretKey")
        /**
         * "secretKey2" is its own entry, so it is kept apart from the value under "secretKey" and
         * both can exist side by side.
         */
        private val PREF_ENHANCED_SECRET_KEY = preferenceKey<String>("secretKey2")
        private val DEVICE_UID = preferenceKey<String>("deviceUID")
        private val IGNORE_UPGRADE_VERSION =
            preferenceKey<String>("ignoreUpgradeVersion")
        private val DEFAULT_NFAL_URL =
            preferenceKey<String>("defaultNfalUrl")
        private val WORKSPACE_STATUS = preferenceKey<Int>("workspaceStatus")
        private val DEVICE_ACTIVATE_STATUS = preferenceKey<Int>("deviceActivateStatus")
        /**
         * This key name is upper case, unlike the others. Keep the literal exactly as written.
         */
        private val LATEST_UPDATE_SYNC_ROOM_TIME =
            preferenceKey<Long>("LATEST_UPDATE_SYNC_ROOM_TIME")
        private val WORKSPACE_PROVISION = preferenceKey<String>("workspaceProvision")
        private val WORKSPACE_ORGANIZATION_SYNC_KEY =
            preferenceKey<String>("organizationSyncKey")
        private val NFAL_SHOW_CHAT_FAVORITES =
            preferenceKey<Boolean>("showChatFavorites")

        private val NFAL_WORKSPACE_ROLE =
            preferenceKey<Int>("workspaceRole")
        private val NFAL_USER_PHOTO_URL =
            preferenceKey<String>("userPhotoUrl")
        /**
         * Stored under "ExpiresIn" as a String, not a number. Both the name and the type must stay
         * as they are, or values saved earlier will not match this key.
         */
        private val NFAL_OTP_EXPIRES_IN =
            preferenceKey<String>("ExpiresIn")
        private val NFAL_TOKEN =
            preferenceKey<String>("nfalToken")
        private val NFAL_PRIMARY_EMAIL =
            preferenceKey<String>("primaryEmail")
        private val NFAL_WORKSPACE_NAME =
            preferenceKey<String>("workspaceName")
        private val NFAL_USER_DISPLAY_NAME =
            preferenceKey<String>("userDisplayName")

        private val NFAL_LATEST_CHAT_ROOM_INFO =
            preferenceKey<String>("latestChatRoomInfo")

        private val SEARCH_CONTACTS_STORAGE =
            preferenceKey<Int>("search_contacts_storage")
        private val FINDING_DIRECTORIES_OPTION =
            preferenceKey<Int>("findDirectoriesOption")
        private val SEARCH_RESULT_ORDER = preferenceKey<String>("search_result_order")

    }
}
