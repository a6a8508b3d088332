package com.brivirix.hd3.domain.preference

import com.brivirix.hd3.domain.locale.AiLanguage
import com.brivirix.hd3.domain.logging.LoggingLevel
import com.brivirix.hd3.domain.model.CheckUpdateEnable
import com.brivirix.hd3.domain.model.CheckUpdateOption
import com.brivirix.hd3.domain.model.CheckUpdateRange
import com.brivirix.hd3.domain.model.ListAutoAdvanced
import com.brivirix.hd3.domain.model.MailListDisplayDensity
import com.brivirix.hd3.domain.model.virtual.FavoriteOrders
import com.brivirix.hd3.domain.preference.delegate.DefaultDelegator
import com.brivirix.hd3.domain.preference.delegate.EnumDelegator
import com.brivirix.hd3.domain.preference.delegate.SerializerDelegator
import com.brivirix.hd3.domain.repository.PreferenceRepository
import com.brivirix.hd3.domain.restriction.AppConfigId

/**
 * Each property maps to one stored key and a default that is returned while nothing is stored. The
 * key string identifies the value, not the property name, so changing a key leaves earlier saved
 * values unread.
 */
abstract class AppPreference : VersionedPrefs(), PreferenceRepository {

    private var forceAiRequestOption by DefaultDelegator(intPreferenceKey("force_ai_request_option"), 0)
    override var chatEnabled by DefaultDelegator(booleanPreferenceKey("chat_enabled"), false)
    override var useAiSummary by DefaultDelegator(booleanPreferenceKey("use_ai_summary"), true)
    /**
     * When no string is stored, the serialized settings fall back to the default objects given
     * here.
     */
    override var appConfigId by SerializerDelegator(stringPreferenceKey("app_config_id"), AppConfigId.None, AppConfigId.serializer())
    override var showAiDashboard by DefaultDelegator(booleanPreferenceKey("show_ai_dashboard"), true)
    override var forceAiSummaryAndOrganize by DefaultDelegator(booleanPreferenceKey("force_ai_summary_and_organize"), false)
    override var favoriteExpanded by DefaultDelegator(booleanPreferenceKey("favorite_expanded"), true)
    override var accountsCollapsed by DefaultDelegator(stringPreferenceKey("accounts_collapsed"), "")
    override var knownFolderExpandIds by DefaultDelegator(stringPreferenceKey("known_folder_expand_ids"), "")
    override var folderFavoriteOrders by SerializerDelegator(stringPreferenceKey("folder_favorite_orders"),
        FavoriteOrders(), FavoriteOrders.serializer())
    /**
     * Enum settings are stored under string keys. The array of constants lets the delegate map a
     * stored string back to one of them.
     */
    override var loggingLevel by EnumDelegator(stringPreferenceKey("logging_level"), LoggingLevel.OFF, LoggingLevel.values())
    /**
     * The widths default to null, so an unset width stays distinct from any stored number. The
     * window position and size values below follow the same rule.
     */
    override var calendarFolderViewWidth by DefaultDelegator(floatPreferenceKey("calendar_folder_width"), null)
    override var contactsFolderViewWidth by DefaultDelegator(floatPreferenceKey("contacts_folder_width"), null)
    override var mailFolderViewWidth by DefaultDelegator(floatPreferenceKey("mail_folder_width"), null)
    override var emailPanePositionPercentage by DefaultDelegator(floatPreferenceKey("email_pane_position_percentage"), 0.3f)
    override var showOnBoarding by DefaultDelegator(booleanPreferenceKey("show_on_boarding"), true)
    override var isNeedMigrationCalendar by DefaultDelegator(booleanPreferenceKey("need_migration_calendar"), false)
    override var isAiLanguageUserChanged by DefaultDelegator(booleanPreferenceKey("ai_language_user_changed"), false)
    override var aiLanguage by EnumDelegator(stringPreferenceKey("ai_language"), AiLanguage.AUTO, AiLanguage.values())
    override var showSearchReform by DefaultDelegator(booleanPreferenceKey("show_search_reform"), true)
    /**
     * The key differs from the property name. Keep "use_ai_reply" as spelled so settings that were
     * already saved still load.
     */
    override var showAiReply by DefaultDelegator(booleanPreferenceKey("use_ai_reply"), true)
    /**
     * This is protected and not an override, so only this class and its subclasses can read or
     * write it.
     */
    protected var useAiExtraction by DefaultDelegator(booleanPreferenceKey("use_ai_extraction"), null)
    override var checkUpdateEnable by EnumDelegator(stringPreferenceKey("check_update_enable"), CheckUpdateEnable.Enable, CheckUpdateEnable.values())
    override var checkUpdateRange by SerializerDelegator(stringPreferenceKey("check_update_range"),
        CheckUpdateRange(), CheckUpdateRange.serializer())
    override var checkUpdateOption by EnumDelegator(stringPreferenceKey("check_update_option"), CheckUpdateOption.General, CheckUpdateOption.values())
    override var lastAppCheckUpdateTime by DefaultDelegator(longPreferenceKey("last_app_check_update_time"), 0L)
    override var skipUpdateAppVersion by DefaultDelegator(stringPreferenceKey("skip_update_app_version"), "")
    /**
     * A null default gives three states: never set, enabled and disabled.
     */
    override var useAi by DefaultDelegator(booleanPreferenceKey("use_ai"), null)
    override var isNeedMigrationSignature by DefaultDelegator(booleanPreferenceKey("need_migration_signature"), false)
    override var windowPlacement by DefaultDelegator(intPreferenceKey("window_placement"), 0)
    override var windowPositionX by DefaultDelegator(floatPreferenceKey("window_position_x"), null)
    override var windowPositionY by DefaultDelegator(floatPreferenceKey("window_position_y"), null)
    override var windowSizeWidth by DefaultDelegator(floatPreferenceKey("window_size_width"), null)
    override var windowSizeHeight by DefaultDelegator(floatPreferenceKey("window_size_height"), null)
    override var isEnableReactionWhenDoubleTap by DefaultDelegator(booleanPreferenceKey("enable_reaction_when_double_tap"), true)
    /**
     * This key's spelling also differs from the property name, and it must stay as written to keep
     * reading stored values.
     */
    override var isMarkAsReadWhenOpen by DefaultDelegator(booleanPreferenceKey("is_read_as_read_when_open"), true)
    override var autoAdvanced by EnumDelegator(stringPreferenceKey("auto_advanced"), ListAutoAdvanced.ListView, ListAutoAdvanced.values())
    override var showOriginalMessage by DefaultDelegator(booleanPreferenceKey("show_original_message"), false)
    override var mailListDisplayDensity by EnumDelegator(stringPreferenceKey("mail_list_display_density"), MailListDisplayDensity.Auto, MailListDisplayDensity.values())
    override var activeNotificationSet by DefaultDelegator(stringSetPreferenceKey("active_notification_set"), emptySet())
    override var defaultDelaySendingTime by DefaultDelegator(longPreferenceKey("default_delay_sending_time"), 60L)
    override var useDelayEmailSending by DefaultDelegator(booleanPreferenceKey("use_delay_sending"), true)
}
