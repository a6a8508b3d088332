/*
 * Gives the domain layer one place to get its shared repositories and managers, and to build
 * objects that need arguments such as an account, credential, protocol, pane or callback. Shared
 * collaborators are read-only properties. Builders are functions, several of them overloaded,
 * whose arguments the implementation receives. Only the two createMimeMessage overloads have
 * bodies, and both build their result from complianceManager and fileManager of the same factory.
 * The interface holds no state of its own. onStartApp is the only suspend member, so it must be
 * called from a coroutine.
 */
package com.brivirix.hd3.domain

import android.content.Context

import com.brivirix.hd3.domain.bridge.CustomerContactManagerBridge
import com.brivirix.hd3.domain.certificatge.CertificateLifeTime
import com.brivirix.hd3.domain.chat.ChatAppManager
import com.brivirix.hd3.domain.engine.IEngineFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.LDAPServerConfigEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.exception.MessagingException
import com.brivirix.hd3.domain.manager.AiIntelligenceController
import com.brivirix.hd3.domain.manager.AnalyticsManager
import com.brivirix.hd3.domain.manager.AppAlarmManager
import com.brivirix.hd3.domain.manager.AppBackupManager
import com.brivirix.hd3.domain.manager.AppChangeNotifier
import com.brivirix.hd3.domain.manager.AppDeviceIdManager
import com.brivirix.hd3.domain.manager.AppNotificationManager
import com.brivirix.hd3.domain.manager.AppStateManager
import com.brivirix.hd3.domain.manager.AppUpdateChecker
import com.brivirix.hd3.domain.manager.AttachmentDownloadManager
import com.brivirix.hd3.domain.manager.AttachmentDownloadStore
import com.brivirix.hd3.domain.manager.AuthenticationManager
import com.brivirix.hd3.domain.manager.AutoDetectManager
import com.brivirix.hd3.domain.manager.AvatarManager
import com.brivirix.hd3.domain.manager.BitmapManager
import com.brivirix.hd3.domain.manager.CalendarAlertManager
import com.brivirix.hd3.domain.manager.CloudStorageUploaderManager
import com.brivirix.hd3.domain.manager.ColorTableManager
import com.brivirix.hd3.domain.manager.ComplianceDownloader
import com.brivirix.hd3.domain.manager.ComplianceManager
import com.brivirix.hd3.domain.manager.ConnectionStateMonitor
import com.brivirix.hd3.domain.manager.ContactNameSplitter
import com.brivirix.hd3.domain.manager.CrashReportManager
import com.brivirix.hd3.domain.manager.DNSManager
import com.brivirix.hd3.domain.manager.DatabaseManager
import com.brivirix.hd3.domain.manager.DateTimeController
import com.brivirix.hd3.domain.manager.DelaySendMailManager
import com.brivirix.hd3.domain.manager.DelayUpSyncManager
import com.brivirix.hd3.domain.manager.DetectType
import com.brivirix.hd3.domain.manager.DirectCloudManager
import com.brivirix.hd3.domain.manager.EWSManager
import com.brivirix.hd3.domain.manager.EmailUndoManager
import com.brivirix.hd3.domain.manager.EmlManager
import com.brivirix.hd3.domain.manager.EnvironmentManager
import com.brivirix.hd3.domain.manager.FcmManager
import com.brivirix.hd3.domain.manager.FileManager
import com.brivirix.hd3.domain.manager.FocusedInboxManager
import com.brivirix.hd3.domain.manager.GSuiteManager
import com.brivirix.hd3.domain.manager.GigapodManager
import com.brivirix.hd3.domain.manager.GmailSignatureSyncManager
import com.brivirix.hd3.domain.manager.GraphManager
import com.brivirix.hd3.domain.manager.ICRLDownloader
import com.brivirix.hd3.domain.manager.ICalendarManager
import com.brivirix.hd3.domain.manager.ICalendarMeetingManager
import com.brivirix.hd3.domain.manager.IConversationIdGenerator
import com.brivirix.hd3.domain.manager.IExternalImageAlwaysChecker
import com.brivirix.hd3.domain.manager.IFullMessageUpdater
import com.brivirix.hd3.domain.manager.IMAPManager
import com.brivirix.hd3.domain.manager.IRMManager
import com.brivirix.hd3.domain.manager.IThreadTopicGenerator
import com.brivirix.hd3.domain.manager.JobWorkerManager
import com.brivirix.hd3.domain.manager.LDAPManager
import com.brivirix.hd3.domain.manager.LegacyCertKeyManager
import com.brivirix.hd3.domain.manager.LicenseManager
import com.brivirix.hd3.domain.manager.LinkPreviewManager
import com.brivirix.hd3.domain.manager.MentionManager
import com.brivirix.hd3.domain.manager.NFALManager
import com.brivirix.hd3.domain.manager.NetworkManager
import com.brivirix.hd3.domain.manager.OnlineMeetingManager
import com.brivirix.hd3.domain.manager.OnlineSearchMessageManager
import com.brivirix.hd3.domain.manager.OrganizationChartController
import com.brivirix.hd3.domain.manager.PIMManager
import com.brivirix.hd3.domain.manager.PermissionManager
import com.brivirix.hd3.domain.manager.PhoneNumberManager
import com.brivirix.hd3.domain.manager.PhotoManager
import com.brivirix.hd3.domain.manager.PolicyManager
import com.brivirix.hd3.domain.manager.RecurrenceManager
import com.brivirix.hd3.domain.manager.ResourceManager
import com.brivirix.hd3.domain.manager.SMIMEManager
import com.brivirix.hd3.domain.manager.SSLPinningManager
import com.brivirix.hd3.domain.manager.SearchContactConfiguration
import com.brivirix.hd3.domain.manager.SearchContactsManager
import com.brivirix.hd3.domain.manager.SecurityPolicyManager
import com.brivirix.hd3.domain.manager.SignatureSyncManager
import com.brivirix.hd3.domain.manager.StringManager
import com.brivirix.hd3.domain.manager.SyncCommandManager
import com.brivirix.hd3.domain.manager.SyncEngineEntryPointFactory
import com.brivirix.hd3.domain.manager.SyncServiceManager
import com.brivirix.hd3.domain.manager.UserAgentManager
import com.brivirix.hd3.domain.manager.VCalendarManager
import com.brivirix.hd3.domain.manager.VCardParserManager
import com.brivirix.hd3.domain.manager.VendorPolicyManager
import com.brivirix.hd3.domain.meeting.MeetingResponseParser
import com.brivirix.hd3.domain.model.AppPane
import com.brivirix.hd3.domain.model.LoadHtmlBodyContent
import com.brivirix.hd3.domain.model.cloudstorage.CloudStorageType
import com.brivirix.hd3.domain.model.cloudstorage.pickerinterface.CloudStoragePickerAPI
import com.brivirix.hd3.domain.model.fulllupdater.UpdaterConfigure
import com.brivirix.hd3.domain.notification.NotificationStore
import com.brivirix.hd3.domain.notification.repository.EmailNotificationRepository
import com.brivirix.hd3.domain.platform.IRfc822Output
import com.brivirix.hd3.domain.platform.Store
import com.brivirix.hd3.domain.preference.ChatPreference
import com.brivirix.hd3.domain.repository.AccountRepository
import com.brivirix.hd3.domain.repository.AppItemRepository
import com.brivirix.hd3.domain.repository.AttachmentRepository
import com.brivirix.hd3.domain.repository.CalendarAlarmManager
import com.brivirix.hd3.domain.repository.CalendarAlertPreferenceRepository
import com.brivirix.hd3.domain.repository.CalendarProviderHelper
import com.brivirix.hd3.domain.repository.CalendarRepository
import com.brivirix.hd3.domain.repository.CategoryRepository
import com.brivirix.hd3.domain.repository.CertificateKeyRepository
import com.brivirix.hd3.domain.repository.CertificateRepository
import com.brivirix.hd3.domain.repository.ChatAppRepository
import com.brivirix.hd3.domain.repository.ChatLinkPreviewRepository
import com.brivirix.hd3.domain.repository.ChatMemberRepository
import com.brivirix.hd3.domain.repository.ClassificationRepository
import com.brivirix.hd3.domain.repository.CompanyLogoRepository
import com.brivirix.hd3.domain.repository.ComplianceRepository
import com.brivirix.hd3.domain.repository.ContactProviderHelper
import com.brivirix.hd3.domain.repository.ContactsRepository
import com.brivirix.hd3.domain.repository.ConversationRepository
import com.brivirix.hd3.domain.repository.CustomerContactCategoryRepository
import com.brivirix.hd3.domain.repository.CustomerContactCountRepository
import com.brivirix.hd3.domain.repository.DraftPublicCertRepository
import com.brivirix.hd3.domain.repository.EWSRepository
import com.brivirix.hd3.domain.repository.EasCommandRepository
import com.brivirix.hd3.domain.repository.EasRecipientRepository
import com.brivirix.hd3.domain.repository.EditorRepository
import com.brivirix.hd3.domain.repository.FolderRepository
import com.brivirix.hd3.domain.repository.GraphMetaRepository
import com.brivirix.hd3.domain.repository.HostAuthRepository
import com.brivirix.hd3.domain.repository.InitSyncRepository
import com.brivirix.hd3.domain.repository.LDAPRepository
import com.brivirix.hd3.domain.repository.LogReportRepository
import com.brivirix.hd3.domain.repository.MailboxRepository
import com.brivirix.hd3.domain.repository.MessageMoveRepository
import com.brivirix.hd3.domain.repository.MessageRepository
import com.brivirix.hd3.domain.repository.MessageStateChangeRepository
import com.brivirix.hd3.domain.repository.NotesRepository
import com.brivirix.hd3.domain.repository.OnlineMeetingRepository
import com.brivirix.hd3.domain.repository.OnlineSearchCalendarRepository
import com.brivirix.hd3.domain.repository.OrganizationRepository
import com.brivirix.hd3.domain.repository.PIMMoveRepository
import com.brivirix.hd3.domain.repository.PeakScheduleRepository
import com.brivirix.hd3.domain.repository.PolicyRepository
import com.brivirix.hd3.domain.repository.PreferenceRepository
import com.brivirix.hd3.domain.repository.RecentOutgoingContactsRepository
import com.brivirix.hd3.domain.repository.RuleRepository
import com.brivirix.hd3.domain.repository.SMIMERepository
import com.brivirix.hd3.domain.repository.ScheduleSendRepository
import com.brivirix.hd3.domain.repository.SearchRecentSuggestionRepository
import com.brivirix.hd3.domain.repository.SendOrSaveMailRepository
import com.brivirix.hd3.domain.repository.SignatureRepository
import com.brivirix.hd3.domain.repository.SuggestRepository
import com.brivirix.hd3.domain.repository.SyncStateRepository
import com.brivirix.hd3.domain.repository.TasksRepository
import com.brivirix.hd3.domain.repository.WindowStateRepository
import com.brivirix.hd3.domain.repository.WipeDataRepository
import com.brivirix.hd3.domain.repository.WorkspaceRepository
import com.brivirix.hd3.domain.restriction.AppConfig
import com.brivirix.hd3.domain.restriction.AppConfigChangeManager
import com.brivirix.hd3.domain.restriction.AppConfigManager
import com.brivirix.hd3.domain.restriction.AppRestrictionManager
import com.brivirix.hd3.domain.service.IEngineService
import com.brivirix.hd3.domain.utils.mime.MimeMessage
import com.brivirix.nfm.NFMCypher
import com.brivirix.nfm.NFMVendor
import com.rework.foundation.model.calcarddav.DavCredential
import com.rework.foundation.service.calcarddav.manager.DavResourceManager
import com.rework.foundation.service.officenote.OfficeNoteManager

