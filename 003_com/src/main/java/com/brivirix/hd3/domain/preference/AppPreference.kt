package com.brivirix.hd3.domain.preference

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.brivirix.hd3.domain.preference.delegate.DefaultDelegator
import com.brivirix.hd3.domain.preference.delegate.EnumDelegator
import com.brivirix.hd3.domain.preference.delegate.PreferenceClearStyle
import com.brivirix.hd3.domain.preference.delegate.SerializerDelegator
import com.brivirix.hd3.domain.repository.PreferenceRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

abstract class AppPreference : VersionedPrefs(11), PreferenceRepository {

    /**
     * Passed explicitly to many delegators below. Delegators created without a clear style use
     * whatever default their own constructor sets.
     */
    private val defaultClearStyle = PreferenceClearStyle.DoNotDelete

    /**
     * UI, UX
     */

    val locale: DefaultDelegator<Locale> by DefaultDelegator(LOCALE, Locale.getDefault())

    val scaleUi: DefaultDelegator<Double> by DefaultDelegator(SCALE_UI, 1.0)

    val separatorOption: EnumDelegator<SeparatorOption> by EnumDelegator(SEPARATOR_OPTION, SeparatorOption.SEMICOLON, defaultClearStyle)

    val dateFormatOption: DefaultDelegator<Int> by DefaultDelegator(DATE_FORMAT_OPTION, -1, defaultClearStyle)

    val timeFormatOption: DefaultDelegator<Int> by DefaultDelegator(TIME_FORMAT_OPTION, 0, defaultClearStyle)

    val accountsCollapsed: DefaultDelegator<Boolean> by DefaultDelegator(ACCOUNTS_COLLAPSED, false, defaultClearStyle)

    val favoriteExpanded: DefaultDelegator<Boolean> by DefaultDelegator(FAVORITE_EXPANDED, false, defaultClearStyle)

    val knownFolderExpandIds: DefaultDelegator<String> by DefaultDelegator(KNOWN_FOLDER_EXPAND_IDS, "", defaultClearStyle)

    /**
     * Stored as JSON text through kotlinx.serialization. An empty list is the value when nothing
     * is stored.
     */
    val folderFavoriteOrders: SerializerDelegator<List<EmailFolderId>> by
        SerializerDelegator(FOLDER_FAVORITE_ORDERS, emptyList(), { Json.encodeToString(it) }, { Json.decodeFromString(it) })

    val loggingLevel by EnumDelegator(LOGGING_LEVEL, LoggingLevel.Info)

    val calendarFolderViewWidth by DefaultDelegator(CALENDAR_FOLDER_VIEW_WIDTH, -1)

    val contactsFolderViewWidth by DefaultDelegator(CONTACTS_FOLDER_VIEW_WIDTH, -1)

    val mailFolderViewWidth by DefaultDelegator(MAIL_FOLDER_VIEW_WIDTH, -1)

    val readingPanePosition by EnumDelegator(READING_PANE_POSITION, DefaultReadingPanePosition)

    val emailPanePositionPercentage by DefaultDelegator(READING_PANE_POSITION_PERCENTAGE, DEFAULT_READING_PANE_HEIGHT_PORTRAIT)

    val mailListSelectionBehavior: EnumDelegator<MailListSelectionBehavior> by
        EnumDelegator(MAIL_LIST_SELECTION_BEHAVIOR, MailListSelectionBehavior.Checkbox, defaultClearStyle)

    val mailListDisplayDensity: EnumDelegator<MailListDisplayDensity> by
        EnumDelegator(MAIL_LIST_DISPLAY_DENSITY, MailListDisplayDensity.Comfortable, defaultClearStyle)

    val activeNotificationSet: DefaultDelegator<String> by DefaultDelegator(ACTIVE_NOTIFICATION_SET, "", defaultClearStyle)

    val organizeByThread: DefaultDelegator<Boolean> by DefaultDelegator(ORGANIZE_BY_THREAD, false, defaultClearStyle)

