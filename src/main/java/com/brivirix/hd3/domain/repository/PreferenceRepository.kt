/*
 * Declares one contract through which the app reads and writes user settings and session state.
 * Most entries are read-write properties: a caller assigns a value and reads it back later. A few
 * are read-only to callers, and two of those, readingPanePosition and latestChatRoomInfo, have
 * their own functions that change them. Callers can follow scaleUi through scaleUiFlow and AI
 * extraction settings through showExtractionObserver. Other functions keep per-sender lists, sync
 * bookkeeping, reaction order and chat room state, and the suspend ones must be called from a
 * coroutine.
 */
package com.brivirix.hd3.domain.repository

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
import com.brivirix.hd3.domain.restriction.AppConfigId
import com.brivirix.hd3.domain.status.ui.CreateFolderType
import com.brivirix.hd3.domain.status.ui.ReplyHeader
import com.rework.foundation.model.customercontact.CustomerContactCategoryOrder

import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Nullable types such as the Float? view and window sizes let a getter report that nothing is set,
 * and callers must handle that null. Non-null properties always return a value.
 */
interface PreferenceRepository {

    var suppressMoveToApplicationsDialog: Boolean
    var useRfc822SizeMigration: Boolean
    var useDisplayToMigration: Boolean
    var mailListViewWidth: Float?
    var quickAgentViewWidth: Float?
    var dashboardFilters: String
    var showExtractionUI: Boolean
    var useThreadViewInDashboard: Boolean
    var chatEnabled: Boolean
    var useWebChat: Boolean
    /**
     * A whole list is assigned at once, so adding one feature means reading the list, extending it
     * and assigning the result.
     */
    var aiDialogOptions: List<AiFeature>
    var useAiSummary: Boolean
    var useAiInfo: Boolean?                     // AI 정보 추출
    var appConfigId: AppConfigId
    var favoriteExpanded: Boolean
    var accountsCollapsed: String
    var knownFolderExpandIds: String
    var folderFavoriteOrders: FavoriteOrders
    var loggingLevel: LoggingLevel
    var forceAiSummaryAndOrganize: Boolean      // Primary 메일함에서 cloud 서버의 Summary와 Organize 서비스 사용
    var showAiDashboard: Boolean                // Dashboard 메일함 보여주기
    var emailStartPage: EmailStartPage
    var contactsFolderViewWidth: Float?
    var mailFolderViewWidth: Float?
    var calendarFolderViewWidth: Float?
    var emailPanePositionPercentage: Float
    var contactPanePositionPercentage: Float
    var showOnBoarding: Boolean
    var isNeedMigrationCalendar: Boolean
    var isNeedMigrationPersonlContacts: Boolean
    var isAiLanguageUserChanged: Boolean
    var aiLanguage: AiLanguage
    var showSearchReform: Boolean
    var showAiReply: Boolean
    var checkUpdateEnable: CheckUpdateEnable
    var checkUpdateRange: CheckUpdateRange
    var checkUpdateOption: CheckUpdateOption
    var lastAppCheckUpdateTime: Long
    /**
     * Non-null here, while ignoreUpgradeVersion further down is String? and can be unset.
     */
    var skipUpdateAppVersion: String
    var isEnableReactionWhenDoubleTap: Boolean
    /**
     * Boolean? has three states: true, false and null for no choice made. A caller that wants null
     * to behave like either value has to say so explicitly, as with useAiInfo.
     */
    var useAi: Boolean?
    var isNeedMigrationSignature: Boolean
    var windowPlacement: Int
    var windowPositionX: Float?
    var windowPositionY: Float?
    var windowSizeWidth: Float?
    var windowSizeHeight: Float?
    var calendarEditWindowSizeWidth: Float?
    var calendarEditWindowSizeHeight: Float?
    var isMarkAsReadWhenOpen: Boolean
    var autoAdvanced: ListAutoAdvanced
    var isUnknownAlwaysShowExternalResources: Boolean
    var showOriginalMessage: Boolean
    var mailListDisplayDensity: MailListDisplayDensity