import java.io.InputStream

/**
 * Each member without a body must be supplied by an implementation. A val here may be backed by a
 * stored field or by a getter that computes a value on every read, so the interface alone does not
 * promise that two reads return the same instance.
 */
interface DomainFactory {
    /**
     * This is a read-only flag with no setter in the interface, so any change to its value comes
     * from the implementation.
     */
    val isUseNFAL: Boolean

    val editorRepository: EditorRepository

    val graphMetaRepository: GraphMetaRepository

    val notesRepository: NotesRepository

    val tasksRepository: TasksRepository

    val bitmapManager: BitmapManager

    val recurrenceManager: RecurrenceManager

    val emlManager: EmlManager

    val dnsManager: DNSManager

    val accountRepository: AccountRepository

    val syncCommandManager: SyncCommandManager

    val hostAuthRepository: HostAuthRepository

    val conversationRepository: ConversationRepository

    val onlineSearchMessageManager: OnlineSearchMessageManager

    val folderRepository: FolderRepository

    val messageRepository: MessageRepository

    val mailboxRepository: MailboxRepository

    val scheduleSendRepository: ScheduleSendRepository

    /**
     * Both default createMimeMessage bodies read this property on every call, so it must return a
     * usable manager before any MimeMessage is created through this factory.
     */
    val complianceManager: ComplianceManager

