/*
 * Stores typed app settings in the key-value store inherited from VersionedPrefs and serves them
 * through PreferenceRepository. Most settings are delegated properties built by preference,
 * preferencesEnum or preferenceSerial. The rest are hand-written accessors that keep objects as
 * JSON text, byte arrays as Base64, enums as ordinals and account-id lists as comma-joined text.
 * Two settings also publish changes: scaleUi pushes into a StateFlow seeded at construction, and
 * the AI extraction updates write the store and then emit a fresh AiExtractionConfig on a
 * replaying SharedFlow. performUpgrade raises migration flags from the previous version number.
 * clearData either clears everything, or runs clearByDeleteStyle and then removes a fixed set of
 * account, workspace and search keys.
 */
package com.brivirix.hd3.domain.preference

import android.content.Context
import android.text.TextUtils
import android.util.Base64
import androidx.datastore.preferences.core.Preferences
import com.google.common.base.Joiner
import com.google.common.base.Splitter
import com.brivirix.hd3.domain.debug.NPDebug
import com.brivirix.hd3.domain.locale.AiLanguage
import com.brivirix.hd3.domain.logging.LoggingLevel
import com.brivirix.hd3.domain.model.AiExtractionConfig
import com.brivirix.hd3.domain.model.AiFeature
import com.brivirix.hd3.domain.model.CheckUpdateEnable
import com.brivirix.hd3.domain.model.CheckUpdateOption
import com.brivirix.hd3.domain.model.CheckUpdateRange
import com.brivirix.hd3.domain.model.ComposeBodyOption
import com.brivirix.hd3.domain.model.ComposeSeparatorOption
import com.brivirix.hd3.domain.model.DeviceActivateStatus
import com.brivirix.hd3.domain.model.EmailStartPage
import com.brivirix.hd3.domain.model.Emoji
import com.brivirix.hd3.domain.model.Emojis
import com.brivirix.hd3.domain.model.ListAutoAdvanced
import com.brivirix.hd3.domain.model.MailListDisplayDensity
import com.brivirix.hd3.domain.model.MailListSelectionBehavior
import com.brivirix.hd3.domain.model.ReadingPane
import com.brivirix.hd3.domain.model.SearchResultOrder
import com.brivirix.hd3.domain.model.calendar.CalendarScreenType
import com.brivirix.hd3.domain.model.calendar.EventDuration
import com.brivirix.hd3.domain.model.calendar.FirstDayOfWeek
import com.brivirix.hd3.domain.model.calendar.FirstWeekNumber
import com.brivirix.hd3.domain.model.calendar.MapService
import com.brivirix.hd3.domain.model.calendar.ReminderTime
import com.brivirix.hd3.domain.model.calendar.ReminderTimeForAllDay
import com.brivirix.hd3.domain.model.calendar.WorkHour
import com.brivirix.hd3.domain.model.calendar.WorkHoursSettings
import com.brivirix.hd3.domain.model.chat.ChatReactionInput
import com.brivirix.hd3.domain.model.chat.ChatRoomMeta
import com.brivirix.hd3.domain.model.cloudstorage.AttachmentLinkShareOptions
import com.brivirix.hd3.domain.model.cloudstorage.directcloud.DirectCloudPickerFolder
import com.brivirix.hd3.domain.model.cloudstorage.directcloud.DirectCloudToken
import com.brivirix.hd3.domain.model.cloudstorage.directcloud.LoginRequest
import com.brivirix.hd3.domain.model.cloudstorage.gigapod.GigapodLoginParameters
import com.brivirix.hd3.domain.model.cloudstorage.gigapod.GigapodPickerFolder
import com.brivirix.hd3.domain.model.contact.ContactListSort
import com.brivirix.hd3.domain.model.contact.CustomerContactListMode
import com.brivirix.hd3.domain.model.nfal.NFALOTPExpiresIn
import com.brivirix.hd3.domain.model.nfal.NFALToken
import com.brivirix.hd3.domain.model.nfal.NFALWorkspaceProvision
import com.brivirix.hd3.domain.model.officenote.OfficeNoteLogin
import com.brivirix.hd3.domain.model.officenote.OfficeNoteShareOptions
import com.brivirix.hd3.domain.model.officenote.OfficeNoteToken
import com.brivirix.hd3.domain.model.smime.SMIMEModule
import com.brivirix.hd3.domain.model.virtual.Account
import com.brivirix.hd3.domain.model.virtual.FavoriteOrders
import com.brivirix.hd3.domain.model.workspace.WorkspaceActivate
import com.brivirix.hd3.domain.model.workspace.WorkspaceRole
import com.brivirix.hd3.domain.preference.delegate.DefaultDelegator
import com.brivirix.hd3.domain.preference.delegate.PreferenceClearStyle
import com.brivirix.hd3.domain.preference.delegate.preference
import com.brivirix.hd3.domain.preference.delegate.preferenceSerial
import com.brivirix.hd3.domain.preference.delegate.preferencesEnum
import com.brivirix.hd3.domain.preference.settings.preferenceKey
import com.brivirix.hd3.domain.repository.PreferenceRepository
import com.brivirix.hd3.domain.restriction.AppConfigId
import com.brivirix.hd3.domain.status.ui.CreateFolderType
import com.brivirix.hd3.domain.status.ui.ReplyHeader
import com.rework.foundation.model.customercontact.CustomerContactCategoryOrder
import java.util.UUID
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import org.json.JSONArray

/**
 * Typed app settings stored in the shared preference store from VersionedPrefs. Each property maps
 * to one stored key and a default that is returned while nothing is stored. The key string
 * identifies the value, not the property name, so changing a key leaves earlier saved values
 * unread. Virtual folder selections are kept as comma-joined account ids.
 */
