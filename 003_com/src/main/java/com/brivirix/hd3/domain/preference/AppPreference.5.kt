package com.brivirix.hd3.domain.preference

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.PreferencesKeys
import com.brivirix.hd3.domain.model.AiFeature
import com.brivirix.hd3.domain.model.Emojis
import com.brivirix.hd3.domain.model.calendar.CalendarScreenType
import com.brivirix.hd3.domain.model.calendar.EventDuration
import com.brivirix.hd3.domain.model.calendar.FirstDayOfWeek
import com.brivirix.hd3.domain.model.calendar.FirstWeekNumber
import com.brivirix.hd3.domain.model.calendar.MapService
import com.brivirix.hd3.domain.model.calendar.ReminderTime
import com.brivirix.hd3.domain.model.calendar.ReminderTimeForAllDay
import com.brivirix.hd3.domain.model.calendar.WorkHour
import com.brivirix.hd3.domain.model.calendar.WorkHoursSettings
import com.brivirix.hd3.domain.model.nfal.NFALToken
import com.brivirix.hd3.domain.model.nfal.NFALWorkspaceProvision
import com.brivirix.hd3.domain.model.workspace.WorkspaceRole
import com.brivirix.hd3.domain.preference.delegate.DefaultDelegator
import com.brivirix.hd3.domain.preference.delegate.PreferenceClearStyle
import com.brivirix.hd3.domain.repository.PreferenceRepository

abstract class AppPreference : VersionedPrefs(), PreferenceRepository {

    override var dateFormatOption: Int by intKey(defaultValue = 0)


    override var timeFormatOption: Int by intKey(defaultValue = 0)


    override var favoriteEmojis: Emojis by serializerKey<Emojis>()

    override var firstDayOfWeek: FirstDayOfWeek by enumKey<FirstDayOfWeek>()

    override var hideDeclinedMeeting: Boolean by booleanKey(defaultValue = false)

    override var hideCanceledMeeting: Boolean by booleanKey(defaultValue = false)

    override var showWeekNumber: Boolean by booleanKey(defaultValue = false)

    override var firstWeekNumber: FirstWeekNumber by enumKey<FirstWeekNumber>()

    override var eventDuration: EventDuration by enumKey<EventDuration>()

    override var reminderTime: ReminderTime by enumKey<ReminderTime>()

    override var reminderTimeForAllDay: ReminderTimeForAllDay by enumKey<ReminderTimeForAllDay>()

    override var calendarMapService: MapService by enumKey<MapService>()

    override var calendarScreenType: CalendarScreenType by enumKey<CalendarScreenType>()

    // Stored as JSON under the "workHoursSettings" key
    override var workHours: List<WorkHour>
        get() {
            val store = preference
            val delegator = DefaultDelegator(
                store,
                PreferencesKeys.stringKey("workHoursSettings"),
                PreferenceClearStyle.Delete,
                "",
            )
            // A new delegator is created and registered on every read. The empty-string default is
            // what fromJson receives when nothing has been saved.
            store.registerDelegator(delegator)
            val value by delegator
            return WorkHoursSettings.fromJson(value)
        }
        set(value) {
            val json = WorkHoursSettings(value).toJson()
            // This must use the same key name the getter reads.
            preference.put(PreferencesKeys.stringKey("workHoursSettings"), json)
        }

    override var aiDialogOptions: List<AiFeature>
        get() = AiFeature.create(forceAiRequestOption)
        set(value) {
            // Each selected feature's value is OR-ed into one bit mask: features with values 1 and
            // 4 store 5. An empty list stores 0, and a repeated feature changes nothing.
            forceAiRequestOption = value.fold(0) { bit, aiFeature ->
                bit or aiFeature.value
            }
        }

    override var companyLogoUpdateTime: Long by longKey(defaultValue = 0)

    override var workspaceProvision: NFALWorkspaceProvision?
        get() = NFALWorkspaceProvision.fromJson(preference.get(WORKSPACE_PROVISION, ""))
        set(value) {
            // Clearing writes an empty string instead of removing the key. The getter passes that
            // same string to fromJson.
            preference.put(WORKSPACE_PROVISION, value?.toJson() ?: "")
        }

    override var organizationSyncKey: String?
        get() = preference.get(WORKSPACE_ORGANIZATION_SYNC_KEY, "")
        set(value) {
            // Null is written as an empty string, so after clearing, this property reads back ""
            // rather than null.
            preference.put(WORKSPACE_ORGANIZATION_SYNC_KEY, value ?: "")
        }

    override var nfalToken: NFALToken?
        get() = NFALToken.fromJson(preference.get(NFAL_TOKEN, ""))
        set(value) {
            // Null is stored as an empty string, the same value the getter uses as its default.
            preference.put(NFAL_TOKEN, value?.toJson() ?: "")
        }

    override var isShowChatFavorites: Boolean
        get() = preference.get(NFAL_SHOW_CHAT_FAVORITES, false)
        set(value) {
            preference.put(NFAL_SHOW_CHAT_FAVORITES, value)
        }

    // Stored as the enum ordinal; -1 means no role
    override var workspaceRole: WorkspaceRole?
        get() {
            val role = preference.get(NFAL_WORKSPACE_ROLE, -1)
            if (role == -1) {
                return null
            }
            // The stored number is an ordinal, so reordering or removing WorkspaceRole constants
            // changes which role an existing saved value reads back as.
            return WorkspaceRole.values()[role]
        }
        set(value) {
            if (value == null) {
                // The key is removed rather than written, so the getter falls back to -1 and
                // returns null.
                preference.remove(NFAL_WORKSPACE_ROLE)
            } else {
                preference.put(NFAL_WORKSPACE_ROLE, value.ordinal)
            }
        }

    /**
     * These key names are persisted, so renaming one leaves earlier saved values unread.
     */
    companion object {
        private val WORKSPACE_PROVISION: Preferences.Key<String> = PreferencesKeys.stringKey("workspaceProvision")

        private val WORKSPACE_ORGANIZATION_SYNC_KEY: Preferences.Key<String> = PreferencesKeys.stringKey("organizationSyncKey")

        private val NFAL_TOKEN: Preferences.Key<String> = PreferencesKeys.stringKey("nfalToken")

        private val NFAL_SHOW_CHAT_FAVORITES: Preferences.Key<Boolean> = PreferencesKeys.booleanKey("showChatFavorites")

        private val NFAL_WORKSPACE_ROLE: Preferences.Key<Int> = PreferencesKeys.intKey("nfalWorkspaceRole")
    }
}