    val easCommandRepository: EasCommandRepository

    val userAgentManager: UserAgentManager

    val syncServiceManager: SyncServiceManager

    val networkManager: NetworkManager

    /**
     * This is the second collaborator read by both default createMimeMessage bodies, so it has the
     * same readiness requirement as complianceManager.
     */
    val fileManager: FileManager

    val appStateManager: AppStateManager

    val crashReportManager: CrashReportManager

    val permissionManager: PermissionManager

    val appDeviceIdManager: AppDeviceIdManager

    val attachmentRepository: AttachmentRepository

    val calendarRepository: CalendarRepository

    /**
     * This member has the same CalendarRepository type as calendarRepository. Callers tell the two
     * apart only by which property they read, because the type does not distinguish them.
     */
    val onlineCalendarRepository: CalendarRepository

    /**
     * The type comes from the repository package and differs from AppAlarmManager on alarmManager,
     * so the two alarm members are not interchangeable.
     */
    val calendarAlarmManager: CalendarAlarmManager

    val calendarAlertManager: CalendarAlertManager

    val calendarProvider: CalendarProviderHelper

    val syncStateRepository: SyncStateRepository

    val contactsRepository: ContactsRepository

    val contactsProvider: ContactProviderHelper

    val policyRepository: PolicyRepository