    /**
     * A comma-separated list of folder names. The default includes Inbox, Drafts, Outbox, Sent and
     * Trash.
     */
    val threadViewFilter: DefaultDelegator<String> by
        DefaultDelegator(THREAD_VIEW_FILTER, "Inbox,Drafts,Outbox,Sent,Trash", defaultClearStyle)

    /**
     * A comma-separated list kept as one string. The default lists 0 through 6.
     */
    val searchOptionFilter: DefaultDelegator<String> by DefaultDelegator(SEARCH_OPTION_FILTER, "0,1,2,3,4,5,6", defaultClearStyle)

    val isMarkAsReadWhenDeleted: DefaultDelegator<Boolean> by DefaultDelegator(IS_MARK_AS_READ_WHEN_DELETED, true, defaultClearStyle)

    val isNotificationSendMailNotify: DefaultDelegator<Boolean> by
        DefaultDelegator(IS_NOTIFICATION_SEND_MAIL_NOTIFY, true, defaultClearStyle)

    val isAutoMarkAsReadWhenReplyingOrForwarding: DefaultDelegator<Boolean> by
        DefaultDelegator(IS_AUTO_MARK_AS_READ_WHEN_REPLYING_OR_FORWARDING, false, defaultClearStyle)

    val latestCustomerContactTab: EnumDelegator<CustomerContactTab> by
        EnumDelegator(LATEST_CUSTOMER_CONTACT_TAB, CustomerContactTab.ByCategory, defaultClearStyle)

    val customerContactCategoryOrder by
        EnumDelegator(CUSTOMER_CONTACT_CATEGORY_ORDER, CustomerContactCategoryOrder.Default, defaultClearStyle)

    val contactListOrder: EnumDelegator<ContactListOrder> by
        EnumDelegator(CONTACT_LIST_ORDER, ContactListOrder.FirstNameAsc, defaultClearStyle)

    val contactPickerTabIndex by DefaultDelegator<Int>(CONTACT_PICKER_TAB_INDEX, 0)

    val isKnownAlwaysShowExternalResources: DefaultDelegator<Boolean> by
        DefaultDelegator(IS_KNOWN_ALWAYS_SHOW_EXTERNAL_RESOURCES, false, defaultClearStyle)

    val isUnknownAlwaysShowExternalResources: DefaultDelegator<Boolean> by
        DefaultDelegator(IS_UNKNOWN_ALWAYS_SHOW_EXTERNAL_RESOURCES, false, defaultClearStyle)

    val hideBottomNavigationOnScroll: DefaultDelegator<Boolean> by
        DefaultDelegator(HIDE_BOTTOM_NAVIGATION_ON_SCROLL, false, defaultClearStyle)

    val isShowSendConfirmation: DefaultDelegator<Boolean> by DefaultDelegator(IS_SHOW_SEND_CONFIRMATION, true, defaultClearStyle)

    val isEnableReactionWhenDoubleTap by DefaultDelegator(IS_ENABLE_REACTION_WHEN_DOUBLE_TAP, true)

    val isMarkAsReadWhenOpen by DefaultDelegator(IS_MARK_AS_READ_WHEN_OPEN, true)

    val autoAdvanced by EnumDelegator(AUTO_ADVANCED, AutoAdvanced.Newer)

    val showOriginalMessage by DefaultDelegator(SHOW_ORIGINAL_MESSAGE, false)

    /**
     * Window placement
     */
    val windowPlacement by DefaultDelegator(WINDOW_PLACEMENT, "")

    /**
     * -1 is the value when no position has been saved. The same holds for Y, width and height
     * below.
     */
    val windowPositionX by DefaultDelegator(WINDOW_POSITION_X, -1)

    val windowPositionY by DefaultDelegator(WINDOW_POSITION_Y, -1)

    val windowSizeWidth by DefaultDelegator(WINDOW_SIZE_WIDTH, -1)

    val windowSizeHeight by DefaultDelegator(WINDOW_SIZE_HEIGHT, -1)