    // region 3rd Cloud Storage
    var directCloudStorageFolderList: List<DirectCloudPickerFolder>
    var gigapodStorageFolderList: List<GigapodPickerFolder>
    var gigapodLogin: GigapodLoginParameters?
    var directCloudLoginId: String?
    var directCloudLogin: LoginRequest?
    var directToken: DirectCloudToken?
    var directLinkShareOptions: AttachmentLinkShareOptions?
    var gigapodLinkShareOptions: AttachmentLinkShareOptions?
    /** Where the DirectCloud and Gigapod clients send their requests (their services' own hosts when unset). */
    var directCloudUrl: String?
    var gigapodUrl: String?
    // endregion

    // region Office Note
    var officeNoteLogin: OfficeNoteLogin?
    var officeNoteToken: OfficeNoteToken?
    var officeNoteShareOptions: OfficeNoteShareOptions?
    var officeNoteTabIndex: Int
    var folderPickerTabIndex: Int
    // endregion

    // region formatOption
    var dateFormatOption: Int
    var timeFormatOption: Int
    // endregion

    var confirmationBeforeSending: Boolean

    var userDownloadPath: String?

    var activeNotificationSet: Set<String>

    /**
     * Read-only here, and the interface offers no setter. The same goes for useDelayEmailSending,
     * searchOptionFilter and deviceUID.
     */
    val defaultDelaySendingTime: Long
    val useDelayEmailSending: Boolean

    var composeReplyOption: ComposeBodyOption
    var composeForwardOption: ComposeBodyOption
    var composeReplyHeaderOption: ReplyHeader
    var editorFontFamily: String
    var editorFontSizeString: String
    var editorFontColorReFwd: Int
    var editorFontColorNew: Int
    var separatorOption: ComposeSeparatorOption
    var isAutoMarkAsReadWhenReplyingOrForwarding: Boolean
    var isNotificationSendMailNotify: Boolean
    var isMarkAsReadWhenDeleted: Boolean
    var locale: String
    var isKnownAlwaysShowExternalResources: Boolean
    var organizeByThread: Boolean
    var threadViewFilter: Int

    /**
     * Read-only to callers. Change it through the suspend changeReadingPanePosition, which must
     * run inside a coroutine.
     */
    val readingPanePosition: ReadingPane
    var mailListSelectionBehavior: MailListSelectionBehavior
    val searchOptionFilter: Int

    var contactListOrder: ContactListSort
    var customerContactCategoryOrder: CustomerContactCategoryOrder

    /**
     * A StateFlow always holds a current value, so a new collector gets it at once and then each
     * later distinct value. Repeated equal values are not emitted again.
     */
    val scaleUiFlow: StateFlow<Float>
    var scaleUi: Float

    var useImapIdleLab: Boolean
    val deviceUID: String

    // NFAL
    var workspaceProvision: NFALWorkspaceProvision?
    var organizationSyncKey: String?
    var nfalToken: NFALToken?
    var isShowChatFavorites: Boolean

    // chat
    var workspaceRole: WorkspaceRole?
    var userPhotoUrl: String?
    var userDisplayName: String?
    var workspaceName: String?
    var primaryEmail: String?
    var otpExpired: NFALOTPExpiresIn?
    var currentDeviceActivate: DeviceActivateStatus
    var workspaceStatus: WorkspaceActivate

    // S/MIME
    var securePwd: ByteArray
    var enhancedSecurePwd: ByteArray

    // startup url
    var defaultNfalUrl: String?
    var hideBottomNavigationOnScroll: Boolean
    var ignoreUpgradeVersion: String?
    var showWelcomeScreen: Boolean
    var customRendaVanServerApiUrl: String?

    // state of first acc and first calendar folder
    var defaultEmailAccountId: Long
    var defaultCalendarFolderType: CreateFolderType
    var defaultCalendarFolderId: Long
    var calendarLastUsedId: Long
    var currentEnterAccountId: Long
    var currentEnterFolderId: Long
    var searchContactStorage: Int
    var findingDirectoriesOption: Int
    /**
     * Returns a String, while setSearchResultOrder takes a List<SearchResultOrder>. Code that
     * reads the order gets text back, not the list it wrote.
     */
    fun getSearchResultOrder(): String
    var isDetectAttachmentWordWhenSendMail: Boolean
    /**
     * Accepts null as well as a provision. It sits beside the workspaceProvision property, which
     * can also be assigned directly.
     */
    fun updateWorkspaceProvision(provision: NFALWorkspaceProvision?)
    fun setSearchResultOrder(orders: List<SearchResultOrder>)
    var latestCustomerContactTab: CustomerContactListMode
    var isShowSendConfirmation: Boolean
    var contactPickerTabIndex: Int

