/*
 * Builds and hands out every repository, manager and engine the app uses, each created lazily on
 * first read and shared after that, while the factory methods build a new object on every call.
 * Many constructors receive `this` or a lambda such as `{ mailboxRepository }`, so they reach
 * other members only when they need them; this keeps two lazy initializers that refer to each
 * other from running inside one another. The encrypted database, keyed by the master key cypher,
 * is the state most repositories share. `onStartApp` brings the app up in a fixed order and
 * reports each step through the `onStarted` callback. IMAP stores are cached per account in a map
 * and rebuilt when the account's receive host auth changes.
 */
package com.brivirix.hd3.data

import android.content.Context
import com.brivirix.hd3.api.imap.store.ImapStore
import com.brivirix.hd3.api.base.ops.delegate.SendMailDelegate
import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.data.extension.executeWithRetry
import com.brivirix.hd3.data.extension.suspendExecuteWithRetry
import com.brivirix.hd3.data.manager.CalendarAlarmManagerImpl
import com.brivirix.hd3.data.manager.ICalendarManagerImpl
import com.brivirix.hd3.data.manager.VCardParserManagerImpl
import com.brivirix.hd3.data.manager.ICalendarMeetingManagerImpl
import com.brivirix.hd3.data.manager.VCalendarManagerImpl
import com.brivirix.hd3.data.manager.MeetingResponseParserImpl
import com.brivirix.hd3.data.manager.RecurrenceManagerImpl
import com.brivirix.hd3.data.repository.CalendarAlertPreferenceRepositoryImpl
import com.brivirix.hd3.data.repository.CalendarOnlineRepositoryImpl
import com.brivirix.hd3.data.repository.CalendarProviderHelperImpl
import com.brivirix.hd3.data.repository.CalendarRepositoryImpl
import com.brivirix.hd3.data.repository.OnlineSearchCalendarRepositoryImpl
import com.brivirix.hd3.data.manager.CalendarAlertManagerImpl
import com.brivirix.hd3.data.manager.PIMManagerImpl
import com.brivirix.hd3.data.repository.ContactProviderHelperImpl
import com.brivirix.hd3.data.repository.ContactsRepositoryImpl
import com.brivirix.hd3.data.repository.NotesRepositoryImpl
import com.brivirix.hd3.data.repository.PIMMoveRepositoryImpl
import com.brivirix.hd3.data.repository.TasksRepositoryImpl
import com.brivirix.hd3.data.manager.dav.DavResourceManagerImpl
import com.brivirix.hd3.data.manager.cloud.CloudStorageUploaderManagerImpl
import com.brivirix.hd3.data.manager.OnlineMeetingManagerImpl
import com.brivirix.hd3.data.manager.vendor.OfficeNoteManagerImpl
import com.brivirix.hd3.data.repository.OnlineMeetingRepositoryImpl
import com.brivirix.hd3.data.manager.cloud.DirectCloudManagerImpl
import com.brivirix.hd3.data.manager.cloud.DirectCloudPickerAPIImpl
import com.brivirix.hd3.data.manager.cloud.GigapodManagerImpl
import com.brivirix.hd3.data.manager.cloud.GigapodPickerAPIImpl
import com.brivirix.hd3.data.manager.AppAlarmManagerImpl
import com.brivirix.hd3.data.manager.AppBackupManagerImpl
import com.brivirix.hd3.data.manager.AppDeviceIdManagerImpl
import com.brivirix.hd3.data.manager.AppNotificationManagerImpl
import com.brivirix.hd3.data.manager.AttachmentDownloadStoreImpl
import com.brivirix.hd3.data.manager.BitmapManagerImpl
import com.brivirix.hd3.data.manager.ColorTableManagerImpl
import com.brivirix.hd3.data.manager.ConnectionStateMonitorImpl
import com.brivirix.hd3.data.manager.CrashReportManagerImpl
import com.brivirix.hd3.data.manager.EmlManagerImpl
import com.brivirix.hd3.data.manager.EnvironmentManagerImpl
import com.brivirix.hd3.data.manager.FcmManagerImpl
import com.brivirix.hd3.data.manager.IConversationIdGeneratorImpl
import com.brivirix.hd3.data.manager.IFullMessageUpdaterImpl
import com.brivirix.hd3.data.manager.IHttpClientImpl
import com.brivirix.hd3.data.manager.IThreadTopicGeneratorImpl
import com.brivirix.hd3.data.manager.NetworkManagerImpl
import com.brivirix.hd3.data.manager.PermissionManagerImpl
import com.brivirix.hd3.data.manager.PhoneNumberManagerImpl
import com.brivirix.hd3.data.manager.TokenUpdateFactoryImpl
import com.brivirix.hd3.data.manager.UserAgentManagerImpl
import com.brivirix.hd3.data.manager.vendor.AppUpdateCheckerImpl
import com.brivirix.hd3.data.message.IRfc822OutputImpl
import com.brivirix.hd3.data.repository.AttachmentRepositoryImpl
import com.brivirix.hd3.data.repository.ConversationRepositoryImpl
import com.brivirix.hd3.data.repository.LogReportRepositoryImpl
import com.brivirix.hd3.data.manager.AppChangeNotifierImpl
import com.brivirix.hd3.data.manager.AppStateManagerImpl
import com.brivirix.hd3.data.manager.DatabaseManagerImpl
import com.brivirix.hd3.data.manager.DateTimeControllerImpl
import com.brivirix.hd3.data.manager.FileManagerImpl
import com.brivirix.hd3.data.manager.IEncryptedSecurityImpl
import com.brivirix.hd3.data.manager.ResourceManagerImpl
import com.brivirix.hd3.data.manager.StringManagerImpl
import com.brivirix.hd3.data.repository.EncryptRepositoryImpl
import com.brivirix.hd3.data.repository.EWSRepositoryImpl
import com.brivirix.hd3.data.repository.MessageMoveRepositoryImpl
import com.brivirix.hd3.data.repository.MessageRepositoryImpl
import com.brivirix.hd3.data.repository.MessageStateChangeRepositoryImpl
import com.brivirix.hd3.data.repository.ScheduleSendRepositoryImpl
import com.brivirix.hd3.data.repository.SendOrSaveMailRepositoryImpl
import com.brivirix.hd3.domain.manager.NoAnalyticsManager
import com.brivirix.hd3.domain.preference.AppPreference
import com.brivirix.hd3.domain.preference.PolicyPreference
import com.brivirix.hd3.domain.repository.EncryptRepository
import kotlinx.coroutines.runBlocking
import so.rework.app.desktop.BuildConfig
import com.brivirix.hd3.data.database.RendaVanDatabase
import com.brivirix.hd3.data.manager.AutoDetectManagerImpl
import com.brivirix.hd3.data.manager.DNSManagerImpl
import com.brivirix.hd3.data.manager.IMAPManagerImpl
import com.brivirix.hd3.data.service.imap.ImapService
import com.brivirix.hd3.data.repository.AccountRepositoryImpl
import com.brivirix.hd3.data.repository.EasCommandRepositoryImpl
import com.brivirix.hd3.data.repository.FolderRepositoryImpl
import com.brivirix.hd3.data.repository.InitSyncRepositoryImpl
import com.brivirix.hd3.data.repository.PolicyRepositoryImpl
import com.brivirix.hd3.data.repository.SyncStateRepositoryImpl
import com.brivirix.hd3.data.repository.HostAuthRepositoryImpl
import com.brivirix.hd3.data.repository.MailboxRepositoryImpl
import com.brivirix.hd3.data.manager.AttachmentDownloadManagerImpl
import com.brivirix.hd3.data.manager.DelaySendMailManagerImpl
import com.brivirix.hd3.data.manager.DelayUpSyncManagerImpl
import com.brivirix.hd3.data.manager.EmailUndoManagerImpl
import com.brivirix.hd3.data.manager.JobWorkerManagerImpl
import com.brivirix.hd3.data.manager.OnlineSearchMessageManagerImpl
import com.brivirix.hd3.data.manager.SyncCommandManagerImpl
import com.brivirix.hd3.data.manager.SyncEngineEntryPointFactoryImpl
import com.brivirix.hd3.data.manager.SyncServiceManagerImpl
import com.brivirix.hd3.data.manager.AuthenticationManagerImpl
import com.brivirix.hd3.data.manager.GSuiteManagerImpl
import com.brivirix.hd3.data.manager.GraphManagerImpl
import com.brivirix.hd3.data.manager.EWSManagerImpl
import com.brivirix.hd3.data.manager.AppConfigManagerImpl
import com.brivirix.hd3.data.manager.ComplianceManagerImpl
import com.brivirix.hd3.data.manager.LegacyCertKeyManagerImpl
import com.brivirix.hd3.data.manager.SMIMEManagerImpl
import com.brivirix.hd3.data.repository.SMIMERepositoryImpl
import com.brivirix.hd3.engine.smime.SMIMEManagerFactory
import com.brivirix.hd3.data.manager.AppConfigChangeManagerImpl
import com.brivirix.hd3.data.manager.AppRestrictionManagerImpl
import com.brivirix.hd3.data.manager.ComplianceDownloaderImpl
import com.brivirix.hd3.data.manager.IRMManagerImpl
import com.brivirix.hd3.data.manager.PolicyManagerImpl
import com.brivirix.hd3.data.manager.SSLPinningManagerImpl
import com.brivirix.hd3.data.manager.SecurityPolicyManagerImpl
import com.brivirix.hd3.data.manager.VendorPolicyManagerImpl
import com.brivirix.hd3.data.manager.CRLDownloaderImpl
import com.brivirix.hd3.data.manager.CertificateLifeTimeImpl
import com.brivirix.hd3.data.manager.LDAPManagerImpl
import com.brivirix.hd3.data.repository.CertificateKeyRepositoryImpl
import com.brivirix.hd3.data.repository.CertificateRepositoryImpl
import com.brivirix.hd3.data.repository.LDAPRepositoryImpl
import com.brivirix.hd3.data.manager.LicenseManagerImpl
import com.brivirix.hd3.data.repository.ComplianceRepositoryImpl
import com.brivirix.hd3.data.manager.AvatarManagerImpl
import com.brivirix.hd3.data.manager.PhotoManagerImpl
import com.brivirix.hd3.data.manager.chat.ChatAppManagerImpl
import com.brivirix.hd3.data.manager.chat.LinkPreviewManagerImpl
import com.brivirix.hd3.data.manager.chat.MentionManagerImpl
import com.brivirix.hd3.data.manager.vendor.NFALManagerImpl
import com.brivirix.hd3.data.repository.ChatAppRepositoryImpl
import com.brivirix.hd3.data.repository.ChatFileRepositoryImpl
import com.brivirix.hd3.data.repository.ChatItemRepositoryImpl
import com.brivirix.hd3.data.repository.ChatLinkPreviewRepositoryImpl
import com.brivirix.hd3.data.repository.ChatMemberRepositoryImpl
import com.brivirix.hd3.data.repository.CustomerContactCategoryRepositoryImpl
import com.brivirix.hd3.data.repository.CustomerContactCountRepositoryImpl
import com.brivirix.hd3.data.repository.OrganizationRepositoryImpl
import com.brivirix.hd3.data.repository.WorkspaceRepositoryImpl
import com.brivirix.hd3.data.focused.FocusedInboxManagerImpl
import com.brivirix.hd3.data.manager.MemberSearchContactConfiguration
import com.brivirix.hd3.data.manager.PreferenceSearchContactConfiguration
import com.brivirix.hd3.data.manager.SearchContactsManagerImpl
import com.brivirix.hd3.data.repository.CategoryRepositoryImpl
import com.brivirix.hd3.data.repository.CompanyLogoRepositoryImpl
import com.brivirix.hd3.data.repository.MemoryGlobalAddressListRepositoryImpl
import com.brivirix.hd3.data.repository.MemoryPhotoRepositoryImpl
import com.brivirix.hd3.data.repository.RecentOutgoingContactsRepositoryImpl
import com.brivirix.hd3.data.repository.RuleRepositoryImpl
import com.brivirix.hd3.data.repository.SignatureRepositoryImpl
import com.brivirix.hd3.data.repository.SuggestRepositoryImpl
import com.brivirix.hd3.data.repository.WipeDataRepositoryImpl
import com.brivirix.hd3.domain.manager.ExternalImageAlwaysChecker
import com.brivirix.hd3.domain.notification.repository.BaseNotificationRepositoryImpl
import com.brivirix.hd3.data.manager.ContactNameSplitterImpl
import com.brivirix.hd3.data.manager.GmailSignatureSyncManagerImpl
import com.brivirix.hd3.data.manager.NotificationStoreImpl
import com.brivirix.hd3.data.manager.SignatureSyncManagerImpl
import com.brivirix.hd3.data.repository.AppItemRepositoryImpl
import com.brivirix.hd3.data.repository.ClassificationRepositoryImpl
import com.brivirix.hd3.data.repository.DraftPublicCertRepositoryImpl
import com.brivirix.hd3.data.repository.EasRecipientRepositoryImpl
import com.brivirix.hd3.data.repository.EditorRepositoryImpl
import com.brivirix.hd3.data.repository.GraphMetaRepositoryImpl
import com.brivirix.hd3.data.repository.PeakScheduleRepositoryImpl
import com.brivirix.hd3.data.repository.SearchRecentSuggestionRepositoryImpl
import com.brivirix.hd3.data.repository.WindowStateRepositoryImpl
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.bridge.CustomerContactManagerBridge
import com.brivirix.hd3.domain.certificatge.CertificateLifeTime
import com.brivirix.hd3.domain.chat.ChatAppManager
import com.brivirix.hd3.domain.engine.IEngineFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.LDAPServerConfigEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.entity.consts.AccountProtocolType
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
import com.brivirix.hd3.domain.platform.cypher.master.NineMasterKey
import com.brivirix.nfm.NFMCypher
import com.brivirix.nfm.NFMVendor
import com.brivirix.hd3.engine.IEngineFactoryImpl
import com.rework.foundation.model.calcarddav.DavCredential
import com.rework.foundation.service.calcarddav.manager.DavResourceManager
import com.rework.foundation.service.officenote.OfficeNoteManager
import java.io.InputStream