    /**
     * AI
     */
    private val forceAiRequestOption by DefaultDelegator(FORCE_AI_REQUEST_OPTION, false)
    private val chatEnabled by DefaultDelegator(CHAT_ENABLED, false)
    private val useAiSummary by DefaultDelegator(USE_AI_SUMMARY, false)
    /**
     * Identity encode and decode, so the id is stored as the raw string.
     */
    private val appConfigId by SerializerDelegator(APP_CONFIG_ID, "", { it }, { it })
    private val showAiDashboard by DefaultDelegator(SHOW_AI_DASHBOARD, true)
    private val forceAiSummaryAndOrganize by DefaultDelegator(FORCE_AI_SUMMARY_AND_ORGANIZE, false)
    private val aiLanguage by EnumDelegator(AI_LANGUAGE, AiLanguage.Korean)
    /**
     * Defaults to true, so nothing stored reads as the calendar migration still being needed.
     */
    private val isNeedMigrationCalendar by DefaultDelegator(IS_NEED_MIGRATION_CALENDAR, true)
    private val isAiLanguageUserChanged by DefaultDelegator(IS_AI_LANGUAGE_USER_CHANGED, true)
    private val showOnBoarding by DefaultDelegator(SHOW_ON_BOARDING, true)
    private val showSearchReform by DefaultDelegator(SHOW_SEARCH_REFORM, true)
    private val showAiReply by DefaultDelegator(SHOW_AI_REPLY, true)
    private val useAiExtraction by DefaultDelegator(USE_AI_EXTRACTION, true)
    private val useAi by DefaultDelegator(USE_AI, false)

    /**
     * App update check
     */
    val checkUpdateEnable by EnumDelegator(CHECK_UPDATE_ENABLE, CheckUpdateEnable.Enabled)

    /**
     * Stored as a JSON array of strings. The value is an empty list until one is written.
     */
    val checkUpdateRange by
        SerializerDelegator(CHECK_UPDATE_RANGE, emptyList<String>(), { Json.encodeToString(it) }, { Json.decodeFromString(it) })

    val checkUpdateOption by EnumDelegator(CHECK_UPDATE_OPTION, CheckUpdateOption.Always)

    /**
     * -1L is the value when no check time has been stored.
     */
    val lastAppCheckUpdateTime by DefaultDelegator(LAST_APP_CHECK_UPDATE_TIME, -1L)

    val skipUpdateAppVersion by DefaultDelegator(SKIP_UPDATE_APP_VERSION, "")

    /**
     * Mail Edit Mode
     */

    val composeReplyOption: EnumDelegator<ComposeReplyOption> by
        EnumDelegator(COMPOSE_REPLY_OPTION, ComposeReplyOption.ComposeReplyAtTop)

    val composeForwardOption: EnumDelegator<ComposeReplyOption> by
        EnumDelegator(COMPOSE_FORWARD_OPTION, ComposeReplyOption.ComposeReplyAtTop)

    val composeReplyHeaderOption: EnumDelegator<ComposeReplyHeaderOption> by
        EnumDelegator(COMPOSE_REPLY_HEADER_OPTION, ComposeReplyHeaderOption.ComposeHtmlGrey)

    val editorFontFamily: DefaultDelegator<String> by DefaultDelegator(EDITOR_FONT_FAMILY, "Arial")

    /**
     * The size is kept with its unit as text, such as "10pt", not as a number.
     */
    val editorFontSizeString: DefaultDelegator<String> by DefaultDelegator(EDITOR_FONT_SIZE_STRING, "10pt")

    /**
     * Colors are stored as "#RRGGBB" hex text. #808080 is mid grey, used for reply and forward
     * text.
     */
    val editorFontColorReFwd: DefaultDelegator<String> by DefaultDelegator(EDITOR_FONT_COLOR_RE_FWD, "#808080")

    /**
     * #000000 is black, used for newly composed text.
     */
    val editorFontColorNew: DefaultDelegator<String> by DefaultDelegator(EDITOR_FONT_COLOR_NEW, "#000000")