    val wipeDataRepository: WipeDataRepository

    val complianceRepository: ComplianceRepository

    val pIMManager: PIMManager

    /**
     * The property name does not match its type, AppNotificationManager, so find it by type when
     * tracing usages.
     */
    val notificationManager: AppNotificationManager

    val chatAppManager: ChatAppManager

    val chatRepository: ChatAppRepository

    val chatPreference: ChatPreference

    val envManager: EnvironmentManager

    /**
     * The credential is the only argument, so any per-account input the returned manager needs
     * from the caller must be carried in it.
     */
    fun createDavResourceManager(davCredential: DavCredential): DavResourceManager

    /**
     * The caller picks the detection variant with a DetectType. The return type is the same
     * AutoDetectManager for every type.
     */
    fun createAutoDetectManager(type: DetectType): AutoDetectManager

    val eWSRepository: EWSRepository

    val categoryRepository: CategoryRepository

    val signatureRepository: SignatureRepository

    /**
     * The flag is passed straight to the implementation. Because the return type is non-null,
     * every call must yield a repository whichever way the flag is set.
     */
    fun getOrCreateClassificationRepository(reqCreate: Boolean): ClassificationRepository

    /**
     * createCRLDownloader takes a CertificateRepository as an argument rather than reading this
     * property, so a caller may pass this instance or a different one.
     */
    val certificateRepository: CertificateRepository