/**
 * The one implementation of [DomainFactory]: the only place that constructs the real repositories,
 * managers and engines. Each member is created on first use. [onStarted] is told each step that
 * [onStartApp] has taken.
 */
class DomainFactoryImpl(
    override val context: Context,
    private val onStarted: (String) -> Unit = {}
) : DomainFactory {

    /** The app's database, opened with the key that [nFMCypher] gives. */
    val database: RendaVanDatabase by lazy { RendaVanDatabase(context, nFMCypher as NineMasterKey) }

    // ---- platform managers and the start ----

    /** What the master key and the database key keep about the app's encryption. */
    val encryptRepository: EncryptRepository by lazy { EncryptRepositoryImpl(PolicyPreference.create(context), fileManager) }

    // Stored under the name "App" and kept private so `onStartApp` can call `upgradeIfNeed` on it;
    // `preferenceRepository` returns this same instance, so both names always refer to one object.
    private val appPreference by lazy { AppPreference(context, "App") }

    /**
     * Opens the key store and the database (switching to the encrypted file when the device policy
     * asks for storage encryption), brings the settings up to date, applies the app config and
     * starts the sync engine of each stored account. A step that fails is reported and the start
     * goes on.
     */
    override suspend fun onStartApp() {
        // Runs first because the database's lazy initializer casts `nFMCypher` to `NineMasterKey`
        // and opens with it; touching `nFMCypher` here builds it, `encryptRepository` and
        // `fileManager` before any step reads the database. The reported value is only the
        // cypher's simple class name.
        startStep("master key") {
            // Any exception thrown here is caught by `startStep`, reported as "master key failed:
            // …", and the later steps still run.
            nFMCypher.keyRecoveryIfNeed()
            nFMCypher.javaClass.simpleName
        }
        // Reads `encryptRepository` and `databaseManager`, so this is where the database itself is
        // first opened if nothing earlier forced it.
        startStep("database") {
            // The switch happens only when the policy demands encrypted storage and the database
            // is not yet encrypted; an already encrypted database is never switched back here,
            // even when the policy no longer asks for encryption.
            if (encryptRepository.isStorageEncrypted() && !databaseManager.isEncryption()) {
                databaseManager.changeToSecureDatabase()
            }
            // `isEncryption()` is read again after the possible switch, so the label reports the
            // state the step left behind rather than the state it found.
            if (databaseManager.isEncryption()) "encrypted (secure-office-mail.db)" else "plain (office-mail.db)"
        }
        startStep("preferences") {
            // Runs before the locale is read, so the reported locale is the value after the
            // upgrade; `preferenceRepository` is this same `appPreference` object.
            appPreference.upgradeIfNeed()
            "locale ${preferenceRepository.locale}"
        }
        // Whatever `refreshAppConfig()` returns is turned into text by the string template, so the
        // report reads, for example, "app config: refreshed: true" for a Boolean result.
        startStep("app config") { "refreshed: ${appConfigManager.refreshAppConfig()}" }
        // Returning null makes `startStep` report only the step name, "analytics", with no value
        // after it.
        startStep("analytics") { analyticsManager.startApp(); null }
        // Comes last because the engine it starts goes through the accounts, database and settings
        // that the earlier steps prepared.
        startStep("sync engines") {
            // Calling `jobWorkerManager` builds it together with `syncEngine`, since that member
            // is passed to its constructor directly and not through a lambda.
            jobWorkerManager.startEngine()
            "${accountRepository.accounts.size} account(s)"
        }
    }

    // Steps run one after another in the caller's coroutine, and each is wrapped on its own, so
    // one failure never stops the steps after it.
    private suspend fun startStep(name: String, step: suspend () -> String?) {
        // `runCatching` turns any throwable from the step into a failed `Result` rather than
        // letting it leave `onStartApp`.
        val result = runCatching { step() }
        // Three outcomes: a null value reports only the name, a value gives "name: value", and a
        // failure gives "name failed: message", or the throwable's own text when it has no
        // message. For example, with three stored accounts the last step reports "sync engines: 3
        // account(s)".
        onStarted(result.fold({ if (it == null) name else "$name: $it" }, { "$name failed: ${it.message ?: it}" }))
    }

    // Read once from `vendor`, which is always `NFMVendor.RendaVan`, so the flag cannot change
    // while this factory lives.
    override val isUseNFAL: Boolean by lazy { vendor.isSupportNFAL }
    // Shares the single `fileManager`, so it builds that member on first use if nothing else has.
    override val bitmapManager: BitmapManager by lazy { BitmapManagerImpl(fileManager) }
    // Built with no arguments and shared by every caller, including the HTTP clients that
    // `networkManager` creates.
    override val userAgentManager: UserAgentManager by lazy { UserAgentManagerImpl() }
    // Both constructor arguments are lambdas: the first builds a `TokenUpdateFactoryImpl` that
    // reaches `nFALManager` only when asked, and the second builds a new `IHttpClientImpl` each
    // time it is invoked, from its argument plus the shared `fileManager` and `userAgentManager`.
    override val networkManager: NetworkManager by lazy { NetworkManagerImpl(context, { TokenUpdateFactoryImpl { nFALManager } }) { IHttpClientImpl(it, fileManager, userAgentManager) } }
    // Gets the cypher through a lambda because `nFMCypher`'s own initializer needs `fileManager`;
    // asking for `nFMCypher` directly here would make the two lazy initializers recurse into each
    // other.
    override val fileManager: FileManager by lazy { FileManagerImpl(context) { nFMCypher } }
    // Depends on `preferenceRepository`, that is on `appPreference`; its `appScope` is the scope
    // used by search-contact managers and the notification store further down.
    override val appStateManager: AppStateManager by lazy { AppStateManagerImpl(preferenceRepository) }
    override val crashReportManager: CrashReportManager by lazy { CrashReportManagerImpl(logReportRepository) }
    override val permissionManager: PermissionManager by lazy { PermissionManagerImpl(context) }
    override val appDeviceIdManager: AppDeviceIdManager by lazy { AppDeviceIdManagerImpl(context) }
    // Receives the whole factory, so it can reach any other member after it has been built.
    override val notificationManager: AppNotificationManager by lazy { AppNotificationManagerImpl(context, this) }
    override val envManager: EnvironmentManager by lazy { EnvironmentManagerImpl(context, this) }
    // Both repositories are passed as lambdas, so building the notifier does not open the
    // database; they are read only when the notifier calls the lambdas.
    override val appChangeNotifier: AppChangeNotifier by lazy { AppChangeNotifierImpl({ mailboxRepository }, { messageRepository }) }
    override val stringManager: StringManager by lazy { StringManagerImpl(context) }
    override val resourceManager: ResourceManager by lazy { ResourceManagerImpl(stringManager, fileManager) }
    // Returns the same object as `appPreference`, typed as the repository interface, so upgrades
    // made in `onStartApp` and reads elsewhere go to one store.
    override val preferenceRepository: PreferenceRepository by lazy { appPreference }
    override val phoneNumberManager: PhoneNumberManager by lazy { PhoneNumberManagerImpl() }
    override val alarmManager: AppAlarmManager by lazy { AppAlarmManagerImpl(context) }
    override val backupManager: AppBackupManager by lazy { AppBackupManagerImpl(context) }
    // Fixed to one vendor; `isUseNFAL`, the search-contact managers and the organization chart all
    // read this value.
    override val vendor: NFMVendor by lazy { NFMVendor.RendaVan }
    // Not cached: every call builds a new monitor tied to the callback it was given, while all of
    // them share the one `networkManager`.
    override fun createConnectionStateMonitor(callback: ConnectionStateMonitor.Callback): ConnectionStateMonitor =
        ConnectionStateMonitorImpl(context, networkManager, callback)
    // Writes into the app's private files and cache directories that the `Context` provides.
    override val logReportRepository: LogReportRepository by lazy { LogReportRepositoryImpl(context.filesDir, context.cacheDir) }
    // The database's initializer casts this value to `NineMasterKey`, so that cast holds only
    // while this line builds a `NineMasterKey`. The package name is passed as a char array, the
    // only app-specific value handed in here.
    override val nFMCypher: NFMCypher by lazy { NineMasterKey(encryptRepository, fileManager, IEncryptedSecurityImpl(fileManager), BuildConfig.PACKAGE_NAME.toCharArray()) }
    // `engine` is read through a lambda, so creating the FCM manager does not build the sync
    // engine factory.
    override val fcmManager: FcmManager by lazy { FcmManagerImpl { engine } }
    /** Runs [function] in one database transaction, retried while SQLite is busy; false if it failed. */
    override fun executeTranslationSync(function: () -> Unit): Boolean = runCatching {
        // Any throwable from `function` or from the retries is caught by `runCatching` and logged,
        // and the caller sees only `false`; nothing is thrown to the caller.
        database.executeWithRetry { transaction { function() } }
    }.onFailure { LogTimber.e(it, "transaction failed") }.isSuccess
    // Despite its name this is not a suspend function: `runBlocking` holds the calling thread
    // until the suspending retry and its transaction finish, then returns true or false just as
    // the sync variant does.
    override fun executeSuspendTranslation(function: () -> Unit): Boolean = runCatching {
        runBlocking { database.suspendExecuteWithRetry { transaction { function() } } }
    }.onFailure { LogTimber.e(it, "transaction failed") }.isSuccess
    // Plain delegation, so both names run the same blocking retry path and give the same true or
    // false result.
    override fun executeTranslation(function: () -> Unit): Boolean = executeTranslationSync(function)
    // Every read returns the same shared `NoAnalyticsManager` object; the analytics start step
    // calls `startApp()` on it.
    override val analyticsManager: AnalyticsManager by lazy { NoAnalyticsManager }
    // The cast holds because `nFALManager` is built as `NFALManagerImpl` further down. The lambda
    // builds an API endpoint from the configured `apiUrl` and the name "update" each time the
    // checker invokes it, so it picks up the URL current at that moment.
    override val appUpdateChecker: AppUpdateChecker by lazy { AppUpdateCheckerImpl(preferenceRepository, { (nFALManager as NFALManagerImpl).api({ it.apiUrl }, "update") }, BuildConfig.VERSION_NAME) }
    override val dateTimeController: DateTimeController by lazy { DateTimeControllerImpl(stringManager, appStateManager) }
    // The colour table style is loaded as part of the first read, so every later caller gets a
    // manager that has already loaded it.
    override val colorTableManager: ColorTableManager by lazy { ColorTableManagerImpl(context).apply { loadColorTableStyle() } }
    // The package name and version name joined by one space, taken from the build configuration.
    override val triggerInfo: String by lazy { "${BuildConfig.PACKAGE_NAME} ${BuildConfig.VERSION_NAME}" }
    // Wraps the one `database`; the start step's encryption check and switch both go through this
    // wrapper.
    override val databaseManager: DatabaseManager by lazy { DatabaseManagerImpl(database) }

    // ---- accounts, host auth, mailboxes and sync state ----

    override val accountRepository: AccountRepository by lazy {
        // The cast works only because `hostAuthRepository` is built as `HostAuthRepositoryImpl`
        // just below; any other implementation there would throw `ClassCastException` the first
        // time accounts are needed.
        AccountRepositoryImpl(context, database, hostAuthRepository as HostAuthRepositoryImpl, this)
    }
    // Holds the host auth records; `getOrCreateStore` falls back to `accountRepository` for a
    // receive host auth when the account does not carry one.
    override val hostAuthRepository: HostAuthRepository by lazy { HostAuthRepositoryImpl(database) }
    // Receives only the factory, so every repository it uses is reached on demand through `this`.
    override val folderRepository: FolderRepository by lazy { FolderRepositoryImpl(this) }
    override val mailboxRepository: MailboxRepository by lazy { MailboxRepositoryImpl(database, this) }
    override val easCommandRepository: EasCommandRepository by lazy { EasCommandRepositoryImpl(database) }
    override val syncStateRepository: SyncStateRepository by lazy { SyncStateRepositoryImpl(context, this) }
    // Built with the context, the database and the factory.
    override val policyRepository: PolicyRepository by lazy { PolicyRepositoryImpl(context, database, this) }
    override val initSyncRepository: InitSyncRepository by lazy { InitSyncRepositoryImpl(database, this) }

    // ---- messages, attachments and conversations ----

    override val emlManager: EmlManager by lazy { EmlManagerImpl(context, this) }
    // Takes most of its collaborators as built instances, so its first use also builds the
    // mailbox, message, category and attachment repositories, the string manager and the date-time
    // controller if none of them exists yet.
    override val conversationRepository: ConversationRepository by lazy {
        ConversationRepositoryImpl(mailboxRepository, messageRepository, categoryRepository, attachmentRepository, stringManager,
            preferenceRepository, dateTimeController, this, database)
    }
    // `getOrCreateStore` is not involved here; this repository reads stored messages from the
    // database, and the conversation ID generators below are built on it.
    override val messageRepository: MessageRepository by lazy { MessageRepositoryImpl(database, this) }
    // Built with the database and the factory.
    override val scheduleSendRepository: ScheduleSendRepository by lazy { ScheduleSendRepositoryImpl(database, this) }
    override val attachmentRepository: AttachmentRepository by lazy { AttachmentRepositoryImpl(context, database, this) }
    override val messageStateChangeRepository: MessageStateChangeRepository by lazy { MessageStateChangeRepositoryImpl(database, this) }
    // Builds a new writer on every call; this overload takes a display name and no load callback,
    // and the `false` argument in a caller fixes the draft mode of that one writer only.
    override fun createRfc822Output(useAttachmentMimeType: Boolean, easVer: Double?, displayName: String?, useDraft: Boolean): IRfc822Output =
        IRfc822OutputImpl(this, useAttachmentMimeType, easVer, displayName, useDraft)
    // Builds a new writer on every call; this overload passes a null display name and supplies a
    // callback for loading HTML body content.
    override fun createRfc822Output(useAttachmentMimeType: Boolean, easVer: Double?, useDraft: Boolean, loadContentCallback: LoadHtmlBodyContent): IRfc822Output =
        IRfc822OutputImpl(this, useAttachmentMimeType, easVer, null, useDraft, loadContentCallback)
    // A new updater for each call, bound to one account key and configuration.
    override fun createFullMessageUpdater(accountKey: Long, updaterConfigure: UpdaterConfigure): IFullMessageUpdater =
        IFullMessageUpdaterImpl(this, accountKey, updaterConfigure)
    // Uses `IConversationIdGenerator.TARGET_BASE` as the target when the caller gives none.
    override fun createConversationIdGenerator(accountId: Long): IConversationIdGenerator =
        createConversationIdGenerator(accountId, IConversationIdGenerator.TARGET_BASE)
    // A new generator per call, bound to one account and target, reading through the shared
    // `messageRepository`.
    override fun createConversationIdGenerator(accountId: Long, target: Int): IConversationIdGenerator =
        IConversationIdGeneratorImpl(accountId, target, messageRepository)
    // A new generator object on each call.
    override fun createGenerateThreadTopic(): IThreadTopicGenerator = IThreadTopicGeneratorImpl()
    override val messageMoveRepository: MessageMoveRepository by lazy { MessageMoveRepositoryImpl(database, this) }
    override val attachmentDownloadStore: AttachmentDownloadStore by lazy { AttachmentDownloadStoreImpl(this) }
    // Receives only the factory and reaches the repositories it needs through it.
    override val sendOrSaveMailRepository: SendOrSaveMailRepository by lazy { SendOrSaveMailRepositoryImpl(this) }

    // ---- the sync engine ----

    override val syncCommandManager: SyncCommandManager by lazy { SyncCommandManagerImpl(database.easCommandQueries, mailboxRepository, networkManager) }
    // Receives the factory, which it uses to reach the message and mailbox members it needs.
    override val onlineSearchMessageManager: OnlineSearchMessageManager by lazy { OnlineSearchMessageManagerImpl(this) }
    override val syncServiceManager: SyncServiceManager by lazy { SyncServiceManagerImpl(context, this) }
    // `syncEngine` casts this object to `SendMailDelegate.DelaySender`, so the instance built here
    // must implement that interface.
    override val delaySendMailManager: DelaySendMailManager by lazy { DelaySendMailManagerImpl(this) }
    // `syncEngine` is passed directly, not through a lambda, so building this manager also builds
    // the engine factory.
    override val jobWorkerManager: JobWorkerManager by lazy { JobWorkerManagerImpl(context, this, syncEngine) }
    // Receives only the factory.
    override val syncEngineEntryPointFactory: SyncEngineEntryPointFactory by lazy { SyncEngineEntryPointFactoryImpl(this) }
    /** The engine service of each protocol; the sync engine's serves the protocols with none of their own. */
    override fun getOrCreateEngine(protocol: String): IEngineService = when (protocol) {
        // IMAP accounts always get the single `imapService`, built once; every other protocol
        // string, including ones this `when` does not name, falls through to the sync engine's
        // service.
        AccountProtocolType.IMAP_PROTOCOL -> imapService
        else -> engine.getSyncEngine()
    }
    // One `ImapService` shared by every IMAP account, built only when an IMAP account first asks
    // for its engine.
    private val imapService by lazy { ImapService(this) }
    // Converts the account's numeric protocol type to its protocol string first, so both overloads
    // always choose the same engine for the same account.
    override fun getOrCreateEngine(account: AccountEntity): IEngineService = getOrCreateEngine(AccountProtocolType.getProtocolString(account.protocolType))
    // Needs `delaySendMailManager` to implement `SendMailDelegate.DelaySender`; a different
    // implementation at the `delaySendMailManager` member would throw `ClassCastException` when
    // the engine is first built.
    private val syncEngine by lazy { IEngineFactoryImpl(context, this, database.easCommandQueries, delaySendMailManager as SendMailDelegate.DelaySender) }
    // A getter over the lazy `syncEngine`, so every read returns the same factory instead of
    // building a new one.
    override val engine: IEngineFactory get() = syncEngine
    // Receives only the factory.
    override val delaySyncManager: DelayUpSyncManager by lazy { DelayUpSyncManagerImpl(this) }
    // Receives only the factory.
    override val emailUndoManager: EmailUndoManager by lazy { EmailUndoManagerImpl(this) }
    // Receives only the factory.
    override val attachmentDownloadManager: AttachmentDownloadManager by lazy { AttachmentDownloadManagerImpl(this) }

    // ---- IMAP and SMTP ----

    override val dnsManager: DNSManager by lazy { DNSManagerImpl(context) }
    // A new detector for every call, bound to the detect type it was given.
    override fun createAutoDetectManager(type: DetectType): AutoDetectManager = AutoDetectManagerImpl(this, type)
    // A new manager per call for one account and mailbox; the annotation tells Java callers it may
    // throw `IllegalArgumentException`.
    @Throws(IllegalArgumentException::class) override fun createImapManager(account: AccountEntity, mailbox: MailboxEntity): IMAPManager = IMAPManagerImpl(this, account, mailbox)
    /** One IMAP store an account (IMAP and Gmail accounts), kept while its receive host auth stays the same. */
    private val stores = java.util.concurrent.ConcurrentHashMap<Long, Pair<String, ImapStore>>()
    // Returns the cached store while the account's receive host auth still matches the cached key;
    // otherwise it closes the old store's connections and builds a new one.
    @Throws(MessagingException::class) override fun getOrCreateStore(account: AccountEntity): Store {
        // Only personal-protocol and Gmail accounts have a store here; any other protocol ends in
        // a `MessagingException` naming its protocol type.
        if (!account.isPersonalProtocolType() && !account.isGmailProtocolType()) throw MessagingException("No mail store for protocol ${account.protocolType}")
        // Prefers the host auth already attached to the account and asks `accountRepository` for
        // one only when it is absent.
        val hostAuth = account.hostAuthRecv ?: accountRepository.getOrCreateHostAuthRecv(account)
        // Any change to address, port, flags, login or password gives a different key: if only the
        // port moves from 143 to 993, the key differs and the store is replaced. A missing
        // password shows up as the text null inside the key.
        val key = "${hostAuth.address}:${hostAuth.port}:${hostAuth.flags}:${hostAuth.loginId}:${hostAuth.password?.toInsecureString()}"
        // With a matching key the cached store returns at once; otherwise the old store's
        // connections are closed before a new one replaces it, so two stores are never kept for
        // one account in the map.
        stores[account.id]?.let { if (it.first == key) return it.second else it.second.closeConnections() }
        // The new store is put into the map under the account's ID together with its key, so the
        // next call with the same host auth returns it.
        return ImapStore(context, this, account, hostAuth).also { stores[account.id] = key to it }
    }
    // Same lookup and cache as `getOrCreateStore`, so the same non-IMAP accounts are refused with
    // the same exception.
    override fun getOrCreateImapStore(account: AccountEntity): Store = getOrCreateStore(account)

    // ---- calendar, contacts, tasks and notes ----

    override val notesRepository: NotesRepository by lazy { NotesRepositoryImpl(database, this) }
    // Built with the database and the factory.
    override val tasksRepository: TasksRepository by lazy { TasksRepositoryImpl(database, this) }
    override val recurrenceManager: RecurrenceManager by lazy { RecurrenceManagerImpl() }
    // The stored calendar repository; the online one just below shares its provider helper and
    // account repository.
    override val calendarRepository: CalendarRepository by lazy { CalendarRepositoryImpl(database, calendarProvider, accountRepository, this) }
    // Same inputs as `calendarRepository` plus `searchStore = true`, exposed as a second instance
    // of the same interface.
    override val onlineCalendarRepository: CalendarRepository by lazy { CalendarOnlineRepositoryImpl(database, calendarProvider, accountRepository, this, searchStore = true) }
    override val calendarAlarmManager: CalendarAlarmManager by lazy { CalendarAlarmManagerImpl() }
    override val calendarAlertManager: CalendarAlertManager by lazy { CalendarAlertManagerImpl(this) }
    // Reads and writes the database directly; both calendar repositories above go through it.
    override val calendarProvider: CalendarProviderHelper by lazy { CalendarProviderHelperImpl(database) }
    // Takes `contactsProvider` as a built instance, so its first use also builds the provider
    // helper.
    override val contactsRepository: ContactsRepository by lazy { ContactsRepositoryImpl(contactsProvider, this) }
    override val contactsProvider: ContactProviderHelper by lazy { ContactProviderHelperImpl(database, this) }
    override val pIMManager: PIMManager by lazy { PIMManagerImpl(this) }
    // A new manager for each credential passed in.
    override fun createDavResourceManager(davCredential: DavCredential): DavResourceManager = DavResourceManagerImpl(davCredential)
    // A new parser per call.
    override fun createMeetingResponseParserManager(): MeetingResponseParser = MeetingResponseParserImpl(this)
    // `vCalendarManager` is passed as a lambda, so building this manager does not build the
    // vCalendar manager or the sync service manager that it uses.
    override val iCalendarMeetingManager: ICalendarMeetingManager by lazy { ICalendarMeetingManagerImpl { vCalendarManager } }
    override val pIMMoveRepository: PIMMoveRepository by lazy { PIMMoveRepositoryImpl(database) }
    // Receives only the factory.
    override val searchEventResultRepository: OnlineSearchCalendarRepository by lazy { OnlineSearchCalendarRepositoryImpl(this) }
    override val vCardParserManager: VCardParserManager by lazy { VCardParserManagerImpl() }
    override val iCalendarManager: ICalendarManager by lazy { ICalendarManagerImpl(context) }
    // Built with the context, `syncServiceManager` and the factory, so its first use also builds
    // the sync service manager.
    override val vCalendarManager: VCalendarManager by lazy { VCalendarManagerImpl(context, syncServiceManager, this) }
    override val calendarAlertPreference: CalendarAlertPreferenceRepository by lazy { CalendarAlertPreferenceRepositoryImpl() }

    // ---- categories, rules, signatures, suggestions and the other mail-side repositories ----

    override val editorRepository: EditorRepository by lazy { EditorRepositoryImpl() }
    override val graphMetaRepository: GraphMetaRepository by lazy { GraphMetaRepositoryImpl() }
    // Built with the database and the factory.
    override val wipeDataRepository: WipeDataRepository by lazy { WipeDataRepositoryImpl(database, this) }
    // The mailbox repository arrives through a lambda and is read only when the category
    // repository calls it.
    override val categoryRepository: CategoryRepository by lazy { CategoryRepositoryImpl(database) { mailboxRepository } }
    override val signatureRepository: SignatureRepository by lazy { SignatureRepositoryImpl(database, this) }
    // Every call, whatever the flag, returns the same lazily built instance.
    override fun getOrCreateClassificationRepository(reqCreate: Boolean): ClassificationRepository = classificationRepository
    // The app config manager is reached through a lambda, so it is built only when classification
    // first needs it.
    private val classificationRepository by lazy { ClassificationRepositoryImpl { appConfigManager } }
    override val easRecipientRepository: EasRecipientRepository by lazy { EasRecipientRepositoryImpl() }
    override val suggestRepository: SuggestRepository by lazy { SuggestRepositoryImpl(database) }
    override val windowStateRepository: WindowStateRepository by lazy { WindowStateRepositoryImpl(context) }
    override val recentOutgoingContactsRepository: RecentOutgoingContactsRepository by lazy { RecentOutgoingContactsRepositoryImpl(database) }
    override val draftPublicCertRepository: DraftPublicCertRepository by lazy { DraftPublicCertRepositoryImpl() }
    override val peakScheduleRepository: PeakScheduleRepository by lazy { PeakScheduleRepositoryImpl(database) }
    // The app config manager is reached through a lambda and built only when first read.
    override val appItemRepository: AppItemRepository by lazy { AppItemRepositoryImpl(context) { appConfigManager } }
    // Uses a configuration backed by `preferenceRepository`; the member-search variant below goes
    // through the same method with a fixed configuration.
    override fun createSearchContactsManager(): SearchContactsManager = createSearchContactsManager(PreferenceSearchContactConfiguration(preferenceRepository))
    // Builds a new manager on each call; it runs in `appStateManager.appScope` and takes its many
    // repositories as built instances, so the first call also builds any of them not yet created.
    override fun createSearchContactsManager(configuration: SearchContactConfiguration): SearchContactsManager =
        SearchContactsManagerImpl(context, appStateManager.appScope, this, permissionManager, accountRepository, recentOutgoingContactsRepository,
            organizationRepository, mailboxRepository, messageRepository, memoryPhotoRepository, memoryGlobalAddressListRepository,
            contactsRepository, suggestRepository, configuration, vendor)
    // Private and shared, so every search-contacts manager sees the same in-memory photos.
    private val memoryPhotoRepository by lazy { MemoryPhotoRepositoryImpl() }
    // Private and shared across every search-contacts manager, like the photo repository above.
    private val memoryGlobalAddressListRepository by lazy { MemoryGlobalAddressListRepositoryImpl() }
    // Same construction as the preference-backed variant, only with the fixed
    // `MemberSearchContactConfiguration`.
    override fun createSearchMemberManager(): SearchContactsManager = createSearchContactsManager(MemberSearchContactConfiguration)
    // A new manager per call for the given account.
    override fun createFocusedInboxManager(account: AccountEntity): FocusedInboxManager = FocusedInboxManagerImpl(account, this)
    override val gmailSignatureSyncManager: GmailSignatureSyncManager by lazy { GmailSignatureSyncManagerImpl(context, this) }
    override fun createContactNameSplitter(): ContactNameSplitter = ContactNameSplitterImpl()
    override val externalImageAlwaysChecker: IExternalImageAlwaysChecker by lazy { ExternalImageAlwaysChecker(this) }
    override val signatureSyncManager: SignatureSyncManager by lazy { SignatureSyncManagerImpl(context, this) }
    // Builds a new `BaseNotificationRepositoryImpl` on every call, with only the factory as input.
    override fun createNotificationRepository(accountId: Long, protocolType: Int): EmailNotificationRepository = BaseNotificationRepositoryImpl(this)
    // Also builds a new `BaseNotificationRepositoryImpl` on every call, the same construction as
    // the account variant above.
    override fun createVipNotificationRepository(): EmailNotificationRepository = BaseNotificationRepositoryImpl(this)
    // The mailbox repository is passed as a lambda and read only when the rule repository calls
    // it.
    override val ruleRepository: RuleRepository by lazy { RuleRepositoryImpl(context) { mailboxRepository } }
    // Runs in `appStateManager.appScope` and feeds `notificationManager.notificationNotify`, so
    // its first read builds both of those members.
    override val notificationStore: NotificationStore by lazy { NotificationStoreImpl(appStateManager.appScope, notificationManager.notificationNotify) }
    override val companyLogoRepository: CompanyLogoRepository by lazy { CompanyLogoRepositoryImpl(context, database) }
    // A new repository per call, kept apart by the `AppPane` it was given.
    override fun createSearchRecentSuggestionRepository(appPane: AppPane): SearchRecentSuggestionRepository = SearchRecentSuggestionRepositoryImpl(database, appPane)

    // ---- Gmail and Google's APIs ----

    override val authenticationManager: AuthenticationManager by lazy { AuthenticationManagerImpl(this) }
    // Built with the context and the factory.
    override val gSuiteManager: GSuiteManager by lazy { GSuiteManagerImpl(context, this) }

    // ---- Exchange ----

    override val eWSRepository: EWSRepository by lazy { EWSRepositoryImpl(context, this) }
    // Built with the context and the factory.
    override val eWSManager: EWSManager by lazy { EWSManagerImpl(context, this) }
    // Receives only the factory.
    override val graphManager: GraphManager by lazy { GraphManagerImpl(this) }

    // ---- compliance, policies, S/MIME, LDAP, licence ----

    override val complianceManager: ComplianceManager by lazy { ComplianceManagerImpl(context, this) }
    // Built with the context and the factory.
    override val complianceRepository: ComplianceRepository by lazy { ComplianceRepositoryImpl(context, this) }
    // The database, LDAP repository and certificate key repository are all reached through
    // lambdas, while `certificateLifeTime` is passed as a built instance.
    override val certificateRepository: CertificateRepository by lazy { CertificateRepositoryImpl({ database }, { lDAPRepository }, { certificateKeyRepository }, certificateLifeTime) }
    override val certificateLifeTime: CertificateLifeTime by lazy { CertificateLifeTimeImpl() }
    override val sMIMERepository: SMIMERepository by lazy { SMIMERepositoryImpl() }
    // Built with the context and the factory.
    override val certificateKeyRepository: CertificateKeyRepository by lazy { CertificateKeyRepositoryImpl(context, this) }
    // Takes `lDAPManager` directly, so its first use also builds the LDAP manager.
    override val lDAPRepository: LDAPRepository by lazy { LDAPRepositoryImpl(database, lDAPManager) }
    override val lDAPManager: LDAPManager by lazy { LDAPManagerImpl() }
    override val licenseManager: LicenseManager by lazy { LicenseManagerImpl(context, this) }
    // A new downloader per call over the repository and LDAP settings it is handed.
    override fun createCRLDownloader(certificateRepo: CertificateRepository, ldapSettings: List<LDAPServerConfigEntity>): ICRLDownloader = CRLDownloaderImpl(certificateRepo, ldapSettings)
    // The file manager is passed through a lambda and read only when this manager needs it.
    override val legacyCertKeyManager: LegacyCertKeyManager by lazy { LegacyCertKeyManagerImpl { fileManager } }
    // Receives only the factory and reaches everything else it needs through it.
    override val sMIMEManager: SMIMEManager by lazy { SMIMEManagerImpl(this) }
    // Runs once, during construction, after every member declared above it has been set up;
    // members declared below it are not yet initialized while it runs, so `register` must not read
    // them synchronously.
    init { SMIMEManagerFactory.register(this) }
    // Receives only the factory.
    override val iRMManager: IRMManager by lazy { IRMManagerImpl(this) }
    override val vendorPolicyManager: VendorPolicyManager by lazy { VendorPolicyManagerImpl(context, this) }
    override val policyManager: PolicyManager by lazy { PolicyManagerImpl(context) }
    // Built with the context and the factory.
    override val appRestrictionManager: AppRestrictionManager by lazy { AppRestrictionManagerImpl(context, this) }
    // The SSL pinning manager is reached through a lambda, so the downloader can be built before
    // pinning is set up.
    override val configDownloader: ComplianceDownloader by lazy { ComplianceDownloaderImpl { sSLPinningManager } }
    override val sSLPinningManager: SSLPinningManager by lazy { SSLPinningManagerImpl(context) }
    // Built with the context and the factory.
    override val securityPolicyManager: SecurityPolicyManager by lazy { SecurityPolicyManagerImpl(context, this) }
    // `onStartApp` calls `refreshAppConfig()` on it; classification and app items reach it through
    // lambdas.
    override val appConfigManager: AppConfigManager by lazy { AppConfigManagerImpl(context, this) }
    // A new manager per call; `appConfig` may be null, and the compliance repository is built on
    // first use if needed.
    override fun createAppConfigChangeManager(appConfig: AppConfig?): AppConfigChangeManager = AppConfigChangeManagerImpl(appConfig, complianceRepository, this)

    // ---- the vendor platform ----

    override val chatAppManager: ChatAppManager by lazy {
        // Builds two `ChatItemRepositoryImpl` instances that differ only in their Boolean flag and
        // share one file, member and link-preview repository.
        ChatAppManagerImpl(context, this, chatRepository, chatFileRepository, ChatItemRepositoryImpl(database, true, chatFileRepository, chatMemberRepository, linkPreviewRepository),
            ChatItemRepositoryImpl(database, false, chatFileRepository, chatMemberRepository, linkPreviewRepository), chatMemberRepository, database)
    }
    // Private and shared, so the chat app repository's item repositories and the chat manager use
    // one file repository.
    private val chatFileRepository by lazy { ChatFileRepositoryImpl(database) }
    // Takes `chatMemberRepository` directly, so its first use builds that repository too.
    override val chatRepository: ChatAppRepository by lazy { ChatAppRepositoryImpl(database, preferenceRepository, chatMemberRepository) }
    override val chatPreference: ChatPreference by lazy { ChatPreference.create(context) }
    override val photoManager: PhotoManager by lazy { PhotoManagerImpl(this) }
    // `appUpdateChecker` and both customer-contact repositories cast this value to
    // `NFALManagerImpl`, so those casts hold only while this line builds that class.
    override val nFALManager: NFALManager by lazy { NFALManagerImpl(context, this) }
    // Takes `nFALManager`, `vendor` and `organizationRepository` as built instances.
    override val organizationChartController: OrganizationChartController by lazy { OrganizationChartController(nFALManager, vendor, organizationRepository) }
    override val workspaceRepository: WorkspaceRepository by lazy { WorkspaceRepositoryImpl(preferenceRepository, fileManager, this) }
    override val linkPreviewManager: LinkPreviewManager by lazy { LinkPreviewManagerImpl(linkPreviewRepository) }
    override val linkPreviewRepository: ChatLinkPreviewRepository by lazy { ChatLinkPreviewRepositoryImpl(database) }
    override val avatarManager: AvatarManager by lazy { AvatarManagerImpl(photoManager) }
    override val chatMemberRepository: ChatMemberRepository by lazy { ChatMemberRepositoryImpl(database) }
    override val organizationRepository: OrganizationRepository by lazy {
        // The workspace repository is read through a lambda, and the workspace account ID is
        // recomputed each time the lambda runs; with no workspace account the lambda yields 0.
        OrganizationRepositoryImpl(database, preferenceRepository, { workspaceRepository }, { accountRepository.workspaceAccountOrNull?.id ?: 0 })
    }
    override val mentionManager: MentionManager by lazy { MentionManagerImpl() }
    // Builds a new bridge on every call, with a fresh customer contact manager from `nFALManager`
    // and a fresh name splitter.
    override fun createCustomerContactManagerBridge(): CustomerContactManagerBridge =
        CustomerContactManagerBridge(nFALManager.createCustomerContactManager(), contactsRepository, categoryRepository, createContactNameSplitter(), nFALManager)
    override val customerContactCategoryRepository: CustomerContactCategoryRepository by lazy {
        // The cast relies on `nFALManager` being an `NFALManagerImpl`; the lambda builds the
        // "contacts" API from `contactApiUrl` each time it is invoked.
        CustomerContactCategoryRepositoryImpl({ (nFALManager as NFALManagerImpl).api({ it.contactApiUrl }, "contacts") }, preferenceRepository)
    }
    override val customerContactCountRepository: CustomerContactCountRepository by lazy {
        // Uses the same "contacts" API lambda as the category repository above, so both read
        // `contactApiUrl` at call time.
        CustomerContactCountRepositoryImpl { (nFALManager as NFALManagerImpl).api({ it.contactApiUrl }, "contacts") }
    }
    override val aiIntelligenceController: AiIntelligenceController by lazy {
        // Takes ten collaborators as built instances, so its first read builds any of them not yet
        // created, including `nFALManager` and the workspace repository.
        AiIntelligenceController(nFALManager, accountRepository, hostAuthRepository, analyticsManager, messageRepository, preferenceRepository,
            workspaceRepository, categoryRepository, appChangeNotifier, notificationManager)
    }

    // ---- cloud storage, office notes, online meetings ----

    override val onlineMeetingManager: OnlineMeetingManager by lazy { OnlineMeetingManagerImpl(this) }
    // Receives the master key cypher directly, alongside the database.
    override val onlineMeetingRepository: OnlineMeetingRepository by lazy { OnlineMeetingRepositoryImpl(context, database, nFMCypher) }
    override val cloudStorageManager: DirectCloudManager by lazy { DirectCloudManagerImpl(this) }
    // Receives only the factory.
    override val gigapodManager: GigapodManager by lazy { GigapodManagerImpl(this) }
    // A new uploader per call.
    override fun createCloudStorageUploaderManager(): CloudStorageUploaderManager = CloudStorageUploaderManagerImpl(this)
    // An expression `when` over the enum must cover every `CloudStorageType`, so adding a type
    // breaks compilation until a branch is added here; each call builds a new picker.
    override fun getCloudStoragePicker(cloudType: CloudStorageType): CloudStoragePickerAPI = when (cloudType) {
        CloudStorageType.DIRECT_CLOUD -> DirectCloudPickerAPIImpl(this)
        CloudStorageType.GIGAPOD -> GigapodPickerAPIImpl(this)
    }
    // A new manager per call, bound to the two URLs it is given and to `preferenceRepository`.
    override fun createOfficeNoteManager(authUrl: String, apiUrl: String): OfficeNoteManager = OfficeNoteManagerImpl(authUrl, apiUrl, preferenceRepository)
}