    val isDetectAttachmentWordWhenSendMail: DefaultDelegator<Boolean> by
        DefaultDelegator(IS_DETECT_ATTACHMENT_WORD_WHEN_SEND_MAIL, true)

    val useDelayEmailSending: DefaultDelegator<Boolean> by DefaultDelegator(USE_DELAY_EMAIL_SENDING, false)

    val defaultDelaySendingTime: DefaultDelegator<Int> by DefaultDelegator(DEFAULT_DELAY_SENDING_TIME, 0)

    /**
     * Turns the stored comma-separated text into a set. "a,,b,a" gives {a, b}, and an empty string
     * gives an empty set because the single "" piece is filtered out.
     */
    val activeNotificationList: Flow<Set<String>>
        get() = activeNotificationSet.flow.map { it.split(",").filter { text -> text.isNotEmpty() }.toSet() }


    /**
     * Calendar
     */
    val firstDayOfWeek by EnumDelegator(FIRST_DAY_OF_WEEK, FirstDayOfWeek.DEFAULT_SETTING, PreferenceClearStyle.DoNotDelete)

    val hideDeclinedMeeting: DefaultDelegator<Boolean> by DefaultDelegator(HIDE_DECLINED_MEETING, false)

    val hideCanceledMeeting: DefaultDelegator<Boolean> by DefaultDelegator(HIDE_CANCELED_MEETING, false)

    val calendarScreenType: EnumDelegator<CalendarScreenType> by EnumDelegator(CALENDAR_SCREEN_TYPE, CalendarScreenType.ListView)

    val showWeekNumber: DefaultDelegator<Boolean> by DefaultDelegator(SHOW_WEEK_NUMBER, false)

    val firstWeekNumber by EnumDelegator(FIRST_WEEK_NUMBER, FirstWeekNumber.DEFAULT_SETTING, PreferenceClearStyle.DoNotDelete)

    val calendarLastUsedId by DefaultDelegator<Int>(CALENDAR_LAST_USED_ID, -1)

    val eventDuration by EnumDelegator(EVENT_DURATION, EventDuration.D1H30M, PreferenceClearStyle.DoNotDelete)

    val reminderTime by EnumDelegator(REMINDER_TIME, ReminderSummary.M15, PreferenceClearStyle.DoNotDelete)

    val reminderTimeForAllDay by EnumDelegator(REMINDER_TIME_FOR_ALLDAY, ReminderSummary.M1440, PreferenceClearStyle.DoNotDelete)

    val calendarMapService by EnumDelegator(CALENDAR_MAP_SERVICE, CalendarMapService.Google, PreferenceClearStyle.DoNotDelete)

    /**
     * OfficeNote Advanced Mode
     */
    val officeNoteTabIndex by DefaultDelegator<Int>(OFFICE_NOTE_TAB_INDEX, 0)


    /**
     * Device Account
     */
    val defaultEmailAccountId: DefaultDelegator<Int?> by DefaultDelegator(DEFAULT_EMAIL_ACCOUNT_ID, null)

    /**
     * -1 is the "no account entered" marker that userAccount checks. Any other value is treated as
     * an account id.
     */
    val currentEnterAccountId: DefaultDelegator<Int> by DefaultDelegator(CURRENT_ENTER_ACCOUNT_ID, -1)

    val currentEnterFolderId: DefaultDelegator<Int?> by DefaultDelegator(CURRENT_ENTER_FOLDER_ID, null)

    val defaultCalendarFolderType: EnumDelegator<CalendarFolderType> by
        EnumDelegator(DEFAULT_CALENDAR_FOLDER_TYPE, CalendarFolderType.LocalCalendarFolder)

    val defaultCalendarFolderId: DefaultDelegator<Int?> by DefaultDelegator(DEFAULT_CALENDAR_FOLDER_ID, null)

    val directCloudLoginId by DefaultDelegator<String?>(DIRECT_CLOUD_LOGIN_ID, null)

    /**
     * Receive Email settings...
     */
    val userDownloadPath: DefaultDelegator<String?> by DefaultDelegator(USER_DOWNLOAD_PATH, null)