    val easRecipientRepository: EasRecipientRepository

    val certificateLifeTime: CertificateLifeTime

    val sMIMERepository: SMIMERepository

    val certificateKeyRepository: CertificateKeyRepository

    val lDAPRepository: LDAPRepository

    val messageStateChangeRepository: MessageStateChangeRepository

    val suggestRepository: SuggestRepository

    val authenticationManager: AuthenticationManager

    val lDAPManager: LDAPManager

    val photoManager: PhotoManager

    val nFALManager: NFALManager

    val licenseManager: LicenseManager

    val windowStateRepository: WindowStateRepository

    @Throws(IllegalArgumentException::class)
    fun createImapManager(account: AccountEntity, mailbox: MailboxEntity): IMAPManager

    val organizationChartController: OrganizationChartController

    val recentOutgoingContactsRepository: RecentOutgoingContactsRepository

    val appChangeNotifier: AppChangeNotifier

    /**
     * This declares MessagingException for Java interop. Kotlin callers get no compile-time
     * reminder, so a call site where failure must not escape needs its own try/catch.
     */
    @Throws(MessagingException::class)
    fun getOrCreateStore(account: AccountEntity): Store

    fun getOrCreateImapStore(account: AccountEntity): Store

    fun createMeetingResponseParserManager(): MeetingResponseParser

    /**
     * Both easVer and displayName are nullable, so the implementation must accept a missing
     * protocol version and a missing display name.
     */
    fun createRfc822Output(
        useAttachmentMimeType: Boolean,
        easVer: Double?,
        displayName: String?,
        useDraft: Boolean,
    ): IRfc822Output

    /**
     * This overload puts useDraft third and a LoadHtmlBodyContent fourth, while the other puts
     * displayName third and useDraft fourth. A call such as (true, 14.0, false, callback)
     * therefore resolves here only because of the fourth argument's type. Named arguments keep the
     * two overloads apart.
     */
    fun createRfc822Output(
        useAttachmentMimeType: Boolean,
        easVer: Double?,
        useDraft: Boolean,
        loadContentCallback: LoadHtmlBodyContent,
    ): IRfc822Output

    /**
     * The account is identified by a Long key rather than an AccountEntity. Updater settings
     * arrive in one UpdaterConfigure object.
     */
    fun createFullMessageUpdater(
        accountKey: Long,
        updaterConfigure: UpdaterConfigure,
    ): IFullMessageUpdater

    /**
     * This is the one-argument overload. The two-argument form below adds an Int target, and both
     * return the same IConversationIdGenerator type.
     */
    fun createConversationIdGenerator(accountId: Long): IConversationIdGenerator

    fun createConversationIdGenerator(
        accountId: Long,
        target: Int,
    ): IConversationIdGenerator

    fun createGenerateThreadTopic(): IThreadTopicGenerator

    /**
     * The LDAP settings are passed as a list, so the caller chooses which servers the downloader
     * sees, possibly none.
     */
    fun createCRLDownloader(
        certificateRepo: CertificateRepository,
        ldapSettings: List<LDAPServerConfigEntity>,
    ): ICRLDownloader

    val iCalendarMeetingManager: ICalendarMeetingManager

    val stringManager: StringManager

    val resourceManager: ResourceManager

    val delaySendMailManager: DelaySendMailManager

    val legacyCertKeyManager: LegacyCertKeyManager

    val draftPublicCertRepository: DraftPublicCertRepository

    val preferenceRepository: PreferenceRepository

    val phoneNumberManager: PhoneNumberManager

    val alarmManager: AppAlarmManager

    val peakScheduleRepository: PeakScheduleRepository