    // ai
    val showExtractionObserver: SharedFlow<AiExtractionConfig>

    // AI: Favorites Emoji
    var favoriteEmojis: Emojis

    // region calendar
    var firstDayOfWeek: FirstDayOfWeek
    var hideDeclinedMeeting: Boolean
    var hideCanceledMeeting: Boolean
    var showWeekNumber: Boolean
    var firstWeekNumber: FirstWeekNumber
    var eventDuration: EventDuration
    var reminderTime: ReminderTime
    var reminderTimeForAllDay: ReminderTimeForAllDay
    var calendarMapService: MapService
    var calendarScreenType: CalendarScreenType
    var workHours: List<WorkHour>
    var companyLogoUpdateTime: Long
    // endregion

    // region chat
    val latestChatRoomInfo: ChatRoomMeta?
    val sMIMEModule: SMIMEModule

    /**
     * Together with clearWorkspaceStatus and clearLatestChatRoomInfo, this takes no arguments and
     * returns nothing. Callers learn the result only by reading the related properties afterwards.
     */
    fun clearCurrentDeviceActivate()

    fun clearWorkspaceStatus()
    fun clearLatestChatRoomInfo()
    // endregion

    fun updateSyncableVirtualFolder(mailboxKind: Int, accountId: Long, mailboxType: Int, syncable: Boolean)

    /**
     * Takes Long IDs, the same type as the accountId passed to updateSyncableVirtualFolder.
     */
    fun cleanUpSyncableVirtualFolder(currentIds: List<Long>)

    fun updateLatestSyncRoom()

    /**
     * Neither this nor updateLatestSyncRoom takes arguments, so both work only on state kept
     * behind the interface.
     */
    fun canSyncRoomScheduled(): Boolean

    suspend fun changeReadingPanePosition(position: ReadingPane)

    /**
     * Accepts null, so a caller can pass a missing sender address straight through.
     * addDisplayImagesFromSender only accepts a non-null address.
     */
    fun isDisplayImagesFromSender(email: String?): Boolean

    fun addDisplayImagesFromSender(email: String)

    /**
     * Takes no address, so it cannot target a single sender the way addDisplayImagesFromSender
     * does.
     */
    fun clearImageFromSender()

    fun isActualSizeFromSender(email: String?): Boolean

    /**
     * Like the two checks above, this is per sender and accepts a null address.
     * isAlwaysSanitizeContents takes no sender at all.
     */
    fun isSanitizeHtmlFromSender(email: String?): Boolean

    fun isAlwaysSanitizeContents(): Boolean

    fun getSMIMELoadRemoteImage(): Int

    /**
     * Takes a whole Account rather than an ID, unlike the Long account IDs used elsewhere in this
     * interface.
     */
    fun updateLastSentFromAccount(account: Account)

    /**
     * Accepts null. Read the stored value back through latestChatRoomInfo, and reset it with
     * clearLatestChatRoomInfo.
     */
    fun setLatestChatRoomInfo(latestRooms: ChatRoomMeta?)

    fun findReactionItemsWithOrder(): List<ChatReactionInput>
    /**
     * Takes the complete list, and findReactionItemsWithOrder returns a list of the same type, so
     * callers replace all items at once rather than one by one.
     */
    fun updateReactionItemsWithOrder(reactions: List<ChatReactionInput>)

    /**
     * Not a suspend function, so it can be called outside a coroutine. The three updates below do
     * suspend.
     */
    fun getAiExtractionConfig(): AiExtractionConfig

    /**
     * Suspends and must be called from a coroutine. The same applies to updateUseAiInfo and
     * updateAiExtractionTracking.
     */
    suspend fun updateUseAiExtraction(value: Boolean)

    suspend fun updateUseAiInfo(value: Boolean)

    suspend fun updateAiExtractionTracking(value: Boolean)

    /**
     * Suspends, so it must be called from a coroutine. When entireData is false, the call asks for
     * a narrower clear.
     */
    suspend fun clearData(entireData: Boolean)
    /**
     * Takes a single Emoji, while favoriteEmojis is assigned as a whole Emojis value.
     */
    fun addRecentEmoji(emoji: Emoji)
}