    /**
     * Prefers the stored default account id. When none is stored, it falls back to the first
     * account of any type, and returns null when there are no accounts.
     */
    suspend fun getDefaultEmailAccount(): Account? {
        val currentDefaultAccountId = defaultEmailAccountId.firstValue()
        return if (currentDefaultAccountId != null) {
            emailProviderRepository.getAccount(currentDefaultAccountId)
        } else {
            emailProviderRepository.loadAccount(ACCOUNT_TYPE_ALL).firstOrNull()
        }
    }

    /**
     * Folder Picker for Recent
     */
    val folderPickerTabIndex by DefaultDelegator<Int>(FOLDER_PICKER_TAB_INDEX, 0)

    /**
     * Defaults to true, so an install with nothing stored under this key reads as still needing
     * the signature migration.
     */
    private val isNeedMigrationSignature by DefaultDelegator<Boolean>(KEY_SIGNATURE_REFACTOR, true)

    /**
     * Combines the entered account id with the default account id, so a change to either one
     * restarts the lookup. flatMapLatest cancels the previous inner flow, so a live account flow
     * for an old id stops once the id changes. A currentAccountId of -1 means no account has been
     * entered; any other value is followed live through getAccountFlow.
     */
    val userAccount: Flow<Account?>
        get() = combine(
            currentEnterAccountId.flow,
            defaultEmailAccountId.flow,
        ) { currentAccountId, defaultAccountId ->
            currentAccountId to defaultAccountId
        }.flatMapLatest { (currentAccountId, defaultAccountId) ->
            if (currentAccountId == -1) {
                // This one-shot flow emits at most once. If neither a default id nor any account
                // exists, it emits nothing, so collectors keep the last account they received
                // rather than getting null.
                flow {
                    // Load default account
                    val currentDefaultAccountId = if (defaultAccountId != null) {
                        // A stored default id is used as is, even if no account with that id
                        // exists any more.
                        defaultAccountId
                    } else {
                        emailProviderRepository.loadAccount(ACCOUNT_TYPE_ALL).firstOrNull()?.id
                    }

                    if (currentDefaultAccountId != null) {
                        try {
                            emit(emailProviderRepository.getAccount(currentDefaultAccountId))
                        } catch (e: CancellationException) {
                        }
                    }
                }
            } else {
                emailProviderRepository.getAccountFlow(currentAccountId)
            }
        }.distinctUntilChanged()

    val currentDeviceActivate: EnumDelegator<DeviceActivateStatus> by
        EnumDelegator(CURRENT_DEVICE_ACTIVATE_STATUS, DeviceActivateStatus.Pending)

    val workspaceStatus: EnumDelegator<WorkspaceStatusPref> by EnumDelegator(WORKSPACE_STATUS, WorkspaceStatusPref.NotSet)

    val companyLogoUpdateTime: DefaultDelegator<Long> by DefaultDelegator(COMPANY_LOGO_UPDATE_TIME, -1L)

    /**
     * Emits null while no account is known. Otherwise it builds a Config from the account and the
     * device activation status. distinctUntilChanged drops an update from either source when it
     * yields an equal Config.
     */
    override val config: Flow<Config?>
        get() = combine(
            userAccount,
            currentDeviceActivate.flow
        ) { account, deviceStatus ->
            if (account == null) {
                null
            } else {
                val firstAddress = account.senderAddresses.split(",").firstOrNull() ?: ""
                // Sync counts as started only for Activated. Pending and every other status map to
                // false.
                val syncStatus = deviceStatus == DeviceActivateStatus.Activated

                // aiSummaryEnabled and isNewNfal are always false in this Config, whatever the AI
                // preferences hold.
                Config(
                    deviceAccountId = account.uid,
                    mailAccountId = account.emailAddress,
                    deviceName = account.deviceName,
                    primaryEmailAddresses = firstAddress,
                    isSyncStart = syncStatus,
                    aiSummaryEnabled = false,
                    isNewNfal = false
                )
            }
        }
            .distinctUntilChanged()

