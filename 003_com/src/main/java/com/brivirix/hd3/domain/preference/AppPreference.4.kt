package com.brivirix.hd3.domain.preference

import com.brivirix.hd3.domain.model.ComposeBodyOption
import com.brivirix.hd3.domain.model.ComposeSeparatorOption
import com.brivirix.hd3.domain.model.DeviceActivateStatus
import com.brivirix.hd3.domain.model.MailListSelectionBehavior
import com.brivirix.hd3.domain.model.ReadingPane
import com.brivirix.hd3.domain.model.contact.ContactListSort
import com.brivirix.hd3.domain.model.contact.CustomerContactListMode
import com.brivirix.hd3.domain.model.workspace.WorkspaceActivate
import com.brivirix.hd3.domain.preference.delegate.DefaultDelegator
import com.brivirix.hd3.domain.preference.delegate.EnumDelegator
import com.brivirix.hd3.domain.repository.PreferenceRepository
import com.brivirix.hd3.domain.status.ui.CreateFolderType
import com.brivirix.hd3.domain.status.ui.ReplyHeader
import com.rework.foundation.model.customercontact.CustomerContactCategoryOrder

// Overridden preference accessors from composeReplyOption through folderPickerTabIndex,
// each reading and writing its value through a DefaultDelegator or EnumDelegator.
abstract class AppPreference : VersionedPrefs(), PreferenceRepository {
    override var composeReplyOption: ComposeBodyOption by EnumDelegator(prefs, Prefs.COMPOSE_REPLY_OPTION, ComposeBodyOption.COMPOSE_REPLY_ABOVE)
    override var composeForwardOption: ComposeBodyOption by EnumDelegator(prefs, Prefs.COMPOSE_FORWARD_OPTION, ComposeBodyOption.COMPOSE_FORWARD_BELOW)
    override var composeReplyHeaderOption: ReplyHeader by EnumDelegator(prefs, Prefs.COMPOSE_REPLYHEADER_OPTION, ReplyHeader.REPLY_HEADER_NORMAL)
    override var editorFontFamily: String by DefaultDelegator(prefs, Prefs.EDITOR_FONT_FAMILY, "sans-serif")
    override var editorFontSizeString: String by DefaultDelegator(prefs, Prefs.EDITOR_FONT_SIZE_STRING, "medium")
    /**
     * 0xFF000000 is above Int.MAX_VALUE, so the literal is a Long. toInt() keeps the low 32 bits
     * and gives -16777216, the packed ARGB value for full alpha with zero red, green and blue.
     */
    override var editorFontColorReFwd: Int by DefaultDelegator(prefs, Prefs.EDITOR_FONT_COLOR_REFWD, 0xFF000000.toInt())
    /**
     * This uses the same opaque-black default as replies and forwards, so both start with one
     * color until either is changed.
     */
    override var editorFontColorNew: Int by DefaultDelegator(prefs, Prefs.EDITOR_FONT_COLOR_NEW, 0xFF000000.toInt())
    override var separatorOption: ComposeSeparatorOption by EnumDelegator(prefs, Prefs.COMPOSE_SEPARATOR_OPTION, ComposeSeparatorOption.COMPOSE_SEPARATOR_NONE)
    override var isDetectAttachmentWordWhenSendMail: Boolean by DefaultDelegator(prefs, Prefs.IS_DETECT_ATTACHMENT_WORD_WHEN_SEND_MAIL, true)
    override var isShowSendConfirmation: Boolean by DefaultDelegator(prefs, Prefs.IS_SHOW_SEND_CONFIRMATION, false)
    /**
     * Tab indexes default to 0, the first position. Nothing here bounds a stored index, so readers
     * must cope with one past the current tab count.
     */
    override var contactPickerTabIndex: Int by DefaultDelegator(prefs, Prefs.CONTACT_PICKER_TAB_INDEX, 0)
    override var latestCustomerContactTab: CustomerContactListMode by EnumDelegator(prefs, Prefs.LATEST_CUSTOMER_CONTACT_TAB, CustomerContactListMode.COMPANY)
    override var isAutoMarkAsReadWhenReplyingOrForwarding: Boolean by DefaultDelegator(prefs, Prefs.IS_AUTO_MARK_AS_READ_WHEN_REPLYING_OR_FORWARDING, false)
    override var isNotificationSendMailNotify: Boolean by DefaultDelegator(prefs, Prefs.IS_NOTIFICATION_SEND_MAIL_NOTIFY, true)
    override var searchOptionFilter: Int by DefaultDelegator(prefs, Prefs.SEARCH_OPTION_FILTER, 10)
    override var isMarkAsReadWhenDeleted: Boolean by DefaultDelegator(prefs, Prefs.IS_MARK_AS_READ_WHEN_DELETED, false)
    override var threadViewFilter: Int by DefaultDelegator(prefs, Prefs.THREAD_VIEW_FILTER, 0)
    override var customerContactCategoryOrder: CustomerContactCategoryOrder by EnumDelegator(prefs, Prefs.CUSTOMER_CONTACT_CATEGORY_ORDER, CustomerContactCategoryOrder.ALL)
    override var contactListOrder: ContactListSort by EnumDelegator(prefs, Prefs.CONTACT_LIST_ORDER, ContactListSort.FIRST_FIRST)
    override var isKnownAlwaysShowExternalResources: Boolean by DefaultDelegator(prefs, Prefs.IS_KNOWN_ALWAYS_SHOW_EXTERNAL_RESOURCES, false)
    override var isUnknownAlwaysShowExternalResources: Boolean by DefaultDelegator(prefs, Prefs.IS_UNKNOWN_ALWAYS_SHOW_EXTERNAL_RESOURCES, false)
    override var locale: String by DefaultDelegator(prefs, Prefs.LOCALE, "en")
    override var scaleUi: Float by DefaultDelegator(prefs, Prefs.SCALE_UI, 1F)
    /**
     * This id and the ids below all default to -1L, so one sentinel comparison tells an unset id
     * apart from a stored one.
     */
    override var defaultEmailAccountId: Long by DefaultDelegator(prefs, Prefs.DEFAULT_EMAIL_ACCOUNT_ID, -1L)
    override var defaultCalendarFolderType: CreateFolderType by EnumDelegator(prefs, Prefs.DEFAULT_CALENDAR_FOLDER_TYPE, CreateFolderType.NONE)
    override var defaultCalendarFolderId: Long by DefaultDelegator(prefs, Prefs.DEFAULT_CALENDAR_FOLDER_ID, -1L)
    override var calendarLastUsedId: Long by DefaultDelegator(prefs, Prefs.CALENDAR_LAST_USED_ID, -1L)
    override var currentEnterAccountId: Long by DefaultDelegator(prefs, Prefs.CURRENT_ENTERED_ACCOUNT_ID, -1L)
    override var currentEnterFolderId: Long by DefaultDelegator(prefs, Prefs.CURRENT_ENTERED_FOLDER_ID, -1L)
    override var currentDeviceActivate: DeviceActivateStatus by EnumDelegator(prefs, Prefs.CURRENT_DEVICE_ACTIONVATE, DeviceActivateStatus.ENABLE)
    override var workspaceStatus: WorkspaceActivate by EnumDelegator(prefs, Prefs.WORKSPACE_STATUS, WorkspaceActivate.INACTIVE)
    override var hideBottomNavigationOnScroll: Boolean by DefaultDelegator(prefs, Prefs.HIDE_BOTTOM_NAVIGATION_ON_SCROLL, false)
    override var showWelcomeScreen: Boolean by DefaultDelegator(prefs, Prefs.SHOW_WELCOME_SCREEN, true)
    override var organizeByThread: Boolean by DefaultDelegator(prefs, Prefs.ORGANIZE_BY_THREAD, false)
    /**
     * The explicit type argument keeps the delegate typed as String?. A bare null default carries
     * no value type to infer from.
     */
    override var directCloudLoginId: String? by DefaultDelegator<String?>(prefs, Prefs.DIRECT_CLOUD_LOGIN_ID, null)
    // The repository only exposes a getter; the setter is declared here.
    override var readingPanePosition: ReadingPane by EnumDelegator(prefs, Prefs.READING_PANE_POSITION, ReadingPane.RIGHT)
    override var mailListSelectionBehavior: MailListSelectionBehavior by EnumDelegator(prefs, Prefs.MAIL_LIST_SELECTION_BEHAVIOR, MailListSelectionBehavior.STAY)
    /**
     * This has a null default and is typed explicitly for the same reason as directCloudLoginId.
     */
    override var userDownloadPath: String? by DefaultDelegator<String?>(prefs, Prefs.USER_DOWNLOAD_PATH, null)
    override var officeNoteTabIndex: Int by DefaultDelegator(prefs, Prefs.OFFICE_NOTE_TAB_INDEX, 0)
    override var folderPickerTabIndex: Int by DefaultDelegator(prefs, Prefs.FOLDER_PICKER_TAB_INDEX, 0)
}