    val messageMoveRepository: MessageMoveRepository

    val pIMMoveRepository: PIMMoveRepository

    val sMIMEManager: SMIMEManager

    val eWSManager: EWSManager

    /**
     * Here the property name differs from its type, AppBackupManager, just as alarmManager maps to
     * AppAlarmManager.
     */
    val backupManager: AppBackupManager

    val iRMManager: IRMManager

    val vendorPolicyManager: VendorPolicyManager

    val vendor: NFMVendor

    val appItemRepository: AppItemRepository

    val jobWorkerManager: JobWorkerManager

    val policyManager: PolicyManager

    val graphManager: GraphManager

    val gSuiteManager: GSuiteManager

    val appRestrictionManager: AppRestrictionManager

    /**
     * The name says downloader while the type is ComplianceDownloader, which places it alongside
     * complianceManager and complianceRepository.
     */
    val configDownloader: ComplianceDownloader

    val onlineMeetingManager: OnlineMeetingManager

    val onlineMeetingRepository: OnlineMeetingRepository

    val workspaceRepository: WorkspaceRepository

    /**
     * These three builders all return SearchContactsManager. This overload takes no arguments, the
     * next takes a SearchContactConfiguration, and createSearchMemberManager is a separately named
     * builder, so callers choose a variant by which function they call.
     */
    fun createSearchContactsManager(): SearchContactsManager

    fun createSearchContactsManager(configuration: SearchContactConfiguration): SearchContactsManager

    fun createSearchMemberManager(): SearchContactsManager

    /**
     * The property is named for event results but typed OnlineSearchCalendarRepository.
     */
    val searchEventResultRepository: OnlineSearchCalendarRepository

    val linkPreviewManager: LinkPreviewManager

    /**
     * The property is named for link previews but typed ChatLinkPreviewRepository, which ties it
     * to the chat members rather than to linkPreviewManager's type.
     */
    val linkPreviewRepository: ChatLinkPreviewRepository

    /**
     * The type is DirectCloudManager. It is separate from gigapodManager and from the uploader
     * built by createCloudStorageUploaderManager.
     */
    val cloudStorageManager: DirectCloudManager

    val gigapodManager: GigapodManager

    fun createCloudStorageUploaderManager(): CloudStorageUploaderManager

    val sSLPinningManager: SSLPinningManager

    val avatarManager: AvatarManager

    val chatMemberRepository: ChatMemberRepository

    /**
     * The account is passed on each call, so one factory can build focused-inbox managers for
     * different accounts.
     */
    fun createFocusedInboxManager(account: AccountEntity): FocusedInboxManager

    val organizationRepository: OrganizationRepository

    val vCardParserManager: VCardParserManager

    val iCalendarManager: ICalendarManager

    val vCalendarManager: VCalendarManager

    val mentionManager: MentionManager

    val gmailSignatureSyncManager: GmailSignatureSyncManager

    val syncEngineEntryPointFactory: SyncEngineEntryPointFactory

    fun createCustomerContactManagerBridge(): CustomerContactManagerBridge

    val customerContactCategoryRepository: CustomerContactCategoryRepository

    val customerContactCountRepository: CustomerContactCountRepository

    val attachmentDownloadStore: AttachmentDownloadStore

    val securityPolicyManager: SecurityPolicyManager

    val appConfigManager: AppConfigManager

    /**
     * The AppConfig parameter is nullable, so an implementation must handle a null configuration.
     */
    fun createAppConfigChangeManager(appConfig: AppConfig?): AppConfigChangeManager

    fun createContactNameSplitter(): ContactNameSplitter

    val externalImageAlwaysChecker: IExternalImageAlwaysChecker

    val signatureSyncManager: SignatureSyncManager

    val aiIntelligenceController: AiIntelligenceController