open class AppPreference(
    context: Context,
    prefsName: String,
) : VersionedPrefs(context, prefsName), PreferenceRepository {

    /**
     * The type argument given to preferenceKey fixes the value type stored under that key text, so
     * a key string must not be reused with a different type.
     */
    override var suppressMoveToApplicationsDialog by preference.preference(preferenceKey<Boolean>("suppress_move_to_applications_dialog"), false)
    override var useRfc822SizeMigration by preference.preference(preferenceKey<Boolean>("use_rfc822_size_migration"), false)
    override var useDisplayToMigration by preference.preference(preferenceKey<Boolean>("use_display_to_migration"), false)
    /**
     * A null default lets callers tell a width that was never saved from any stored width. The
     * other nullable Float sizes in this class follow the same rule.
     */
    override var mailListViewWidth by preference.preference(preferenceKey<Float?>("mail_list_view_width"), null)
    override var quickAgentViewWidth by preference.preference(preferenceKey<Float?>("quick_agent_view_width"), null)
    override var dashboardFilters by preference.preference(preferenceKey<String>("dashboard_filters"), "")
    override var showExtractionUI by preference.preference(preferenceKey<Boolean>("show_extraction_ui"), true)
    override var useThreadViewInDashboard by preference.preference(preferenceKey<Boolean>("use_thread_view_in_dashboard"), false)
    override var useWebChat by preference.preference(preferenceKey<Boolean>("use_web_chat"), false)
    /**
     * Null means never stored, and getAiExtractionConfig reads it as off. Assigning this property
     * directly writes the store without emitting; updateUseAiInfo is the path that also notifies
     * showExtractionObserver.
     */
    override var useAiInfo by preference.preference(preferenceKey<Boolean?>("use_ai_info"), null)
    /**
     * Enum settings are kept under Int keys, and preferencesEnum converts between the enum and the
     * stored Int.
     */
    override var emailStartPage by preference.preferencesEnum(preferenceKey<Int>("email_start_page"), EmailStartPage.Inbox)
    override var contactPanePositionPercentage by preference.preference(preferenceKey<Float>("contact_pane_position_percentage"), 0.3f)
    override var isNeedMigrationPersonlContacts by preference.preference(preferenceKey<Boolean>("need_migration_personal_contacts"), false)
    override var calendarEditWindowSizeWidth by preference.preference(preferenceKey<Float?>("calendar_edit_window_size_width"), null)
    override var calendarEditWindowSizeHeight by preference.preference(preferenceKey<Float?>("calendar_edit_window_size_height"), null)
    override var confirmationBeforeSending by preference.preference(preferenceKey<Boolean>("confirmation_before_sending"), false)
    override var useImapIdleLab by preference.preference(preferenceKey<Boolean>("use_imap_idle_lab"), false)
    override var customRendaVanServerApiUrl by preference.preference(preferenceKey<String?>("custom_rendavan_server_api_url"), null)
    override var directCloudUrl by preference.preference(preferenceKey<String?>("direct_cloud_url"), null)
    override var gigapodUrl by preference.preference(preferenceKey<String?>("gigapod_url"), null)

    /**
     * AI
     */
    private var forceAiRequestOption by preference.preference(preferenceKey<Int>("force_ai_request_option"), 0)
    override var chatEnabled by preference.preference(preferenceKey<Boolean>("chat_enabled"), false)
    override var useAiSummary by preference.preference(preferenceKey<Boolean>("use_ai_summary"), true)
    /**
     * preferenceSerial takes a plain key name instead of a typed preferenceKey, and
     * AppConfigId.default is its fallback.
     */
    override var appConfigId by preference.preferenceSerial("app_config_id", AppConfigId.default)
    override var showAiDashboard by preference.preference(preferenceKey<Boolean>("show_ai_dashboard"), true)
    override var forceAiSummaryAndOrganize by preference.preference(preferenceKey<Boolean>("force_ai_summary_and_organize"), false)
    override var favoriteExpanded by preference.preference(preferenceKey<Boolean>("favorite_expanded"), true)
    override var accountsCollapsed by preference.preference(preferenceKey<String>("accounts_collapsed"), "")
    override var knownFolderExpandIds by preference.preference(preferenceKey<String>("known_folder_expand_ids"), "")
    /**
     * The fallback is an empty FavoriteOrders, so readers get an empty order list rather than null
     * when nothing is stored.
     */
    override var folderFavoriteOrders by preference.preferenceSerial("folder_favorite_orders", FavoriteOrders(emptyList()))
    override var loggingLevel by preference.preferencesEnum(preferenceKey<Int>("logging_level"), LoggingLevel.Info)
    override var calendarFolderViewWidth by preference.preference(preferenceKey<Float?>("calendar_folder_width"), null)
    override var contactsFolderViewWidth by preference.preference(preferenceKey<Float?>("contacts_folder_width"), null)
    override var mailFolderViewWidth by preference.preference(preferenceKey<Float?>("mail_folder_width"), null)
    override var emailPanePositionPercentage by preference.preference(preferenceKey<Float>("email_pane_position_percentage"), 0.3f)
    override var showOnBoarding by preference.preference(preferenceKey<Boolean>("show_on_boarding"), true)
    override var isNeedMigrationCalendar by preference.preference(preferenceKey<Boolean>("need_migration_calendar"), false)
    override var isAiLanguageUserChanged by preference.preference(preferenceKey<Boolean>("ai_language_user_changed"), false)
    /**
     * Korean is only the fallback. Whether the user actually chose a language is tracked
     * separately by isAiLanguageUserChanged, so this value alone does not tell.
     */
    override var aiLanguage by preference.preferencesEnum(preferenceKey<Int>("ai_language"), AiLanguage.Korean)
    override var showSearchReform by preference.preference(preferenceKey<Boolean>("show_search_reform"), true)
    override var showAiReply by preference.preference(preferenceKey<Boolean>("use_ai_reply"), true)
    /**
     * Null means never stored, and getAiExtractionConfig reads it as on. Writes that must reach
     * showExtractionObserver go through updateUseAiExtraction.
     */
    protected var useAiExtraction by preference.preference(preferenceKey<Boolean?>("use_ai_extraction"), null)
    /**
     * Written only by updateAiExtractionTracking; nothing in this class reads it back.
     */
    private var aiExtractionTracking by preference.preference(preferenceKey<Boolean>("ai_extraction_tracking"), false)
    override var checkUpdateEnable by preference.preferencesEnum(preferenceKey<Int>("check_update_enable"), CheckUpdateEnable.Automatically)
    /**
     * Both ends of the range start at 0L until a range is saved.
     */
    override var checkUpdateRange by preference.preferenceSerial("check_update_range", CheckUpdateRange(0L, 0L))
    override var checkUpdateOption by preference.preferencesEnum(preferenceKey<Int>("check_update_option"), CheckUpdateOption.WhenRunningTheApp)
    override var lastAppCheckUpdateTime by preference.preference(preferenceKey<Long>("last_app_check_update_time"), 0L)
    override var skipUpdateAppVersion by preference.preference(preferenceKey<String>("skip_update_app_version"), "")
    /**
     * Nullable, so an unset choice can be told apart from an explicit false.
     */
    override var useAi by preference.preference(preferenceKey<Boolean?>("use_ai"), null)
    override var isNeedMigrationSignature by preference.preference(preferenceKey<Boolean>("need_migration_signature"), false)
    override var windowPlacement by preference.preference(preferenceKey<Int>("window_placement"), 0)
    override var windowPositionX by preference.preference(preferenceKey<Float?>("window_position_x"), null)
    override var windowPositionY by preference.preference(preferenceKey<Float?>("window_position_y"), null)
    override var windowSizeWidth by preference.preference(preferenceKey<Float?>("window_size_width"), null)
    override var windowSizeHeight by preference.preference(preferenceKey<Float?>("window_size_height"), null)
    override var isEnableReactionWhenDoubleTap by preference.preference(preferenceKey<Boolean>("enable_reaction_when_double_tap"), true)
    override var isMarkAsReadWhenOpen by preference.preference(preferenceKey<Boolean>("is_read_as_read_when_open"), true)
    override var autoAdvanced by preference.preferencesEnum(preferenceKey<Int>("auto_advanced"), ListAutoAdvanced.Newer)
    override var showOriginalMessage by preference.preference(preferenceKey<Boolean>("show_original_message"), false)
    override var mailListDisplayDensity by preference.preferencesEnum(preferenceKey<Int>("mail_list_display_density"), MailListDisplayDensity.Full)
    /**
     * The fallback is an empty string set; the delegate hands back whatever set was last written.
     */
    override var activeNotificationSet by preference.preference(preferenceKey<Set<String>>("active_notification_set"), emptySet())
    override var defaultDelaySendingTime by preference.preference(preferenceKey<Long>("default_delay_sending_time"), 60L)
    override var useDelayEmailSending by preference.preference(preferenceKey<Boolean>("use_delay_sending"), true)

    // Overridden preference accessors from composeReplyOption through folderPickerTabIndex,
    // each reading and writing its value through a DefaultDelegator or EnumDelegator.
    override var composeReplyOption: ComposeBodyOption by preference.preferencesEnum(preferenceKey<Int>("compose_reply_option"), ComposeBodyOption.IncludeOriginalMessage)
    override var composeForwardOption: ComposeBodyOption by preference.preferencesEnum(preferenceKey<Int>("compose_forward_option"), ComposeBodyOption.IncludeOriginalMessage)
    override var composeReplyHeaderOption: ReplyHeader by preference.preferencesEnum(preferenceKey<Int>("compose_reply_header_option"), ReplyHeader.Provider)
    override var editorFontFamily: String by preference.preference(preferenceKey<String>("editor_font_family"), "sans-serif")
    override var editorFontSizeString: String by preference.preference(preferenceKey<String>("editor_font_size_string"), "medium")
    /**
     * 0xFF000000 is a Long literal above Int.MAX_VALUE. toInt() keeps its low 32 bits, which gives
     * a negative Int with the same bit pattern.
     */
    override var editorFontColorReFwd: Int by preference.preference(preferenceKey<Int>("editor_font_color_refwd"), 0xFF000000.toInt())
    override var editorFontColorNew: Int by preference.preference(preferenceKey<Int>("editor_font_color_new"), 0xFF000000.toInt())
    override var separatorOption: ComposeSeparatorOption by preference.preferencesEnum(preferenceKey<Int>("compose_separator_option"), ComposeSeparatorOption.SeparatorNone)
    override var isDetectAttachmentWordWhenSendMail: Boolean by preference.preference(preferenceKey<Boolean>("is_detect_attachment_word_when_send_mail"), true)
    override var isShowSendConfirmation: Boolean by preference.preference(preferenceKey<Boolean>("is_show_send_confirmation"), false)
    override var contactPickerTabIndex: Int by preference.preference(preferenceKey<Int>("contact_picker_tab_index"), 0)
    override var latestCustomerContactTab: CustomerContactListMode by preference.preferencesEnum(preferenceKey<Int>("latest_customer_contact_tab"), CustomerContactListMode.OrganizationChart)
    override var isAutoMarkAsReadWhenReplyingOrForwarding: Boolean by preference.preference(preferenceKey<Boolean>("is_auto_mark_as_read_when_replying_or_forwarding"), false)
    override var isNotificationSendMailNotify: Boolean by preference.preference(preferenceKey<Boolean>("is_notification_send_mail_notify"), true)
    override var searchOptionFilter: Int by preference.preference(preferenceKey<Int>("search_option_filter"), 10)
    override var isMarkAsReadWhenDeleted: Boolean by preference.preference(preferenceKey<Boolean>("is_mark_as_read_when_deleted"), false)
    override var threadViewFilter: Int by preference.preference(preferenceKey<Int>("thread_view_filter"), 0)
    override var customerContactCategoryOrder: CustomerContactCategoryOrder by preference.preferencesEnum(preferenceKey<Int>("customer_contact_category_order"), CustomerContactCategoryOrder.Default)
    override var contactListOrder: ContactListSort by preference.preferencesEnum(preferenceKey<Int>("contact_list_order"), ContactListSort.FirstLast)
    override var isKnownAlwaysShowExternalResources: Boolean by preference.preference(preferenceKey<Boolean>("is_known_always_show_external_resources"), false)
    override var isUnknownAlwaysShowExternalResources: Boolean by preference.preference(preferenceKey<Boolean>("is_unknown_always_show_external_resources"), false)
    override var locale: String by preference.preference(preferenceKey<String>("locale"), "en")
    /**
     * The id settings in this block fall back to -1L, so a reader sees -1L instead of a real id
     * until one is saved.
     */
    override var defaultEmailAccountId: Long by preference.preference(preferenceKey<Long>("default_email_account_id"), -1L)
    override var defaultCalendarFolderType: CreateFolderType by preference.preferencesEnum(preferenceKey<Int>("default_calendar_folder_type"), CreateFolderType.LastSavedFolder)
    override var defaultCalendarFolderId: Long by preference.preference(preferenceKey<Long>("default_calendar_folder_id"), -1L)
    override var calendarLastUsedId: Long by preference.preference(preferenceKey<Long>("calendar_last_used_id"), -1L)
    override var currentEnterAccountId: Long by preference.preference(preferenceKey<Long>("current_entered_account_id"), -1L)
    override var currentEnterFolderId: Long by preference.preference(preferenceKey<Long>("current_entered_folder_id"), -1L)
    override var hideBottomNavigationOnScroll: Boolean by preference.preference(preferenceKey<Boolean>("hide_bottom_navigation_on_scroll"), false)
    override var showWelcomeScreen: Boolean by preference.preference(preferenceKey<Boolean>("show_welcome_screen"), true)
    override var organizeByThread: Boolean by preference.preference(preferenceKey<Boolean>("organize_by_thread"), false)
    override var directCloudLoginId: String? by preference.preference(preferenceKey<String?>("direct_cloud_login_id"), null)
    // The repository only exposes a getter; the setter is declared here.
    override var readingPanePosition: ReadingPane by preference.preferencesEnum(preferenceKey<Int>("reading_pane_position"), ReadingPane.Right)
    override var mailListSelectionBehavior: MailListSelectionBehavior by preference.preferencesEnum(preferenceKey<Int>("mail_list_selection_behavior"), MailListSelectionBehavior.First)
    override var userDownloadPath: String? by preference.preference(preferenceKey<String?>("user_download_path"), null)
    override var officeNoteTabIndex: Int by preference.preference(preferenceKey<Int>("office_note_tab_index"), 0)
    override var folderPickerTabIndex: Int by preference.preference(preferenceKey<Int>("folder_picker_tab_index"), 0)

    /**
     * Seeded from the store once, when the object is built, with 1F if nothing is saved. After
     * that, reads of scaleUi come from this flow and not from the store.
     */
    private val scaleUiState = MutableStateFlow(preference[SCALE_UI, 1F])
    /**
     * Exposes the same MutableStateFlow read-only, so collectors see each value set through
     * scaleUi.
     */
    override val scaleUiFlow: StateFlow<Float> = scaleUiState
    override var scaleUi: Float
        get() = scaleUiState.value
        set(value) {
            preference.put(SCALE_UI, value)
            // Only this setter changes scaleUiState. A write to SCALE_UI by any other path does
            // not reach the flow.
            scaleUiState.value = value
        }

    override var dateFormatOption: Int by preference.preference(preferenceKey<Int>("date_format_option"), 0)

    override var timeFormatOption: Int by preference.preference(preferenceKey<Int>("time_format_option"), 0)

    /**
     * Emojis.empty is the fallback. addRecentEmoji reads and rewrites this whole value on each
     * call.
     */
    override var favoriteEmojis: Emojis by preference.preferenceSerial("favorite_emojis", Emojis.empty)

    /**
     * These calendar settings pass PreferenceClearStyle.DoNotDelete as their clear style. The
     * other delegated settings here pass none and take the delegate's default.
     */
    override var firstDayOfWeek: FirstDayOfWeek by preference.preferencesEnum(preferenceKey<Int>("first_day_of_week"), FirstDayOfWeek.LocaleDefault, PreferenceClearStyle.DoNotDelete)

    override var hideDeclinedMeeting: Boolean by preference.preference(preferenceKey<Boolean>("hide_declined_meeting"), false)

    override var hideCanceledMeeting: Boolean by preference.preference(preferenceKey<Boolean>("hide_canceled_meeting"), false)

    override var showWeekNumber: Boolean by preference.preference(preferenceKey<Boolean>("show_week_number"), false)

    override var firstWeekNumber: FirstWeekNumber by preference.preferencesEnum(preferenceKey<Int>("first_week_number"), FirstWeekNumber.DayOfTheYear, PreferenceClearStyle.DoNotDelete)

    override var eventDuration: EventDuration by preference.preferencesEnum(preferenceKey<Int>("event_duration"), EventDuration.MINUTES_30, PreferenceClearStyle.DoNotDelete)

    override var reminderTime: ReminderTime by preference.preferencesEnum(preferenceKey<Int>("reminder_time"), ReminderTime.Before15Minutes, PreferenceClearStyle.DoNotDelete)

    override var reminderTimeForAllDay: ReminderTimeForAllDay by preference.preferencesEnum(preferenceKey<Int>("reminder_time_for_allday"), ReminderTimeForAllDay.BeforeAM, PreferenceClearStyle.DoNotDelete)

    override var calendarMapService: MapService by preference.preferencesEnum(preferenceKey<Int>("calendar_map_service"), MapService.Google, PreferenceClearStyle.DoNotDelete)

    override var calendarScreenType: CalendarScreenType by preference.preferencesEnum(preferenceKey<Int>("calendar_screen_type"), CalendarScreenType.MONTH)

    // Stored as JSON under the "workHoursSettings" key
    override var workHours: List<WorkHour>
        get() {
            // The getter builds a DefaultDelegator for the workHoursSettings key, with the Delete
            // clear style and an empty-string default, then reads the value through it by property
            // delegation.
            val store = preference
            val delegator = DefaultDelegator(
                store,
                preferenceKey<String>("workHoursSettings"),
                PreferenceClearStyle.Delete,
                "",
            )
            // Registration runs on every read of workHours, each time with a new delegator for the
            // same key.
            store.registerDelegator(delegator)
            val value by delegator
            // With nothing stored, WorkHoursSettings.fromJson receives the empty-string default.
            return WorkHoursSettings.fromJson(value)
        }
        set(value) {
            // The setter writes through put directly and builds no delegator.
            val json = WorkHoursSettings(value).toJson()
            preference.put(preferenceKey<String>("workHoursSettings"), json)
        }

    /**
     * The list is packed into forceAiRequestOption as a bit set, with each AiFeature adding its
     * value by OR. If two features had values 1 and 4, the stored Int would be 5. On read,
     * AiFeature.create is handed that Int.
     */
    override var aiDialogOptions: List<AiFeature>
        get() = AiFeature.create(forceAiRequestOption)
        set(value) {
            // fold starts from 0, so an empty list stores 0, the same as the fallback. A repeated
            // feature changes nothing, because OR with the same bits leaves the result unchanged.
            forceAiRequestOption = value.fold(0) { bit, aiFeature ->
                bit or aiFeature.value
            }
        }

    override var companyLogoUpdateTime: Long by preference.preference(preferenceKey<Long>("company_logo_update_time"), 0L)

    /**
     * Null is written as an empty string, and on read the stored text, or the empty fallback, goes
     * to NFALWorkspaceProvision.fromJson. updateWorkspaceProvision removes the key instead.
     */
    override var workspaceProvision: NFALWorkspaceProvision?
        get() = NFALWorkspaceProvision.fromJson(preference.get(WORKSPACE_PROVISION, ""))
        set(value) {
            preference.put(WORKSPACE_PROVISION, value?.toJson() ?: "")
        }

    /**
     * With nothing stored, or after null was written, the read returns the empty-string fallback
     * rather than null.
     */
    override var organizationSyncKey: String?
        get() = preference.get(WORKSPACE_ORGANIZATION_SYNC_KEY, "")
        set(value) {
            preference.put(WORKSPACE_ORGANIZATION_SYNC_KEY, value ?: "")
        }

    /**
     * Same encoding as workspaceProvision: null writes an empty string, and the empty string is
     * passed to NFALToken.fromJson on read.
     */
    override var nfalToken: NFALToken?
        get() = NFALToken.fromJson(preference.get(NFAL_TOKEN, ""))
        set(value) {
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
            // -1 is both the fallback and the no-role marker, and the setter removes the key for
            // null. An unset role and a cleared role therefore both read as null.
            val role = preference.get(NFAL_WORKSPACE_ROLE, -1)
            if (role == -1) {
                return null
            }
            // The stored Int is an ordinal, so reordering or inserting WorkspaceRole constants
            // changes which role an existing stored value maps to.
            return WorkspaceRole.values()[role]
        }
        set(value) {
            if (value == null) {
                preference.remove(NFAL_WORKSPACE_ROLE)
            } else {
                preference.put(NFAL_WORKSPACE_ROLE, value.ordinal)
            }
        }

    /**
     * Null is written as an empty string rather than by removing the key, and the read goes
     * through getOrNull, as for the other profile strings below.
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

    /**
     * The stored text goes to NFALOTPExpiresIn.create even when getOrNull returns null. Writing
     * null removes the key instead of storing text.
     */
    override var otpExpired: NFALOTPExpiresIn?
        get() {
            val string = preference.getOrNull(NFAL_OTP_EXPIRES_IN)
            return NFALOTPExpiresIn.create(string)
        }
        set(value) {
            if (value == null) {
                preference.remove(NFAL_OTP_EXPIRES_IN)
            } else {
                preference.put(NFAL_OTP_EXPIRES_IN, value.toJson())
            }
        }

    /**
     * Read straight from the store on each access, so clearCurrentDeviceActivate and
     * clearWorkspaceStatus bring back the default at once.
     */
    override var currentDeviceActivate: DeviceActivateStatus
        get() = DeviceActivateStatus.entries[preference[DEVICE_ACTIVATE_STATUS, DeviceActivateStatus.Activate.ordinal]]
        set(value) = preference.put(DEVICE_ACTIVATE_STATUS, value.ordinal)

    /**
     * Like currentDeviceActivate, this is kept by ordinal and read fresh. A missing key reads as
     * Deactivate, so clearWorkspaceStatus and clearData, which remove the key, bring it back to
     * Deactivate.
     */
    override var workspaceStatus: WorkspaceActivate
        get() = WorkspaceActivate.entries[preference[WORKSPACE_STATUS, WorkspaceActivate.Deactivate.ordinal]]
        set(value) = preference.put(WORKSPACE_STATUS, value.ordinal)

    /**
     * The getter has a side effect: when the key is missing it stores 126 and returns it, so after
     * the first read the key is present until it is removed. Writing -1 through the setter makes
     * the next read reset it to 126.
     */
    override var searchContactStorage: Int
        get() {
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

    /**
     * Worked case with nothing stored: searchContactStorage writes and returns 126, which has bit
     * 0x10 set. The getter then stores 110 as the storage flags and 2 as this option, and returns
     * 2. Later reads find the bit clear and just return the stored option.
     */
    override var findingDirectoriesOption: Int
        get() {
            var value = searchContactStorage
            // Bit 0x10 is cleared from the storage flags and replaced by the directories option
            if (value and (1 shl 4) != 0) {
                value = value and (1 shl 4).inv()
                preference.put(SEARCH_CONTACTS_STORAGE, value)
                preference.put(FINDING_DIRECTORIES_OPTION, 2)
            }

            // If the bit is already clear and no option has been stored, 2 is also the fallback
            // here.
            return preference.get(FINDING_DIRECTORIES_OPTION, 2)
        }
        set(value) {
            preference.put(FINDING_DIRECTORIES_OPTION, value)
        }

    /**
     * Returns the stored text as it is. SearchResultOrder.defaultList() supplies the text used
     * before any order is saved.
     */
    override fun getSearchResultOrder(): String {
            return preference.get(SEARCH_RESULT_ORDER, SearchResultOrder.defaultList())
        }

    override fun setSearchResultOrder(orders: List<SearchResultOrder>) {
        // SearchResultOrder.toStrings turns the list into one string, so getSearchResultOrder
        // hands back that text and not a list.
        preference.put(SEARCH_RESULT_ORDER, SearchResultOrder.toStrings(orders))
    }

    /**
     * Kept as Base64 text, encoded and decoded with Base64.DEFAULT; the byte array itself is never
     * put in the store.
     */
    override var securePwd: ByteArray
        get() {
            val pwd = preference.get(PREF_SECRET_KEY, "")

            return Base64.decode(pwd, Base64.DEFAULT)
        }
        set(value) {
            val pwd = Base64.encodeToString(value, Base64.DEFAULT)
            preference.put(PREF_SECRET_KEY, pwd)
        }

    /**
     * Same encoding as securePwd but under its own key, so the two byte arrays are stored and read
     * independently.
     */
    override var enhancedSecurePwd: ByteArray
        get() {
            val pwd = preference.get(PREF_ENHANCED_SECRET_KEY, "")

            return Base64.decode(pwd, Base64.DEFAULT)
        }
        set(value) {
            val pwd = Base64.encodeToString(value, Base64.DEFAULT)
            preference.put(PREF_ENHANCED_SECRET_KEY, pwd)
        }

    /**
     * Backing text for deviceUID. Null is written as an empty string, which deviceUID treats the
     * same as no id.
     */
    var deviceUid: String?
        get() = preference.getOrNull(DEVICE_UID)
        set(value) = preference.put(DEVICE_UID, value.orEmpty())

    /**
     * Made once, on the first read, and kept in the store from then on.
     */
    override val deviceUID: String
        get() = deviceUid?.takeIf { it.isNotEmpty() } ?: UUID.randomUUID().toString().also { deviceUid = it }

    /**
     * This and ignoreUpgradeVersion write null as an empty string and read through getOrNull;
     * clearData removes both keys.
     */
    override var defaultNfalUrl: String?
        get() = preference.getOrNull(DEFAULT_NFAL_URL)
        set(value) = preference.put(DEFAULT_NFAL_URL, value.orEmpty())

    override var ignoreUpgradeVersion: String?
        get() = preference.getOrNull(IGNORE_UPGRADE_VERSION)
        set(value) = preference.put(IGNORE_UPGRADE_VERSION, value.orEmpty())

    /**
     * The whole list lives under one key as a JSON array of objects, and the getter turns each
     * object back into text for DirectCloudPickerFolder.fromJson. Writing an empty list stores []
     * rather than removing the key.
     */
    override var directCloudStorageFolderList: List<DirectCloudPickerFolder>
        get() = jsonList(DIRECT_CLOUD_STORAGE_FOLDER_LIST).map { DirectCloudPickerFolder.fromJson(it) }
        set(value) = preference.put(DIRECT_CLOUD_STORAGE_FOLDER_LIST, JSONArray(value.map { it.toJson() }).toString())

    /**
     * Same layout as directCloudStorageFolderList, with GigapodPickerFolder items.
     */
    override var gigapodStorageFolderList: List<GigapodPickerFolder>
        get() = jsonList(GIGAPOD_STORAGE_FOLDER_LIST).map { GigapodPickerFolder.fromJson(it) }
        set(value) = preference.put(GIGAPOD_STORAGE_FOLDER_LIST, JSONArray(value.map { it.toJson() }).toString())

    /**
     * The JSON-text settings below store null as an empty string and read an empty string back as
     * null.
     */
    override var gigapodLogin: GigapodLoginParameters?
        get() = jsonText(GIGAPOD_LOGIN)?.let { GigapodLoginParameters.fromJson(it) }
        set(value) = preference.put(GIGAPOD_LOGIN, value?.toJson().orEmpty())

    override var directCloudLogin: LoginRequest?
        get() = jsonText(DIRECT_CLOUD_LOGIN)?.let { LoginRequest.fromJson(it) }
        set(value) = preference.put(DIRECT_CLOUD_LOGIN, value?.toJson().orEmpty())

    override var directToken: DirectCloudToken?
        get() = jsonText(DIRECT_CLOUD_TOKEN)?.let { DirectCloudToken.fromJson(it) }
        set(value) = preference.put(DIRECT_CLOUD_TOKEN, value?.toJson().orEmpty())

    /**
     * The two link-share settings share the AttachmentLinkShareOptions type but use separate keys,
     * so each service keeps its own options.
     */
    override var directLinkShareOptions: AttachmentLinkShareOptions?
        get() = jsonText(DIRECT_LINK_SHARE_OPTIONS)?.let { AttachmentLinkShareOptions.fromJson(it) }
        set(value) = preference.put(DIRECT_LINK_SHARE_OPTIONS, value?.toJson().orEmpty())

    override var gigapodLinkShareOptions: AttachmentLinkShareOptions?
        get() = jsonText(GIGAPOD_LINK_SHARE_OPTIONS)?.let { AttachmentLinkShareOptions.fromJson(it) }
        set(value) = preference.put(GIGAPOD_LINK_SHARE_OPTIONS, value?.toJson().orEmpty())

    override var officeNoteLogin: OfficeNoteLogin?
        get() = jsonText(OFFICE_NOTE_LOGIN)?.let { OfficeNoteLogin.fromJson(it) }
        set(value) = preference.put(OFFICE_NOTE_LOGIN, value?.toJson().orEmpty())

    override var officeNoteToken: OfficeNoteToken?
        get() = jsonText(OFFICE_NOTE_TOKEN)?.let { OfficeNoteToken.fromJson(it) }
        set(value) = preference.put(OFFICE_NOTE_TOKEN, value?.toJson().orEmpty())

    override var officeNoteShareOptions: OfficeNoteShareOptions?
        get() = jsonText(OFFICE_NOTE_SHARE_OPTIONS)?.let { OfficeNoteShareOptions.fromJson(it) }
        set(value) = preference.put(OFFICE_NOTE_SHARE_OPTIONS, value?.toJson().orEmpty())

    /**
     * Folds a missing key and a stored empty string into one null case for the JSON readers.
     */
    private fun jsonText(key: Preferences.Key<String>): String? = preference[key, ""].takeIf { it.isNotEmpty() }

    /**
     * Returns an empty list when jsonText gives null. Otherwise the text must parse as a JSON
     * array whose elements are all objects; the JSONArray constructor or getJSONObject throws
     * JSONException if not. For example, [{"a":1},{"b":2}] gives two strings, {"a":1} and {"b":2}.
     */
    private fun jsonList(key: Preferences.Key<String>): List<String> {
        val array = JSONArray(jsonText(key) ?: return emptyList())
        return (0 until array.length()).map { array.getJSONObject(it).toString() }
    }

    /**
     * Read fresh on each access. The stored text, or null when getOrNull finds none, is passed to
     * ChatRoomMeta.create.
     */
    override val latestChatRoomInfo: ChatRoomMeta?
        get() = ChatRoomMeta.create(preference.getOrNull(NFAL_LATEST_CHAT_ROOM_INFO))

    /**
     * Null removes the key, the same as clearLatestChatRoomInfo; otherwise the room info is kept
     * as its JSON text.
     */
    override fun setLatestChatRoomInfo(latestRooms: ChatRoomMeta?) {
        if (latestRooms == null) {
            preference.remove(NFAL_LATEST_CHAT_ROOM_INFO)
        } else {
            preference.put(NFAL_LATEST_CHAT_ROOM_INFO, latestRooms.toJson())
        }
    }

    /**
     * Read on each access, with 0 as the fallback Int passed to SMIMEModule.from. Nothing in this
     * class writes SMIME_MODULE.
     */
    override val sMIMEModule: SMIMEModule
        get() = SMIMEModule.from(preference[SMIME_MODULE, 0])

    /**
     * replay = 1 keeps the last emitted config for new collectors. Before the first update nothing
     * has been emitted, so a new collector gets no value until an update method runs;
     * getAiExtractionConfig gives the current state without waiting.
     */
    private val showExtractionFlow = MutableSharedFlow<AiExtractionConfig>(replay = 1)
    override val showExtractionObserver: SharedFlow<AiExtractionConfig> = showExtractionFlow

    /**
     * An extraction setting never stored reads as on; AI info never stored reads as off.
     */
    override fun getAiExtractionConfig(): AiExtractionConfig {
        return AiExtractionConfig(useExtraction = useAiExtraction ?: true, useInfo = useAiInfo ?: false)
    }

    /**
     * The store is written first, so the getAiExtractionConfig call used for the emit already sees
     * the new value. emit may suspend while a collector has not yet taken the previous value.
     */
    override suspend fun updateUseAiExtraction(value: Boolean) {
        useAiExtraction = value
        showExtractionFlow.emit(getAiExtractionConfig())
    }

    /**
     * Same order as updateUseAiExtraction: write, then emit a config built from both stored
     * values.
     */
    override suspend fun updateUseAiInfo(value: Boolean) {
        useAiInfo = value
        showExtractionFlow.emit(getAiExtractionConfig())
    }

    /**
     * Writes the flag only and emits nothing, since AiExtractionConfig carries no tracking value.
     */
    override suspend fun updateAiExtractionTracking(value: Boolean) {
        aiExtractionTracking = value
    }

    /**
     * Marked suspend, but the write goes straight through the readingPanePosition delegate with no
     * suspension point.
     */
    override suspend fun changeReadingPanePosition(position: ReadingPane) {
        readingPanePosition = position
    }

    /**
     * A missing or empty value gives an empty list without calling
     * ChatReactionInput.toDeserialize.
     */
    override fun findReactionItemsWithOrder(): List<ChatReactionInput> {
        val json = preference[REACTION_ITEMS_WITH_ORDER, ""]
        return if (json.isEmpty()) emptyList() else ChatReactionInput.toDeserialize(json)
    }

    /**
     * The whole ordered list is rewritten on each call. An empty list is passed to toSerialize
     * rather than removing the key.
     */
    override fun updateReactionItemsWithOrder(reactions: List<ChatReactionInput>) {
        preference.put(REACTION_ITEMS_WITH_ORDER, ChatReactionInput.toSerialize(reactions))
    }

    /**
     * These three lists are read and parsed from the store on every access, so each one reflects
     * the latest write to its key.
     */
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

    /**
     * Parses comma-joined account ids. Empty parts are dropped, and any part that is not a valid
     * Long is skipped after its stack trace is printed, so "3,,x,7" gives [3, 7]. Parts are not
     * trimmed, so " 7" fails toLong and is skipped as well.
     */
    private fun getMyFolders(values: String): List<Long> {
        if (TextUtils.isEmpty(values)) {
            return emptyList()
        }

        val myFolderIds = mutableListOf<Long>()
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

    /**
     * Only raises migration flags and moves no data; no code in this class sets either flag back
     * to false.
     */
    override fun performUpgrade(oldVersion: Int, currentVersionNumber: Int) {
        // The checks use oldVersion, not currentVersionNumber. A value of 2 or less sets both
        // migration flags, and 3 or 4 sets only the calendar one.
        if (oldVersion <= 2) {
            isNeedMigrationSignature = true
        }

        if (oldVersion <= 4) {
            isNeedMigrationCalendar = true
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

    /**
     * Unlike the workspaceProvision setter, which stores an empty string for null, this removes
     * the key.
     */
    override fun updateWorkspaceProvision(provision: NFALWorkspaceProvision?) {
        if (provision == null) {
            preference.remove(WORKSPACE_PROVISION)
        } else {
            preference.put(WORKSPACE_PROVISION, provision.toJson())
        }
    }

    /**
     * Adds or removes one account id in the comma-joined list for the chosen virtual folder.
     * mailboxKind 2 picks the calendar flagged-email list for mailboxType 1, or the calendar task
     * list for 18. mailboxKind 4 picks the to-do flagged-email list whatever the mailboxType. Any
     * other combination throws the value from NPDebug.shouldNotBeHere().
     */
    override fun updateSyncableVirtualFolder(
        mailboxKind: Int,
        accountId: Long,
        mailboxType: Int,
        syncable: Boolean
    ) {
        val items: List<Long>
        val key: Preferences.Key<String>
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

        // Adding does not check whether the id is already there, and MutableList.remove drops only
        // the first match: adding 5 twice and then removing it once leaves [5].
        val editableItems = items.toMutableList()
        if (syncable) {
            editableItems.add(accountId)
        } else {
            editableItems.remove(accountId)
        }
        // An empty result stores an empty string, which getMyFolders reads back as an empty list.
        if (editableItems.isEmpty()) {
            preference.put(key, "")
        } else {
            preference.put(key, Joiner.on(",").join(editableItems))
        }
    }

    /**
     * Prunes each of the three virtual folder lists against the same currentIds, writing each key
     * back even when nothing was removed.
     */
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

    /**
     * ids is the list already parsed from key. Example: stored 3,5,9 with currentIds [3, 9, 12]
     * removes 5 and writes 3,9. 12 is not added, because this method only removes ids.
     */
    private fun cleanUpSyncableVirtualFolder(
        key: Preferences.Key<String>,
        ids: List<Long>,
        currentIds: List<Long>
    ) {
        val newIds = ids.toMutableList()
        // 不存在的folder id 삭제한다.
        val removeItems = filterRemovedItems(currentIds, ids)
        // removeAll drops every occurrence of each listed id, unlike the single remove in
        // updateSyncableVirtualFolder.
        newIds.removeAll(removeItems)
        // An empty result joins to an empty string, the same stored form
        // updateSyncableVirtualFolder writes for no ids.
        preference.put(key, Joiner.on(",").join(newIds))
    }

    /**
     * Returns, in their order, the ids that are absent from currentIds. Each check scans
     * currentIds, so the cost grows with the product of both sizes.
     */
    private fun filterRemovedItems(currentIds: List<Long>, ids: List<Long>): List<Long> {
        val removeItems = mutableListOf<Long>()

        for (id in ids) {
            if (id !in currentIds) {
                removeItems.add(id)
            }
        }

        return removeItems
    }

    /**
     * Keeps the recent list newest first. An emoji whose codePoint is already present moves to the
     * front, and the passed emoji replaces the old entry. A new emoji goes to the front after the
     * last entry is dropped if the list holds more than 26. From 27 entries it drops one and adds
     * one, so the list stays at 27.
     */
    override fun addRecentEmoji(emoji: Emoji) {
        val emojis = favoriteEmojis.emojis.toMutableList()
        val findEmoji = emojis.find { it.codePoint == emoji.codePoint }
        if (findEmoji != null) {
            emojis.remove(findEmoji)
            emojis.add(0, emoji)
        } else {
            if (emojis.size > 26) {
                emojis.removeLast()
            }
            emojis.add(0, emoji)
        }
        // copy replaces only the list in Emojis, and the setter then writes the whole value back.
        favoriteEmojis = favoriteEmojis.copy(emojis = emojis)
    }

    /**
     * Records the current wall-clock time in milliseconds, which canSyncRoomScheduled compares
     * against.
     */
    override fun updateLatestSyncRoom() {
        preference.put(LATEST_UPDATE_SYNC_ROOM_TIME, System.currentTimeMillis())
    }

    /**
     * Returns false only while the current time is inside the one-hour window that starts at the
     * last recorded sync. Example: with a sync recorded at T, a call at T + 30 min returns false
     * and a call at T + 61 min returns true. A time before T, as after the clock is set back, also
     * returns true, as does having no stored time.
     */
    override fun canSyncRoomScheduled(): Boolean {
        val latestTime = preference[LATEST_UPDATE_SYNC_ROOM_TIME, 0L]
        if (latestTime == 0L) {
            return true
        }
        // 60 * 60 * 1000L is one hour in milliseconds; the product becomes Long at the final
        // factor.
        val endTime = latestTime + 60 * 60 * 1000L

        val currentTime = System.currentTimeMillis()
        if (latestTime <= currentTime && currentTime <= endTime) {
            return false
        }

        return true
    }

    /**
     * Splitting an empty stored value yields one empty element, so with nothing stored the set is
     * {""} rather than empty. isDisplayImagesFromSender rejects empty emails, so that entry never
     * matches.
     */
    fun getDisplayImagesFromSender(): Set<String> {
        val list = preference[PREF_DISPLAY_IMAGE_FROM_SENDER, ""]
        return list.split(",").toSet()
    }

    /**
     * Reads, adds to and rewrites the whole set. Starting from an empty store, the empty element
     * is carried along, so the first write stores a leading comma before the email; splitting it
     * later gives the same two entries back.
     */
    fun setDisplayImagesFromSender(email: String) {
        val list = getDisplayImagesFromSender().toMutableSet()
        list.add(email)
        preference.put(PREF_DISPLAY_IMAGE_FROM_SENDER, list.joinToString(","))
    }

    fun clearDisplayImageFromSender() {
        preference.remove(PREF_DISPLAY_IMAGE_FROM_SENDER)
    }

    /**
     * Matching is an exact string comparison, so an email that differs in case or spacing does not
     * match.
     */
    override fun isDisplayImagesFromSender(email: String?): Boolean =
        !email.isNullOrEmpty() && email in getDisplayImagesFromSender()

    override fun addDisplayImagesFromSender(email: String) = setDisplayImagesFromSender(email)

    override fun clearImageFromSender() = clearDisplayImageFromSender()

    /**
     * The senders and switches below are only read here; the store holds whatever was last
     * written under their keys, and nothing stored reads as off.
     */
    override fun isActualSizeFromSender(email: String?): Boolean =
        !email.isNullOrEmpty() && email in preference[PREF_ACTUAL_SIZE_FROM_SENDER, ""].split(",")

    /**
     * Same exact-match test as isActualSizeFromSender, against a separate key.
     */
    override fun isSanitizeHtmlFromSender(email: String?): Boolean =
        !email.isNullOrEmpty() && email in preference[PREF_SANITIZE_HTML_FROM_SENDER, ""].split(",")

    override fun isAlwaysSanitizeContents(): Boolean = preference[PREF_ALWAYS_SANITIZE_CONTENTS, false]

    /**
     * 0 is returned while nothing is stored; callers give the Int its meaning.
     */
    override fun getSMIMELoadRemoteImage(): Int = preference[PREF_SMIME_LOAD_REMOTE_IMAGE, 0]

    /**
     * With entireData, clear() from VersionedPrefs does the work and the method returns at once.
     * Otherwise clearByDeleteStyle runs first. Then removeAsync removes each listed key, covering
     * display-image senders, the sync-room time, the virtual folder lists, the workspace values
     * and the people-search settings. Keys not named here, such as the secret keys and deviceUID,
     * are not removed by this path itself.
     */
    override suspend fun clearData(entireData: Boolean) {
        if (entireData) {
            // return clear() compiles here because clear() returns Unit, so the suspend function
            // ends right after it.
            return clear()
        }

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

    override fun updateLastSentFromAccount(account: Account) {
        // Intentionally a no-op.
    }

    /**
     * Typed keys for the hand-written accessors. The key text is what identifies stored data, and
     * it mixes camelCase, snake_case and upper case, so each text must stay exactly as written.
     */
    companion object {
        private val TODO_FLAGGED_EMAIL_VIRTUAL_FOLDERS = preferenceKey<String>("todoFlaggedEmailVirtualFolders")
        private val CALENDAR_FLAGGED_EMAIL_VIRTUAL_FOLDERS =
            preferenceKey<String>("calendarFlaggedEmailVirtualFolders")
        private val CALENDAR_TASK_VIRTUAL_FOLDERS =
            preferenceKey<String>("calendarTaskVirtualFolders")

        private val PREF_DISPLAY_IMAGE_FROM_SENDER =
            preferenceKey<String>("displayImageFromSender")
        /**
         * Both keys hold the Base64 text for securePwd and enhancedSecurePwd.
         */
        private val PREF_SECRET_KEY = preferenceKey<String>("secretKey")
        private val PREF_ENHANCED_SECRET_KEY = preferenceKey<String>("secretKey2")
        private val DEVICE_UID = preferenceKey<String>("deviceUID")
        private val IGNORE_UPGRADE_VERSION =
            preferenceKey<String>("ignoreUpgradeVersion")
        private val DEFAULT_NFAL_URL =
            preferenceKey<String>("defaultNfalUrl")
        private val WORKSPACE_STATUS = preferenceKey<Int>("workspaceStatus")
        private val DEVICE_ACTIVATE_STATUS = preferenceKey<Int>("deviceActivateStatus")
        /**
         * Holds the epoch-millisecond Long written by updateLatestSyncRoom.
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

        /**
         * Holds the storage bit flags; findingDirectoriesOption rewrites this value when bit 0x10
         * is set.
         */
        private val SEARCH_CONTACTS_STORAGE =
            preferenceKey<Int>("search_contacts_storage")
        private val FINDING_DIRECTORIES_OPTION =
            preferenceKey<Int>("findDirectoriesOption")
        private val SEARCH_RESULT_ORDER = preferenceKey<String>("search_result_order")

        /**
         * SCALE_UI is read once at construction into scaleUiState and written only by the scaleUi
         * setter.
         */
        private val SCALE_UI = preferenceKey<Float>("scale_ui")
        private val SMIME_MODULE = preferenceKey<Int>("smime_module")
        private val REACTION_ITEMS_WITH_ORDER = preferenceKey<String>("reaction_items_with_order")
        private val PREF_ACTUAL_SIZE_FROM_SENDER = preferenceKey<String>("actualSizeFromSender")
        private val PREF_SANITIZE_HTML_FROM_SENDER = preferenceKey<String>("sanitizeHtmlFromSender")
        private val PREF_ALWAYS_SANITIZE_CONTENTS = preferenceKey<Boolean>("alwaysSanitizeContents")
        private val PREF_SMIME_LOAD_REMOTE_IMAGE = preferenceKey<Int>("smimeLoadRemoteImage")
        private val DIRECT_CLOUD_STORAGE_FOLDER_LIST = preferenceKey<String>("directCloudStorageFolderList")
        private val GIGAPOD_STORAGE_FOLDER_LIST = preferenceKey<String>("gigapodStorageFolderList")
        private val GIGAPOD_LOGIN = preferenceKey<String>("gigapodLogin")
        private val DIRECT_CLOUD_LOGIN = preferenceKey<String>("directCloudLogin")
        private val DIRECT_CLOUD_TOKEN = preferenceKey<String>("directCloudToken")
        private val DIRECT_LINK_SHARE_OPTIONS = preferenceKey<String>("directLinkShareOptions")
        private val GIGAPOD_LINK_SHARE_OPTIONS = preferenceKey<String>("gigapodLinkShareOptions")
        private val OFFICE_NOTE_LOGIN = preferenceKey<String>("officeNoteLogin")
        private val OFFICE_NOTE_TOKEN = preferenceKey<String>("officeNoteToken")
        private val OFFICE_NOTE_SHARE_OPTIONS = preferenceKey<String>("officeNoteShareOptions")
    }
}
