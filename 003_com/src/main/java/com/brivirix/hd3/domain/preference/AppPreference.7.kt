package com.brivirix.hd3.domain.preference

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.brivirix.hd3.domain.model.virtual.Account
import com.brivirix.hd3.domain.repository.PreferenceRepository
import kotlinx.coroutines.CoroutineScope

/**
 * Base preference store that pairs VersionedPrefs, built from the given tag and version, with the
 * PreferenceRepository contract.
 */
abstract class AppPreference(
        context: Context,
        fileSystem: FileSystem,
        applicationScope: CoroutineScope,
        tag: String,
        version: Int)
    : VersionedPrefs(
        fileSystem,
        context,
        tag,
        version,
        applicationScope
), PreferenceRepository
{
    override suspend fun clearData(entireData: Boolean) {
        if (entireData) {
            // A full clear returns here, so neither clearByDeleteStyle() nor the key removals
            // below run.
            return clear()
        }

        // A partial clear first runs clearByDeleteStyle() and then drops the keys listed below.
        // Any key not named in this method keeps its value.
        clearByDeleteStyle()

        preference.removeAsync(PREF_DISPLAY_IMAGE_FROM_SENDER)
        preference.removeAsync(LATEST_UPDATE_SYNC_ROOM_TIME)
        preference.removeAsync(TODO_FLAGGED_EMAIL_VIRTUAL_FOLDERS)
        preference.removeAsync(CALENDAR_FLAGGED_EMAIL_VIRTUAL_FOLDERS)
        preference.removeAsync(CALENDAR_TASK_VIRTUAL_FOLDERS)

        preference.removeAsync(IGNORE_UPGRADE_VERSION)
        preference.removeAsync(DEFAULT_NFAL_URL)
        preference.removeAsync(WORKSPACE_STATUS)
        preference.removeAsync(DEVICE_ACTIVATE_STATUS)
        preference.removeAsync(LATEST_UPDATE_SYNC_ROOM_TIME)
        preference.removeAsync(WORKSPACE_PROVISION)
        preference.removeAsync(WORKSPACE_ORGANIZATION_SYNC_KEY)
        preference.removeAsync(NFAL_SHOW_CHAT_FAVORITES)
        preference.removeAsync(NFAL_WORKSPACE_ROLE)
        preference.removeAsync(NFAL_USER_PHOTO_URL)
        preference.removeAsync(NFAL_OTP_EXPIRES_IN)
        preference.removeAsync(NFAL_TOKEN)
        preference.removeAsync(NFAL_PRIMARY_EMAIL)
        preference.removeAsync(NFAL_WORKSPACE_NAME)
        preference.removeAsync(NFAL_USER_DISPLAY_NAME)
        preference.removeAsync(NFAL_LATEST_CHAT_ROOM_INFO)

        // Finding people
        preference.removeAsync(SEARCH_CONTACTS_STORAGE)
        preference.removeAsync(SEARCH_CONTACTS_STORAGE)
        preference.removeAsync(FINDING_DIRECTORIES_OPTION)
        preference.removeAsync(SEARCH_RESULT_ORDER)
    }

    // Subclasses may override this. At this level the account is ignored.
    override fun updateLastSentFromAccount(account: Account) {
        // Intentionally a no-op.
    }

    companion object {
        private val TODO_FLAGGED_EMAIL_VIRTUAL_FOLDERS =
                stringPreferencesKey("todo_flagged_email_virtual_folders")
        private val CALENDAR_FLAGGED_EMAIL_VIRTUAL_FOLDERS =
                stringPreferencesKey("calendar_flagged_email_virtual_folders")
        private val CALENDAR_TASK_VIRTUAL_FOLDERS =
                stringPreferencesKey("calendar_task_virtual_folders")
        /**
         * The stored names in this block are what existing data is saved under. Renaming one,
         * including this upper-case name, leaves the old value unreachable rather than moving it.
         */
        private val PREF_DISPLAY_IMAGE_FROM_SENDER =
                stringPreferencesKey("DISPLAY_IMAGES_FROM_SENDER")
        private val IGNORE_UPGRADE_VERSION =
                stringPreferencesKey("pref_ignore_upgrade_version")
        // NFAL
        private val DEFAULT_NFAL_URL =
                stringPreferencesKey("key_default_nfal_url")
        /**
         * The key type is part of each entry. Changing the type of an existing name will not match
         * values already saved under the old type.
         */
        private val WORKSPACE_STATUS =
                intPreferencesKey("workspace_status")
        private val DEVICE_ACTIVATE_STATUS =
                intPreferencesKey("workspace_device_status")
        private val LATEST_UPDATE_SYNC_ROOM_TIME =
                longPreferencesKey("latest_update_sync_room_time")
        private val WORKSPACE_PROVISION =
                stringPreferencesKey("workspace_provision")
        private val WORKSPACE_ORGANIZATION_SYNC_KEY =
                stringPreferencesKey("workspace_organization_sync_key")
        private val NFAL_SHOW_CHAT_FAVORITES =
                booleanPreferencesKey("show_chat_favorites")
        private val NFAL_WORKSPACE_ROLE =
                intPreferencesKey("key_workspace_role")
        private val NFAL_USER_PHOTO_URL =
                stringPreferencesKey("key_nfal_user_photo_url")
        /**
         * This value is kept as a string, not a number, so readers must parse it.
         */
        private val NFAL_OTP_EXPIRES_IN =
                stringPreferencesKey("key_nfal_otp_expires_in")
        private val NFAL_TOKEN =
                stringPreferencesKey("key_nfal_token")
        private val NFAL_PRIMARY_EMAIL =
                stringPreferencesKey("key_nfal_primary_email")
        private val NFAL_WORKSPACE_NAME =
                stringPreferencesKey("key_workspace_name")
        private val NFAL_USER_DISPLAY_NAME =
                stringPreferencesKey("key_nfal_user_display_name")
        private val NFAL_LATEST_CHAT_ROOM_INFO =
                stringPreferencesKey("key_nfal_latest_chatroom_info")
        // Finding people
        private val SEARCH_CONTACTS_STORAGE = intPreferencesKey("search_shared_contacts")
        private val FINDING_DIRECTORIES_OPTION = intPreferencesKey("finding_people_directories")
        private val SEARCH_RESULT_ORDER = stringPreferencesKey("search_result_order")
    }
}