    /**
     * The stream is handed to MimeMessage together with this factory's complianceManager and
     * fileManager. Nothing in this body closes the stream, so ownership follows whatever the
     * MimeMessage constructor does with it.
     */
    fun createMimeMessage(input: InputStream): MimeMessage {
        return MimeMessage(input, complianceManager, fileManager)
    }

    /**
     * This builds a MimeMessage from the same two collaborators but without an input stream, using
     * the two-argument constructor.
     */
    fun createMimeMessage(): MimeMessage {
        return MimeMessage(complianceManager, fileManager)
    }

    /**
     * The caller supplies the ConnectionStateMonitor.Callback when the monitor is created, so the
     * callback is fixed by the time the monitor exists.
     */
    fun createConnectionStateMonitor(callback: ConnectionStateMonitor.Callback): ConnectionStateMonitor

    val logReportRepository: LogReportRepository

    val nFMCypher: NFMCypher

    /**
     * The engine is chosen by a protocol string. The overload below chooses it from an
     * AccountEntity, and both return IEngineService.
     */
    fun getOrCreateEngine(protocol: String): IEngineService

    fun getOrCreateEngine(account: AccountEntity): IEngineService

    /**
     * This is an Android Context, available to any domain code that holds the factory.
     */
    val context: Context

    val engine: IEngineFactory

    val fcmManager: FcmManager

    val delaySyncManager: DelayUpSyncManager

    val emailUndoManager: EmailUndoManager

    val sendOrSaveMailRepository: SendOrSaveMailRepository

    val attachmentDownloadManager: AttachmentDownloadManager

    /**
     * The three execute functions each take a () -> Unit and return Boolean. The function type is
     * not suspend in any of them, including executeSuspendTranslation, so the passed lambda cannot
     * call suspend functions directly.
     */
    fun executeTranslationSync(function: () -> Unit): Boolean

    fun executeSuspendTranslation(function: () -> Unit): Boolean

    fun executeTranslation(function: () -> Unit): Boolean

    /**
     * The account is given by id and the protocol by an Int. createVipNotificationRepository
     * returns the same EmailNotificationRepository type without either argument.
     */
    fun createNotificationRepository(accountId: Long, protocolType: Int): EmailNotificationRepository

    fun createVipNotificationRepository(): EmailNotificationRepository

    val ruleRepository: RuleRepository

    val notificationStore: NotificationStore

    val companyLogoRepository: CompanyLogoRepository

    /**
     * The picker is selected per CloudStorageType. The return type is the common
     * CloudStoragePickerAPI, so callers work against one interface whichever type they pass.
     */
    fun getCloudStoragePicker(cloudType: CloudStorageType): CloudStoragePickerAPI

    /**
     * Both endpoints are plain Strings passed by the caller, so the returned manager takes its
     * addresses from the call rather than from the factory.
     */
    fun createOfficeNoteManager(authUrl: String, apiUrl: String): OfficeNoteManager

    val analyticsManager: AnalyticsManager

    /**
     * A separate repository is requested per AppPane, so callers ask with the pane they are
     * serving.
     */
    fun createSearchRecentSuggestionRepository(appPane: AppPane): SearchRecentSuggestionRepository

    /**
     * Because this is a suspend function, it can only be invoked from a coroutine or from another
     * suspend function. It returns nothing, so callers learn of problems only through exceptions.
     */
    suspend fun onStartApp()

    val appUpdateChecker: AppUpdateChecker

    val dateTimeController: DateTimeController

    val colorTableManager: ColorTableManager

    /**
     * This is a non-null String, so every implementation must return some value, even an empty
     * one.
     */
    val triggerInfo: String

    /**
     * The property name drops the Repository suffix that its type,
     * CalendarAlertPreferenceRepository, carries.
     */
    val calendarAlertPreference: CalendarAlertPreferenceRepository

    val databaseManager: DatabaseManager

    /**
     * Repository members are not grouped in one place but appear throughout the interface, right
     * down to this final one.
     */
    val initSyncRepository: InitSyncRepository
}