    val showWelcomeScreen by DefaultDelegator(SHOW_WELCOME_SCREEN, true)

    private val favoriteEmojis: SerializerDelegator<List<String>> by
        SerializerDelegator(FAVORITE_EMOJIS, emptyList(), { Json.encodeToString(it) }, { Json.decodeFromString(it) })

    // Keys read and written directly through the data store.
    companion object {
        // These key names are the stored identifiers, so renaming a string orphans the value
        // already saved under the old name.
        private val TODO_FLAGGED_EMAIL_VIRTUAL_FOLDERS: Preferences.Key<String> = stringPreferencesKey("todo_flagged_email_virtual_folders")
        private val CALENDAR_FLAGGED_EMAIL_VIRTUAL_FOLDERS: Preferences.Key<String> = stringPreferencesKey("calendar_flagged_email_virtual_folders")
        private val CALENDAR_TASK_VIRTUAL_FOLDERS: Preferences.Key<String> = stringPreferencesKey("calendar_task_virtual_folders")
        private val PREF_DISPLAY_IMAGE_FROM_SENDER: Preferences.Key<String> = stringPreferencesKey("pref_display_image_from_sender")
        private val PREF_SECRET_KEY: Preferences.Key<String> = stringPreferencesKey("pref_secret_key")
        private val PREF_ENHANCED_SECRET_KEY: Preferences.Key<String> = stringPreferencesKey("pref_enhanced_secret_key")
        private val DEVICE_UID: Preferences.Key<String> = stringPreferencesKey("device_uid")
        private val IGNORE_UPGRADE_VERSION: Preferences.Key<String> = stringPreferencesKey("ignore_upgrade_version")
        private val DEFAULT_NFAL_URL: Preferences.Key<String> = stringPreferencesKey("default_nfal_url")
        private val WORKSPACE_STATUS: Preferences.Key<Int> = intPreferencesKey("workspace_status")
        private val DEVICE_ACTIVATE_STATUS: Preferences.Key<Int> = intPreferencesKey("device_activate_status")
        private val LATEST_UPDATE_SYNC_ROOM_TIME: Preferences.Key<Long> = longPreferencesKey("latest_update_sync_room_time")
        private val WORKSPACE_PROVISION: Preferences.Key<String> = stringPreferencesKey("workspace_provision")
        private val WORKSPACE_ORGANIZATION_SYNC_KEY: Preferences.Key<String> = stringPreferencesKey("workspace_organization_sync_key")
        private val NFAL_SHOW_CHAT_FAVORITES: Preferences.Key<Boolean> = booleanPreferencesKey("nfal_show_chat_favorites")
        private val NFAL_WORKSPACE_ROLE: Preferences.Key<Int> = intPreferencesKey("nfal_workspace_role")
        private val NFAL_USER_PHOTO_URL: Preferences.Key<String> = stringPreferencesKey("nfal_user_photo_url")
        private val NFAL_OTP_EXPIRES_IN: Preferences.Key<String> = stringPreferencesKey("nfal_otp_expires_in")
        private val NFAL_TOKEN: Preferences.Key<String> = stringPreferencesKey("nfal_token")
        private val NFAL_PRIMARY_EMAIL: Preferences.Key<String> = stringPreferencesKey("nfal_primary_email")
        private val NFAL_WORKSPACE_NAME: Preferences.Key<String> = stringPreferencesKey("nfal_workspace_name")
        private val NFAL_USER_DISPLAY_NAME: Preferences.Key<String> = stringPreferencesKey("nfal_user_display_name")
        private val NFAL_LATEST_CHAT_ROOM_INFO: Preferences.Key<String> = stringPreferencesKey("nfal_latest_chat_room_info")
        private val SEARCH_CONTACTS_STORAGE: Preferences.Key<Int> = intPreferencesKey("search_contacts_storage")
        private val FINDING_DIRECTORIES_OPTION: Preferences.Key<Int> = intPreferencesKey("finding_directories_option")
        private val SEARCH_RESULT_ORDER: Preferences.Key<String> = stringPreferencesKey("search_result_order")
    }
}
