/*
 * Wraps one database driver in an object that hands out a query group for each family of tables,
 * and defines the schema that builds every table, full-text index, trigger and view those groups
 * read. Code elsewhere reaches both through extensions on RendaVanDb's class: newInstance wraps a
 * driver in the private implementation, and schema exposes the Schema object. Schema's create must
 * run on an empty database before any query group is used. All query groups and the transaction
 * support share the single driver passed in, so they all see one connection state. The schema
 * reports version 1, and its migrate step runs no SQL.
 */
package app.rendavan.desktop.`data`

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.AfterVersion
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import app.rendavan.desktop.RendaVanDb
import app.rendavan.desktop.schema.AccountExtQueries
import app.rendavan.desktop.schema.AccountQueries
import app.rendavan.desktop.schema.AttachmentQueries
import app.rendavan.desktop.schema.AttendeesQueries
import app.rendavan.desktop.schema.AttendeesSearchQueries
import app.rendavan.desktop.schema.CRLQueries
import app.rendavan.desktop.schema.CalendarAlertsQueries
import app.rendavan.desktop.schema.CalendarCacheQueries
import app.rendavan.desktop.schema.CalendarMetaDataQueries
import app.rendavan.desktop.schema.CalendarStateChangeQueries
import app.rendavan.desktop.schema.CalendarsQueries
import app.rendavan.desktop.schema.CategoriesQueries
import app.rendavan.desktop.schema.ChatFileQueries
import app.rendavan.desktop.schema.ChatItemQueries
import app.rendavan.desktop.schema.ChatLinkPreviewQueries
import app.rendavan.desktop.schema.ChatMemberQueries
import app.rendavan.desktop.schema.ChatRoomQueries
import app.rendavan.desktop.schema.ClipboardQueries
import app.rendavan.desktop.schema.ColorsQueries
import app.rendavan.desktop.schema.CompanyLogoQueries
import app.rendavan.desktop.schema.ConversationQueries
import app.rendavan.desktop.schema.CredentialQueries
import app.rendavan.desktop.schema.EasCommandQueries
import app.rendavan.desktop.schema.EasRecipientQueries
import app.rendavan.desktop.schema.EventsQueries
import app.rendavan.desktop.schema.EventsRawTimesQueries
import app.rendavan.desktop.schema.EventsSearchQueries
import app.rendavan.desktop.schema.ExtendedPropertiesQueries
import app.rendavan.desktop.schema.ExtendedPropertiesSearchQueries
import app.rendavan.desktop.schema.GraphMetaDataQueries
import app.rendavan.desktop.schema.HostAuthQueries
import app.rendavan.desktop.schema.IRMTemplateQueries
import app.rendavan.desktop.schema.InstancesQueries
import app.rendavan.desktop.schema.InstancesSearchQueries
import app.rendavan.desktop.schema.LDAPServerSettingQueries
import app.rendavan.desktop.schema.MailboxQueries
import app.rendavan.desktop.schema.MessageBodyQueries
import app.rendavan.desktop.schema.MessageBridgeQueries
import app.rendavan.desktop.schema.MessageDeleteQueries
import app.rendavan.desktop.schema.MessageMoveQueries
import app.rendavan.desktop.schema.MessageQueries
import app.rendavan.desktop.schema.MessageReferencesQueries
import app.rendavan.desktop.schema.MessageStateChangeQueries
import app.rendavan.desktop.schema.MessageUpdateQueries
import app.rendavan.desktop.schema.NotesQueries
import app.rendavan.desktop.schema.OnlineMeetingQueries
import app.rendavan.desktop.schema.OrganizationDepartmentQueries
import app.rendavan.desktop.schema.OrganizationUserQueries
import app.rendavan.desktop.schema.PIMItemMoveQueries
import app.rendavan.desktop.schema.PeakScheduleQueries
import app.rendavan.desktop.schema.PolicyQueries
import app.rendavan.desktop.schema.RawContactsDataQueries
import app.rendavan.desktop.schema.RawContactsQueries
import app.rendavan.desktop.schema.RecentOutgoingContactsQueries
import app.rendavan.desktop.schema.RecentSuggestionQueries
import app.rendavan.desktop.schema.RemindersQueries
import app.rendavan.desktop.schema.RemindersSearchQueries
import app.rendavan.desktop.schema.SignatureQueries
import app.rendavan.desktop.schema.SuggestContactQueries
import app.rendavan.desktop.schema.SyncItemQueries
import app.rendavan.desktop.schema.TodoListQueries
import kotlin.reflect.KClass

/**
 * Lets code outside this file write RendaVanDb::class.schema while the implementing class stays
 * private. The getter returns the same Schema singleton on every access, so asking for it twice
 * never yields two schema objects.
 */
internal val KClass<RendaVanDb>.schema: SqlSchema<QueryResult.Value<Unit>>
  get() = RendaVanDbImpl.Schema

/**
 * Each call builds a fresh RendaVanDbImpl around the given driver, and with it a fresh set of
 * every query group. Nothing is cached, so two calls with one driver give two objects that share
 * the connection but not their query-group instances. Schema.create must already have run on the
 * driver's database, since the groups expect its tables.
 */
internal fun KClass<RendaVanDb>.newInstance(driver: SqlDriver): RendaVanDb =
    RendaVanDbImpl(driver)

/**
 * Implements RendaVanDb by extending TransacterImpl with the driver, which supplies transaction
 * and transactionWithResult, and by holding one query group per table family. Every group gets the
 * same driver, and SQLDelight tracks the open transaction on the driver. So a transaction started
 * on this object also covers statements issued through any group inside its block. The class is
 * private and is reached only through newInstance.
 */
private class RendaVanDbImpl(
  driver: SqlDriver,
) : TransacterImpl(driver), RendaVanDb {
  // Every property below is built eagerly during construction, in declaration order, from the
  // constructor's driver. They are plain vals, so each returns the same group object for the
  // lifetime of this instance.
  override val accountQueries: AccountQueries = AccountQueries(driver)

  override val accountExtQueries: AccountExtQueries = AccountExtQueries(driver)

  override val attachmentQueries: AttachmentQueries = AttachmentQueries(driver)

  override val attendeesQueries: AttendeesQueries = AttendeesQueries(driver)

  override val attendeesSearchQueries: AttendeesSearchQueries = AttendeesSearchQueries(driver)

  // The property name lower-cases only the first letter of the acronym, so callers must write
  // cRLQueries. The same pattern holds for iRMTemplateQueries, lDAPServerSettingQueries and
  // pIMItemMoveQueries.
  override val cRLQueries: CRLQueries = CRLQueries(driver)

  override val calendarAlertsQueries: CalendarAlertsQueries = CalendarAlertsQueries(driver)

  override val calendarCacheQueries: CalendarCacheQueries = CalendarCacheQueries(driver)

  override val calendarMetaDataQueries: CalendarMetaDataQueries = CalendarMetaDataQueries(driver)

  override val calendarStateChangeQueries: CalendarStateChangeQueries = CalendarStateChangeQueries(driver)

  override val calendarsQueries: CalendarsQueries = CalendarsQueries(driver)

  override val categoriesQueries: CategoriesQueries = CategoriesQueries(driver)

  override val chatFileQueries: ChatFileQueries = ChatFileQueries(driver)

  override val chatItemQueries: ChatItemQueries = ChatItemQueries(driver)

  override val chatLinkPreviewQueries: ChatLinkPreviewQueries = ChatLinkPreviewQueries(driver)

  override val chatMemberQueries: ChatMemberQueries = ChatMemberQueries(driver)

  override val chatRoomQueries: ChatRoomQueries = ChatRoomQueries(driver)

  override val clipboardQueries: ClipboardQueries = ClipboardQueries(driver)

  override val colorsQueries: ColorsQueries = ColorsQueries(driver)

  override val companyLogoQueries: CompanyLogoQueries = CompanyLogoQueries(driver)

  override val conversationQueries: ConversationQueries = ConversationQueries(driver)

  override val credentialQueries: CredentialQueries = CredentialQueries(driver)

  override val easCommandQueries: EasCommandQueries = EasCommandQueries(driver)

  override val easRecipientQueries: EasRecipientQueries = EasRecipientQueries(driver)

  override val eventsQueries: EventsQueries = EventsQueries(driver)

  override val eventsRawTimesQueries: EventsRawTimesQueries = EventsRawTimesQueries(driver)

  override val eventsSearchQueries: EventsSearchQueries = EventsSearchQueries(driver)

  override val extendedPropertiesQueries: ExtendedPropertiesQueries = ExtendedPropertiesQueries(driver)

  override val extendedPropertiesSearchQueries: ExtendedPropertiesSearchQueries = ExtendedPropertiesSearchQueries(driver)

  override val graphMetaDataQueries: GraphMetaDataQueries = GraphMetaDataQueries(driver)

  override val hostAuthQueries: HostAuthQueries = HostAuthQueries(driver)

  override val iRMTemplateQueries: IRMTemplateQueries = IRMTemplateQueries(driver)

  override val instancesQueries: InstancesQueries = InstancesQueries(driver)

  override val instancesSearchQueries: InstancesSearchQueries = InstancesSearchQueries(driver)

  override val lDAPServerSettingQueries: LDAPServerSettingQueries = LDAPServerSettingQueries(driver)

  override val mailboxQueries: MailboxQueries = MailboxQueries(driver)

  override val messageQueries: MessageQueries = MessageQueries(driver)

  override val messageBodyQueries: MessageBodyQueries = MessageBodyQueries(driver)

  override val messageBridgeQueries: MessageBridgeQueries = MessageBridgeQueries(driver)

  override val messageDeleteQueries: MessageDeleteQueries = MessageDeleteQueries(driver)

  override val messageMoveQueries: MessageMoveQueries = MessageMoveQueries(driver)

  override val messageReferencesQueries: MessageReferencesQueries = MessageReferencesQueries(driver)

  override val messageStateChangeQueries: MessageStateChangeQueries = MessageStateChangeQueries(driver)

  override val messageUpdateQueries: MessageUpdateQueries = MessageUpdateQueries(driver)

  override val onlineMeetingQueries: OnlineMeetingQueries = OnlineMeetingQueries(driver)

  override val organizationDepartmentQueries: OrganizationDepartmentQueries = OrganizationDepartmentQueries(driver)

  override val organizationUserQueries: OrganizationUserQueries = OrganizationUserQueries(driver)

  override val pIMItemMoveQueries: PIMItemMoveQueries = PIMItemMoveQueries(driver)

  override val peakScheduleQueries: PeakScheduleQueries = PeakScheduleQueries(driver)

  override val policyQueries: PolicyQueries = PolicyQueries(driver)

  override val rawContactsQueries: RawContactsQueries = RawContactsQueries(driver)

  override val rawContactsDataQueries: RawContactsDataQueries = RawContactsDataQueries(driver)

  override val recentOutgoingContactsQueries: RecentOutgoingContactsQueries = RecentOutgoingContactsQueries(driver)

  override val recentSuggestionQueries: RecentSuggestionQueries = RecentSuggestionQueries(driver)

  override val remindersQueries: RemindersQueries = RemindersQueries(driver)

  override val remindersSearchQueries: RemindersSearchQueries = RemindersSearchQueries(driver)

  override val signatureQueries: SignatureQueries = SignatureQueries(driver)

  override val suggestContactQueries: SuggestContactQueries = SuggestContactQueries(driver)

  override val todoListQueries: TodoListQueries = TodoListQueries(driver)

  override val notesQueries: NotesQueries = NotesQueries(driver)

  // Holds no state, so the single object serves every database and driver it is handed to.
  object Schema : SqlSchema<QueryResult.Value<Unit>> {
    // Code that stores a database's version and compares it with this value would call migrate for
    // an older database. Because migrate runs no SQL, raising this number alone changes no
    // existing tables.
    override val version: Long
      get() = 1

    /**
     * Creates the tables, the full-text table and the view that the query groups read, in an order
     * where every table a view selects from exists before the view.
     */
    override fun create(driver: SqlDriver): QueryResult.Value<Unit> {
      // Each statement passes null as the identifier, so the driver keeps no cached prepared
      // statement for one-off DDL, and 0 as the parameter count, since the SQL has no
      // placeholders. trimMargin strips everything up to and including each leading bar and drops
      // the blank first and last lines. In HostAuth, deviceType is the only NOT NULL column and
      // defaults to an empty string, so an insert naming no other column still succeeds with the
      // rest left null.
      driver.execute(null, """
          |CREATE TABLE HostAuth (
          |  _id INTEGER PRIMARY KEY AUTOINCREMENT,
          |  protocol TEXT,
          |  address TEXT,
          |  port INTEGER,
          |  flags INTEGER,
          |  login TEXT,
          |  password TEXT,
          |  domain TEXT,
          |  accountKey INTEGER,
          |  certAlias TEXT,
          |  serverCert BLOB,
          |  deviceType TEXT NOT NULL DEFAULT '',
          |  userAgent TEXT,
          |  userAgentExtra TEXT,
          |  ip TEXT,
          |  type TEXT,
          |  extra1 TEXT,
          |  extra2 TEXT,
          |  extra3 TEXT,
          |  nfalToken TEXT,
          |  graphToken TEXT,
          |  proxyInfo TEXT,
          |  credentialKey INTEGER
          |)
          """.trimMargin(), 0)
      // Defaults let a row be inserted with little more than an address: accountKey, securityType
      // and flags fall back to 0, and serverPort to 389, the standard LDAP port. Like every table
      // here, _id uses AUTOINCREMENT, so SQLite records the highest id issued in sqlite_sequence
      // and never reissues an id after its row is deleted.
      driver.execute(null, """
          |CREATE TABLE LDAPServerSetting (
          |  _id INTEGER PRIMARY KEY AUTOINCREMENT,
          |  accountKey INTEGER NOT NULL DEFAULT 0,
          |  serverId TEXT,
          |  serverAddress TEXT,
          |  serverPort INTEGER NOT NULL DEFAULT 389,
          |  securityType INTEGER NOT NULL DEFAULT 0,
          |  bindDN TEXT,
          |  bindPassword TEXT,
          |  baseDN TEXT,
          |  flags INTEGER NOT NULL DEFAULT 0
          |)
          """.trimMargin(), 0)
      // url is NOT NULL and UNIQUE, so a second plain INSERT for the same url fails with a
      // constraint error. Refreshing an entry needs UPDATE or INSERT OR REPLACE. data must be
      // supplied on every insert because it is NOT NULL with no default.
      driver.execute(null, """
          |CREATE TABLE CRL (
          |  _id INTEGER PRIMARY KEY AUTOINCREMENT,
          |  url TEXT NOT NULL UNIQUE,
          |  data BLOB NOT NULL,
          |  lastUpdate INTEGER NOT NULL DEFAULT 0
          |)
          """.trimMargin(), 0)
      // Every column except emailAddress and certificate is NOT NULL with a default. So a row
      // inserted with only an address reads back zeros for validFrom, validTo, lastUpdate, flags,
      // keyUsages, isRevoked and crlReason, and an empty distributionList, rather than nulls.
      // Nothing makes emailAddress unique, so one address may appear in several rows, for example
      // under different accountKey values.
      driver.execute(null, """
          |CREATE TABLE EasRecipient (
          |  _id INTEGER PRIMARY KEY AUTOINCREMENT,
          |  emailAddress TEXT,
          |  certificate TEXT,
          |  accountKey INTEGER NOT NULL DEFAULT 0,
          |  validFrom INTEGER NOT NULL DEFAULT 0,
          |  validTo INTEGER NOT NULL DEFAULT 0,
          |  lastUpdate INTEGER NOT NULL DEFAULT 0,
          |  flags INTEGER NOT NULL DEFAULT 0,
          |  keyUsages INTEGER NOT NULL DEFAULT 0,
          |  isRevoked INTEGER NOT NULL DEFAULT 0,
          |  crlReason INTEGER NOT NULL DEFAULT 0,
          |  distributionList TEXT NOT NULL DEFAULT ''
          |)
          """.trimMargin(), 0)
      // No table in this schema declares a FOREIGN KEY clause. Integer columns named after other
      // rows, such as hostAuthKeyRecv, hostAuthKeySend, policyKey and the signature keys here, are
      // therefore plain numbers. SQLite neither checks that the referenced row exists nor removes
      // dependent rows when one is deleted, so code that deletes an account must clean up related
      // tables itself. Their default of 0 never matches an AUTOINCREMENT id, which starts at 1,
      // unless a row was inserted with an explicit _id of 0.
      driver.execute(null, """
          |CREATE TABLE Account (
          |  _id INTEGER PRIMARY KEY AUTOINCREMENT,
          |  displayName TEXT,
          |  initialName TEXT,
          |  emailAddress TEXT,
          |  syncKey TEXT,
          |  syncLookback INTEGER NOT NULL DEFAULT 0,
          |  syncInterval INTEGER NOT NULL DEFAULT 0,
          |  hostAuthKeyRecv INTEGER NOT NULL DEFAULT 0,
          |  hostAuthKeySend INTEGER NOT NULL DEFAULT 0,
          |  flags INTEGER NOT NULL DEFAULT 0,
          |  ewsFlags INTEGER NOT NULL DEFAULT 0,
          |  compatibilityUuid TEXT,
          |  senderName TEXT,
          |  ringtoneUri TEXT,
          |  protocolVersion TEXT,
          |  newMessageCount INTEGER NOT NULL DEFAULT 0,
          |  securitySyncKey TEXT,
          |  policyKey INTEGER NOT NULL DEFAULT 0,
          |  pingDuration INTEGER NOT NULL DEFAULT 0,
          |  bodyTruncationSize INTEGER NOT NULL DEFAULT 0,
          |  certAlias TEXT,
          |  userSyncWhenRoaming INTEGER NOT NULL DEFAULT 0,
          |  userAllowHtmlEmail INTEGER NOT NULL DEFAULT 0,
          |  peakSyncInterval INTEGER NOT NULL DEFAULT 0,
          |  calendarInterval INTEGER NOT NULL DEFAULT 0,
          |  galSearchRange INTEGER NOT NULL DEFAULT 0,
          |  messageFormat INTEGER NOT NULL DEFAULT 0,
          |  downloadOptions INTEGER NOT NULL DEFAULT 0,
          |  maxPingFolder INTEGER NOT NULL DEFAULT 0,
          |  syncSMS INTEGER NOT NULL DEFAULT 0,
          |  signedAlgorithm INTEGER NOT NULL DEFAULT 0,
          |  encryptedAlgorithm INTEGER NOT NULL DEFAULT 0,
          |  useSMIMEFlags INTEGER NOT NULL DEFAULT 0,
          |  autoSyncEnabled INTEGER NOT NULL DEFAULT 0,
          |  useSystemBackgroundData INTEGER NOT NULL DEFAULT 0,
          |  lastWakeupTriggerTime INTEGER NOT NULL DEFAULT 0,
          |  syncMark INTEGER NOT NULL DEFAULT 0,
          |  accountColor INTEGER NOT NULL DEFAULT 0,
          |  protocolType INTEGER NOT NULL DEFAULT 0,
          |  smimeSignedKey TEXT,
          |  smimeEncryptedKey TEXT,
          |  syncFlags INTEGER NOT NULL DEFAULT 0,
          |  migrationInfo INTEGER NOT NULL DEFAULT 0,
          |  usePlainQuery INTEGER NOT NULL DEFAULT 0,
          |  serverType TEXT,
          |  alias TEXT,
          |  primaryEmail TEXT,
          |  newSignatureKey INTEGER NOT NULL DEFAULT 0,
          |  replySignatureKey INTEGER NOT NULL DEFAULT 0,
          |  connectedAccount TEXT,
          |  photoKey TEXT,
          |  ewsUrl TEXT,
          |  ewsUseTrustAll INTEGER NOT NULL DEFAULT 0,
          |  evUrl TEXT,
          |  evTrustAll INTEGER NOT NULL DEFAULT 0,
          |  deviceId TEXT,
          |  autoDownloadLimitSize INTEGER NOT NULL DEFAULT 0,
          |  autoDownloadNetworkMode INTEGER NOT NULL DEFAULT 0,
          |  useHexFormatDeviceId INTEGER NOT NULL DEFAULT 0,
          |  exchangeBuildNumber TEXT,
          |  ownerAccountKey INTEGER NOT NULL DEFAULT 0,
          |  accountExtraData TEXT,
          |  categorySyncKey TEXT,
          |  connectedEwsInfo TEXT,
          |  extraFlags INTEGER NOT NULL DEFAULT 0,
          |  nfalValue TEXT,
          |  extraData TEXT,
          |  connectedDavInfo TEXT,
          |  focusedServiceType INTEGER NOT NULL DEFAULT 0,
          |  sendMailAs TEXT,
          |  defaultSendMailAsId INTEGER NOT NULL DEFAULT 0
          |)
          """.trimMargin(), 0)
      // expiration defaults to 0, so a row saved without it reads back 0 rather than null.
      // providerId has no UNIQUE constraint, so several rows may share one providerId value.
      driver.execute(null, """
          |CREATE TABLE Credential (
          |  _id INTEGER PRIMARY KEY AUTOINCREMENT,
          |  providerId TEXT,
          |  accessToken TEXT,
          |  refreshToken TEXT,
          |  expiration INTEGER NOT NULL DEFAULT 0
          |)
          """.trimMargin(), 0)
      // Every numeric column is NOT NULL DEFAULT 0, so inserting a row with no values yields one
      // where every limit and flag reads 0. Only the four TEXT columns can be null.
      driver.execute(null, """
          |CREATE TABLE Policy (
          |  _id INTEGER PRIMARY KEY AUTOINCREMENT,
          |  passwordMode INTEGER NOT NULL DEFAULT 0,
          |  passwordMinLength INTEGER NOT NULL DEFAULT 0,
          |  passwordMaxFails INTEGER NOT NULL DEFAULT 0,
          |  passwordExpirationDays INTEGER NOT NULL DEFAULT 0,
          |  passwordHistory INTEGER NOT NULL DEFAULT 0,
          |  passwordComplexChars INTEGER NOT NULL DEFAULT 0,
          |  maxScreenLockTime INTEGER NOT NULL DEFAULT 0,
          |  requireRemoteWipe INTEGER NOT NULL DEFAULT 0,
          |  requireEncryption INTEGER NOT NULL DEFAULT 0,
          |  requireEncryptionExternal INTEGER NOT NULL DEFAULT 0,
          |  requireManualSyncWhenRoaming INTEGER NOT NULL DEFAULT 0,
          |  dontAllowCamera INTEGER NOT NULL DEFAULT 0,
          |  dontAllowAttachments INTEGER NOT NULL DEFAULT 0,
          |  dontAllowHtml INTEGER NOT NULL DEFAULT 0,
          |  maxAttachmentSize INTEGER NOT NULL DEFAULT 0,
          |  maxTextTruncationSize INTEGER NOT NULL DEFAULT 0,
          |  maxHtmlTruncationSize INTEGER NOT NULL DEFAULT 0,
          |  maxEmailLookback INTEGER NOT NULL DEFAULT 0,
          |  maxCalendarLookback INTEGER NOT NULL DEFAULT 0,
          |  passwordRecoveryEnabled INTEGER NOT NULL DEFAULT 0,
          |  protocolPoliciesEnforced TEXT,
          |  protocolPoliciesUnsupported TEXT,
          |  allowBluetooth INTEGER NOT NULL DEFAULT 0,
          |  dontAllowSimpleDevicePassword INTEGER NOT NULL DEFAULT 0,
          |  dontAllowStorageCard INTEGER NOT NULL DEFAULT 0,
          |  dontAllowUnsignedApplications INTEGER NOT NULL DEFAULT 0,
          |  dontAllowWiFi INTEGER NOT NULL DEFAULT 0,
          |  dontAllowTextMessaging INTEGER NOT NULL DEFAULT 0,
          |  dontAllowIrDA INTEGER NOT NULL DEFAULT 0,
          |  dontAllowDesktopSync INTEGER NOT NULL DEFAULT 0,
          |  dontAllowBrowser INTEGER NOT NULL DEFAULT 0,
          |  dontAllowConsumerEmail INTEGER NOT NULL DEFAULT 0,
          |  dontAllowRemoteDesktop INTEGER NOT NULL DEFAULT 0,
          |  dontAllowInternetSharing INTEGER NOT NULL DEFAULT 0,
          |  requireEncryptedSMIMEMessages INTEGER NOT NULL DEFAULT 0,
          |  allowSMIMESoftCerts INTEGER NOT NULL DEFAULT 0,
          |  allowSMIMEEncryptionAlgorithmNegotiation INTEGER NOT NULL DEFAULT 0,
          |  requireSignedSMIMEMessages INTEGER NOT NULL DEFAULT 0,
          |  requireSignedSMIMEAlgorithm INTEGER NOT NULL DEFAULT 0,
          |  requireEncryptionSMIMEAlgorithm INTEGER NOT NULL DEFAULT 0,
          |  dontAllowPop3Imap INTEGER NOT NULL DEFAULT 0,
          |  dontAllowUnsignedInstallationPackages INTEGER NOT NULL DEFAULT 0,
          |  unapprovedInRomApplicationList TEXT,
          |  approvedInRomApplicationList TEXT,
          |  alphanumericDevicePasswordRequired INTEGER NOT NULL DEFAULT 0,
          |  requireAccountOnlyRemoteWipe INTEGER NOT NULL DEFAULT 0
          |)
          """.trimMargin(), 0)
      driver.execute(null, SyncItemQueries.createTable("TodoList"), 0)
      driver.execute(null, SyncItemQueries.createTable("Notes"), 0)
      // The two contact tables take their DDL from constants on their query classes rather than
      // from inline text, so their columns are changed at RawContactsQueries.CREATE and
      // RawContactsDataQueries.CREATE.
      driver.execute(null, RawContactsQueries.CREATE, 0)
      driver.execute(null, RawContactsDataQueries.CREATE, 0)
      // The composite UNIQUE (mailboxKey, serverId) lets a serverId appear once per mailbox.
      // Inserting (mailboxKey 4, serverId "a") twice fails on the second insert, while (5, "a") is
      // accepted. All three data columns are NOT NULL without defaults, so every insert must
      // supply accountKey, mailboxKey and serverId.
      driver.execute(null, """
          |CREATE TABLE InitSyncItem (
          |  _id INTEGER PRIMARY KEY AUTOINCREMENT,
          |  accountKey INTEGER NOT NULL,
          |  mailboxKey INTEGER NOT NULL,
          |  serverId TEXT NOT NULL,
          |  UNIQUE (mailboxKey, serverId)
          |)
          """.trimMargin(), 0)
      // propertyKey and propertyData both default to an empty string. There is no UNIQUE
      // (accountKey, propertyKey), so writing the same property again with INSERT adds a second
      // row instead of replacing the first, and readers must pick which row counts.
      driver.execute(null, """
          |CREATE TABLE AccountExt (
          |  _id INTEGER PRIMARY KEY AUTOINCREMENT,
          |  accountKey INTEGER NOT NULL DEFAULT 0,
          |  propertyKey TEXT NOT NULL DEFAULT '',
          |  propertyData TEXT NOT NULL DEFAULT ''
          |)
          """.trimMargin(), 0)
      // Most counters and sync fields are nullable. type, flags, messageCount, the two
      // lastNotified columns, the favorite, view and share columns and flags2 are NOT NULL DEFAULT
      // 0, so readers can rely on a number there. parentKey and parentServerId are separate,
      // unchecked columns, and nothing in the schema keeps them in agreement.
      driver.execute(null, """
          |CREATE TABLE Mailbox (
          |  _id INTEGER PRIMARY KEY AUTOINCREMENT,
          |  displayName TEXT,
          |  serverId TEXT,
          |  parentServerId TEXT,
          |  parentKey INTEGER,
          |  accountKey INTEGER,
          |  type INTEGER NOT NULL DEFAULT 0,
          |  delimiter INTEGER,
          |  syncKey TEXT,
          |  syncLookback INTEGER,
          |  syncInterval INTEGER,
          |  syncTime INTEGER,
          |  unreadCount INTEGER,
          |  flagVisible INTEGER,
          |  flags INTEGER NOT NULL DEFAULT 0,
          |  visibleLimit INTEGER,
          |  syncStatus TEXT,
          |  messageCount INTEGER NOT NULL DEFAULT 0,
          |  lastTouchedTime INTEGER,
          |  uiSyncStatus INTEGER,
          |  uiLastSyncResult INTEGER,
          |  lastNotifiedMessageKey INTEGER NOT NULL DEFAULT 0,
          |  lastNotifiedMessageCount INTEGER NOT NULL DEFAULT 0,
          |  totalCount INTEGER,
          |  hierarchicalName TEXT,
          |  lastFullSyncTime INTEGER,
          |  suspendSync INTEGER NOT NULL DEFAULT 0,
          |  attemptDate INTEGER NOT NULL DEFAULT 0,
          |  earliestDate INTEGER NOT NULL DEFAULT 0,
          |  favoriteFlags INTEGER NOT NULL DEFAULT 0,
          |  isExpended INTEGER NOT NULL DEFAULT 0,
          |  favoriteOrder INTEGER NOT NULL DEFAULT 0,
          |  viewOption INTEGER NOT NULL DEFAULT 0,
          |  shareFlags INTEGER NOT NULL DEFAULT 0,
          |  syncResult TEXT,
          |  syncErrorDetails TEXT,
          |  ewsInfo TEXT,
          |  folderPermission TEXT,
          |  color INTEGER,
          |  lastSyncLookback INTEGER,
          |  flags2 INTEGER NOT NULL DEFAULT 0,
          |  eTag TEXT,
          |  extraGsuite TEXT,
          |  inboxCategory INTEGER,
          |  connectedEwsId TEXT,
          |  extraDav TEXT,
          |  nextPageToken TEXT,
          |  shortDisplayName TEXT,
          |  remoteMailboxInfo TEXT
          |)
          """.trimMargin(), 0)
      // Almost every column is nullable, including flagRead, flagLoaded and mailboxKey, so queries
      // comparing them must allow for null. The first NOT NULL DEFAULT 0 column is flagStartDate;
      // later ones cover the view dates, flagError, sensitivity, deleteFlags, the AI status
      // fields, syncMark, rfc822Size and draftInfo. Inserts, deletes and updates of the watched
      // text columns here also fire the MessageFts triggers made near the end of create.
      driver.execute(null, """
          |CREATE TABLE Message (
          |  _id INTEGER PRIMARY KEY AUTOINCREMENT,
          |  syncServerId TEXT,
          |  syncServerTimeStamp INTEGER,
          |  displayName TEXT,
          |  timeStamp INTEGER,
          |  subject TEXT,
          |  flagRead INTEGER,
          |  flagLoaded INTEGER,
          |  flagFavorite INTEGER,
          |  flagAttachment INTEGER,
          |  flags INTEGER,
          |  clientId INTEGER,
          |  messageId TEXT,
          |  mailboxKey INTEGER,
          |  accountKey INTEGER,
          |  fromList TEXT,
          |  toList TEXT,
          |  ccList TEXT,
          |  bccList TEXT,
          |  replyToList TEXT,
          |  meetingInfo TEXT,
          |  snippet TEXT,
          |  protocolSearchInfo TEXT,
          |  threadTopic TEXT,
          |  syncData TEXT,
          |  flagSeen INTEGER,
          |  priority TEXT,
          |  smimeFlags INTEGER,
          |  smimeSignature TEXT,
          |  flagsFetchError INTEGER,
          |  bodyType INTEGER,
          |  newMeetingInfo TEXT,
          |  conversationId TEXT,
          |  conversationIndex TEXT,
          |  smimeSignatureState INTEGER,
          |  flagFavoriteComplete INTEGER,
          |  failedRecipients TEXT,
          |  smimeError INTEGER,
          |  categories TEXT,
          |  trackingFlags INTEGER,
          |  flags2 INTEGER,
          |  lastReplyTime INTEGER,
          |  sourceMailboxKey INTEGER,
          |  flagStartDate INTEGER NOT NULL DEFAULT 0,
          |  flagDueDate INTEGER NOT NULL DEFAULT 0,
          |  flagCompleteDate INTEGER NOT NULL DEFAULT 0,
          |  flagInfo TEXT,
          |  flagInlineAttachments INTEGER NOT NULL DEFAULT 0,
          |  markView INTEGER NOT NULL DEFAULT 0,
          |  flagViewStartDate INTEGER NOT NULL DEFAULT 0,
          |  flagViewEndDate INTEGER NOT NULL DEFAULT 0,
          |  flagViewCompleteDate INTEGER NOT NULL DEFAULT 0,
          |  flagReminder INTEGER NOT NULL DEFAULT 0,
          |  flagReminderStatus INTEGER NOT NULL DEFAULT 0,
          |  searchKeyword TEXT,
          |  flagCalendarLoaded INTEGER NOT NULL DEFAULT 0,
          |  displayTo TEXT,
          |  fromAddress TEXT,
          |  flagNewMail INTEGER,
          |  fromDomain TEXT,
          |  flagError INTEGER NOT NULL DEFAULT 0,
          |  irmId TEXT,
          |  irmName TEXT,
          |  irmDescription TEXT,
          |  irmContentOwner TEXT,
          |  irmExpiryDate INTEGER,
          |  irmPolicyFlags INTEGER,
          |  flagSubject TEXT,
          |  flagType TEXT,
          |  delaySendTime INTEGER,
          |  delaySendType INTEGER,
          |  sensitivity INTEGER NOT NULL DEFAULT 0,
          |  srvMessageId TEXT,
          |  srvInReplyTo TEXT,
          |  messageHeader TEXT,
          |  signatureKey INTEGER,
          |  flagErrorDetail INTEGER,
          |  mainMailboxKey INTEGER,
          |  connectedAccountId TEXT,
          |  classification TEXT,
          |  senderTimestamp INTEGER NOT NULL DEFAULT 0,
          |  referredConversationIndex TEXT,
          |  referredMessageDateReceived INTEGER,
          |  messageClientId TEXT,
          |  linkEwsId TEXT,
          |  deleteFlags INTEGER NOT NULL DEFAULT 0,
          |  tryCount INTEGER,
          |  ewsChangeKey TEXT,
          |  historyId INTEGER,
          |  messageType INTEGER,
          |  draftId TEXT,
          |  messageReferences TEXT,
          |  nrlLink TEXT,
          |  flagsDMS INTEGER,
          |  uid TEXT,
          |  metaGraphKey INTEGER,
          |  inboxFocused INTEGER,
          |  flagMimeLoaded INTEGER,
          |  primaryMessageId TEXT,
          |  messageAttribute INTEGER,
          |  gmailOption INTEGER,
          |  primaryFocusInbox INTEGER,
          |  sendMailAsId INTEGER,
          |  aiEmailClassification TEXT,
          |  aiFeedback INTEGER,
          |  aiEmailStatus INTEGER NOT NULL DEFAULT 0,
          |  aiExtraction TEXT,
          |  aiExtractionFeedback INTEGER,
          |  isHidden INTEGER NOT NULL DEFAULT 0,
          |  syncMark INTEGER NOT NULL DEFAULT 0,
          |  unifiedIgnoreTaskIds TEXT,
          |  aiTaskStartDate INTEGER NOT NULL DEFAULT 0,
          |  aiTaskEndDate INTEGER NOT NULL DEFAULT 0,
          |  aiExtractionFlag INTEGER NOT NULL DEFAULT 0,
          |  aiSummaryRequestTime INTEGER NOT NULL DEFAULT 0,
          |  sourceOrgMessageId TEXT,
          |  rfc822Size INTEGER NOT NULL DEFAULT 0,
          |  draftInfo INTEGER NOT NULL DEFAULT 0
          |)
          """.trimMargin(), 0)
      // Repeats most of Message's columns but declares _id as INTEGER PRIMARY KEY without
      // AUTOINCREMENT. An insert may therefore carry a Message row's own _id and keep it, and a
      // second row with the same _id fails the primary key. An insert without _id gets one above
      // the current maximum, which can reuse the id of a deleted row.
      driver.execute(null, """
          |CREATE TABLE Message_Updates (
          |  _id INTEGER PRIMARY KEY,
          |  syncServerId TEXT,
          |  syncServerTimeStamp INTEGER,
          |  displayName TEXT,
          |  timeStamp INTEGER,
          |  subject TEXT,
          |  flagRead INTEGER,
          |  flagLoaded INTEGER,
          |  flagFavorite INTEGER,
          |  flagAttachment INTEGER,
          |  flags INTEGER,
          |  clientId INTEGER,
          |  messageId TEXT,
          |  mailboxKey INTEGER,
          |  accountKey INTEGER,
          |  fromList TEXT,
          |  toList TEXT,
          |  ccList TEXT,
          |  bccList TEXT,
          |  replyToList TEXT,
          |  meetingInfo TEXT,
          |  snippet TEXT,
          |  protocolSearchInfo TEXT,
          |  threadTopic TEXT,
          |  syncData TEXT,
          |  flagSeen INTEGER,
          |  priority TEXT,
          |  smimeFlags INTEGER,
          |  smimeSignature TEXT,
          |  flagsFetchError INTEGER,
          |  bodyType INTEGER,
          |  newMeetingInfo TEXT,
          |  conversationId TEXT,
          |  conversationIndex TEXT,
          |  smimeSignatureState INTEGER,
          |  flagFavoriteComplete INTEGER,
          |  failedRecipients TEXT,
          |  smime_error INTEGER,
          |  categories TEXT,
          |  trackingFlags INTEGER,
          |  flags2 INTEGER,
          |  lastReplyTime INTEGER,
          |  sourceMailboxKey INTEGER,
          |  flagStartDate INTEGER NOT NULL DEFAULT 0,
          |  flagDueDate INTEGER NOT NULL DEFAULT 0,
          |  flagCompleteDate INTEGER NOT NULL DEFAULT 0,
          |  flagInfo TEXT,
          |  flagInlineAttachments INTEGER NOT NULL DEFAULT 0,
          |  markView INTEGER NOT NULL DEFAULT 0,
          |  flagViewStartDate INTEGER NOT NULL DEFAULT 0,
          |  flagViewEndDate INTEGER NOT NULL DEFAULT 0,
          |  flagViewCompleteDate INTEGER NOT NULL DEFAULT 0,
          |  flagReminder INTEGER NOT NULL DEFAULT 0,
          |  flagReminderStatus INTEGER NOT NULL DEFAULT 0,
          |  searchKeyword TEXT,
          |  flagCalendarLoaded INTEGER NOT NULL DEFAULT 0,
          |  displayTo TEXT,
          |  fromAddress TEXT,
          |  flagNewMail INTEGER,
          |  fromDomain TEXT,
          |  flagError INTEGER NOT NULL DEFAULT 0,
          |  irmId TEXT,
          |  irmName TEXT,
          |  irmDescription TEXT,
          |  irmContentOwner TEXT,
          |  irmExpiryDate INTEGER,
          |  irmPolicyFlags INTEGER,
          |  flagSubject TEXT,
          |  flagType TEXT,
          |  delaySendTime INTEGER,
          |  delaySendType INTEGER,
          |  sensitivity INTEGER NOT NULL DEFAULT 0,
          |  srvMessageId TEXT,
          |  srvInReplyTo TEXT,
          |  messageHeader TEXT,
          |  signatureKey INTEGER,
          |  flagErrorDetail INTEGER,
          |  mainMailboxKey INTEGER,
          |  connectedAccountId TEXT,
          |  classification TEXT,
          |  senderTimestamp INTEGER NOT NULL DEFAULT 0,
          |  referredConversationIndex TEXT,
          |  referredMessageDateReceived INTEGER,
          |  messageClientId TEXT,
          |  linkEwsId TEXT,
          |  deleteFlags INTEGER NOT NULL DEFAULT 0,
          |  tryCount INTEGER,
          |  ewsChangeKey TEXT,
          |  historyId INTEGER,
          |  messageType INTEGER,
          |  draftId TEXT,
          |  messageReferences TEXT,
          |  nrlLink TEXT,
          |  flagsDMS INTEGER,
          |  uid TEXT,
          |  metaGraphKey INTEGER,
          |  inboxFocused INTEGER,
          |  flagMimeLoaded INTEGER,
          |  primaryMessageId TEXT,
          |  messageAttribute INTEGER,
          |  gmailOption INTEGER,
          |  primaryFocusInbox INTEGER,
          |  sendMailAsId INTEGER,
          |  aiEmailClassification TEXT,
          |  aiFeedback INTEGER,
          |  aiEmailStatus INTEGER NOT NULL DEFAULT 0,
          |  aiExtraction TEXT,
          |  aiExtractionFeedback INTEGER,
          |  isHidden INTEGER NOT NULL DEFAULT 0,
          |  syncMark INTEGER NOT NULL DEFAULT 0,
          |  unifiedIgnoreTaskIds TEXT,
          |  aiTaskStartDate INTEGER NOT NULL DEFAULT 0,
          |  aiTaskEndDate INTEGER NOT NULL DEFAULT 0,
          |  aiExtractionFlag INTEGER NOT NULL DEFAULT 0,
          |  aiSummaryRequestTime INTEGER NOT NULL DEFAULT 0,
          |  sourceOrgMessageId TEXT
          |)
          """.trimMargin(), 0)
      // Built like Message_Updates, with the same plain INTEGER PRIMARY KEY, so at most one row
      // per _id exists here at a time. Inserting an id already present fails unless the statement
      // uses OR REPLACE or OR IGNORE.
      driver.execute(null, """
          |CREATE TABLE Message_Deletes (
          |  _id INTEGER PRIMARY KEY,
          |  syncServerId TEXT,
          |  syncServerTimeStamp INTEGER,
          |  displayName TEXT,
          |  timeStamp INTEGER,
          |  subject TEXT,
          |  flagRead INTEGER,
          |  flagLoaded INTEGER,
          |  flagFavorite INTEGER,
          |  flagAttachment INTEGER,
          |  flags INTEGER,
          |  clientId INTEGER,
          |  messageId TEXT,
          |  mailboxKey INTEGER,
          |  accountKey INTEGER,
          |  fromList TEXT,
          |  toList TEXT,
          |  ccList TEXT,
          |  bccList TEXT,
          |  replyToList TEXT,
          |  meetingInfo TEXT,
          |  snippet TEXT,
          |  protocolSearchInfo TEXT,
          |  threadTopic TEXT,
          |  syncData TEXT,
          |  flagSeen INTEGER,
          |  priority TEXT,
          |  smimeFlags INTEGER,
          |  smimeSignature TEXT,
          |  flagsFetchError INTEGER,
          |  bodyType INTEGER,
          |  newMeetingInfo TEXT,
          |  conversationId TEXT,
          |  conversationIndex TEXT,
          |  smimeSignatureState INTEGER,
          |  flagFavoriteComplete INTEGER,
          |  failedRecipients TEXT,
          |  smime_error INTEGER,
          |  categories TEXT,
          |  trackingFlags INTEGER,
          |  flags2 INTEGER,
          |  lastReplyTime INTEGER,
          |  sourceMailboxKey INTEGER,
          |  flagStartDate INTEGER NOT NULL DEFAULT 0,
          |  flagDueDate INTEGER NOT NULL DEFAULT 0,
          |  flagCompleteDate INTEGER NOT NULL DEFAULT 0,
          |  flagInfo TEXT,
          |  flagInlineAttachments INTEGER NOT NULL DEFAULT 0,
          |  markView INTEGER NOT NULL DEFAULT 0,
          |  flagViewStartDate INTEGER NOT NULL DEFAULT 0,
          |  flagViewEndDate INTEGER NOT NULL DEFAULT 0,
          |  flagViewCompleteDate INTEGER NOT NULL DEFAULT 0,
          |  flagReminder INTEGER NOT NULL DEFAULT 0,
          |  flagReminderStatus INTEGER NOT NULL DEFAULT 0,
          |  searchKeyword TEXT,
          |  flagCalendarLoaded INTEGER NOT NULL DEFAULT 0,
          |  displayTo TEXT,
          |  fromAddress TEXT,
          |  flagNewMail INTEGER,
          |  fromDomain TEXT,
          |  flagError INTEGER NOT NULL DEFAULT 0,
          |  irmId TEXT,
          |  irmName TEXT,
          |  irmDescription TEXT,
          |  irmContentOwner TEXT,
          |  irmExpiryDate INTEGER,
          |  irmPolicyFlags INTEGER,
          |  flagSubject TEXT,
          |  flagType TEXT,
          |  delaySendTime INTEGER,
          |  delaySendType INTEGER,
          |  sensitivity INTEGER NOT NULL DEFAULT 0,
          |  srvMessageId TEXT,
          |  srvInReplyTo TEXT,
          |  messageHeader TEXT,
          |  signatureKey INTEGER,
          |  flagErrorDetail INTEGER,
          |  mainMailboxKey INTEGER,
          |  connectedAccountId TEXT,
          |  classification TEXT,
          |  senderTimestamp INTEGER NOT NULL DEFAULT 0,
          |  referredConversationIndex TEXT,
          |  referredMessageDateReceived INTEGER,
          |  messageClientId TEXT,
          |  linkEwsId TEXT,
          |  deleteFlags INTEGER NOT NULL DEFAULT 0,
          |  tryCount INTEGER,
          |  ewsChangeKey TEXT,
          |  historyId INTEGER,
          |  messageType INTEGER,
          |  draftId TEXT,
          |  messageReferences TEXT,
          |  nrlLink TEXT,
          |  flagsDMS INTEGER,
          |  uid TEXT,
          |  metaGraphKey INTEGER,
          |  inboxFocused INTEGER,
          |  flagMimeLoaded INTEGER,
          |  primaryMessageId TEXT,
          |  messageAttribute INTEGER,
          |  gmailOption INTEGER,
          |  primaryFocusInbox INTEGER,
          |  sendMailAsId INTEGER,
          |  aiEmailClassification TEXT,
          |  aiFeedback INTEGER,
          |  aiEmailStatus INTEGER NOT NULL DEFAULT 0,
          |  aiExtraction TEXT,
          |  aiExtractionFeedback INTEGER,
          |  isHidden INTEGER NOT NULL DEFAULT 0,
          |  syncMark INTEGER NOT NULL DEFAULT 0,
          |  unifiedIgnoreTaskIds TEXT,
          |  aiTaskStartDate INTEGER NOT NULL DEFAULT 0,
          |  aiTaskEndDate INTEGER NOT NULL DEFAULT 0,
          |  aiExtractionFlag INTEGER NOT NULL DEFAULT 0,
          |  aiSummaryRequestTime INTEGER NOT NULL DEFAULT 0,
          |  sourceOrgMessageId TEXT
          |)
          """.trimMargin(), 0)
      // Each row pairs a messageId with a mailboxKey, and ViewMessage reads it to list a message
      // under mailboxes other than its own. No UNIQUE constraint stops two rows with the same
      // messageId and mailboxKey, and each such duplicate yields its own row in that view.
      driver.execute(null, """
          |CREATE TABLE MessageBridge (
          |  _id INTEGER PRIMARY KEY AUTOINCREMENT,
          |  accountId INTEGER,
          |  messageId INTEGER,
          |  mailboxKey INTEGER,
          |  conversationId TEXT,
          |  flags INTEGER
          |)
          """.trimMargin(), 0)
      // All three data columns are nullable and unconstrained, so recording the same messageKey
      // and internetMessageId twice keeps both rows.
      driver.execute(null, """
          |CREATE TABLE MessageReferences (
          |  _id INTEGER PRIMARY KEY AUTOINCREMENT,
          |  accountKey INTEGER,
          |  messageKey INTEGER,
          |  internetMessageId TEXT
          |)
          """.trimMargin(), 0)
      // messageKey is NOT NULL but not UNIQUE, so the schema allows several body rows for one
      // message. sourceKey and quotedTextStartPos read 0 when an insert omits them.
      driver.execute(null, """
          |CREATE TABLE MessageBody (
          |  _id INTEGER PRIMARY KEY AUTOINCREMENT,
          |  messageKey INTEGER NOT NULL,
          |  htmlContent TEXT,
          |  textContent TEXT,
          |  htmlReply TEXT,
          |  textReply TEXT,
          |  sourceKey INTEGER NOT NULL DEFAULT 0,
          |  introText TEXT,
          |  quotedTextStartPos INTEGER NOT NULL DEFAULT 0
          |)
          """.trimMargin(), 0)
      // messageKey, eventKey and accountKey default to -1 instead of 0, so an attachment inserted
      // with only a messageKey reads eventKey -1. An AUTOINCREMENT id is never -1, so that default
      // cannot match a real row. contentBytes can hold data inline as a BLOB next to the uri
      // columns.
      driver.execute(null, """
          |CREATE TABLE Attachment (
          |  _id INTEGER PRIMARY KEY AUTOINCREMENT,
          |  fileName TEXT,
          |  mimeType TEXT,
          |  size INTEGER NOT NULL DEFAULT 0,
          |  contentId TEXT,
          |  contentUri TEXT,
          |  cachedFileUri TEXT,
          |  messageKey INTEGER NOT NULL DEFAULT -1,
          |  eventKey INTEGER NOT NULL DEFAULT -1,
          |  location TEXT,
          |  encoding TEXT,
          |  content TEXT,
          |  flags INTEGER NOT NULL DEFAULT 0,
          |  contentBytes BLOB,
          |  accountKey INTEGER NOT NULL DEFAULT -1,
          |  uiState INTEGER NOT NULL DEFAULT 0,
          |  uiDestination INTEGER NOT NULL DEFAULT 0,
          |  uiDownloadedSize INTEGER NOT NULL DEFAULT 0,
          |  originId TEXT,
          |  richAttachment TEXT,
          |  ewsAttachmentId TEXT,
          |  synapKey TEXT,
          |  webUrl TEXT,
          |  attachmentSource INTEGER NOT NULL DEFAULT 0
          |)
          """.trimMargin(), 0)
      // messageKey, accountKey and both folder keys are NOT NULL with no default, so every insert
      // must supply them. status, tryCount and remoteMessage start at 0.
      driver.execute(null, """
          |CREATE TABLE MessageMove (
          |  _id INTEGER PRIMARY KEY AUTOINCREMENT,
          |  messageKey INTEGER NOT NULL,
          |  messageServerId TEXT,
          |  accountKey INTEGER NOT NULL,
          |  status INTEGER NOT NULL DEFAULT 0,
          |  srcFolderKey INTEGER NOT NULL,
          |  dstFolderKey INTEGER NOT NULL,
          |  srcFolderServerId TEXT,
          |  dstFolderServerId TEXT,
          |  tryCount INTEGER NOT NULL DEFAULT 0,
          |  remoteMessage INTEGER NOT NULL DEFAULT 0
          |)
          """.trimMargin(), 0)
      // The old and new read and favorite values, the three flag times and flagReminder default to
      // -1 rather than 0. A column left out of an insert therefore reads -1 and can be told apart
      // from a real 0, while the text pairs stay null when omitted.
      driver.execute(null, """
          |CREATE TABLE MessageStateChange (
          |  _id INTEGER PRIMARY KEY AUTOINCREMENT,
          |  messageKey INTEGER NOT NULL,
          |  messageServerId TEXT,
          |  accountKey INTEGER NOT NULL,
          |  mailboxKey INTEGER NOT NULL,
          |  status INTEGER NOT NULL DEFAULT 0,
          |  oldFlagRead INTEGER NOT NULL DEFAULT -1,
          |  newFlagRead INTEGER NOT NULL DEFAULT -1,
          |  oldFlagFavorite INTEGER NOT NULL DEFAULT -1,
          |  newFlagFavorite INTEGER NOT NULL DEFAULT -1,
          |  oldFlagSubject TEXT,
          |  newFlagSubject TEXT,
          |  oldFlagType TEXT,
          |  newFlagType TEXT,
          |  flagStartTime INTEGER NOT NULL DEFAULT -1,
          |  flagDueTime INTEGER NOT NULL DEFAULT -1,
          |  flagCompleteTime INTEGER NOT NULL DEFAULT -1,
          |  flagReminder INTEGER NOT NULL DEFAULT -1,
          |  oldCategory TEXT,
          |  newCategory TEXT,
          |  draftFlags INTEGER NOT NULL DEFAULT 0,
          |  fileReference TEXT,
          |  tryCount INTEGER NOT NULL DEFAULT 0
          |)
          """.trimMargin(), 0)
      // Every numeric column, including arg1, is NOT NULL DEFAULT 0, while arg2, arg3 and syncFrom
      // are nullable text. Nothing is unique, so the same command for the same mailboxId can be
      // inserted more than once.
      driver.execute(null, """
          |CREATE TABLE EasCommand (
          |  _id INTEGER PRIMARY KEY AUTOINCREMENT,
          |  command INTEGER NOT NULL DEFAULT 0,
          |  mailboxId INTEGER NOT NULL DEFAULT 0,
          |  mailboxType INTEGER NOT NULL DEFAULT 0,
          |  accountId INTEGER NOT NULL DEFAULT 0,
          |  tryCount INTEGER NOT NULL DEFAULT 0,
          |  maxTryCount INTEGER NOT NULL DEFAULT 0,
          |  syncMark INTEGER NOT NULL DEFAULT 0,
          |  lastSyncTime INTEGER NOT NULL DEFAULT 0,
          |  arg1 INTEGER NOT NULL DEFAULT 0,
          |  arg2 TEXT,
          |  syncFrom TEXT,
          |  arg3 TEXT
          |)
          """.trimMargin(), 0)
      // Unlike MessageMove, every key and status column here is nullable and only tryCount has a
      // default, so readers of status or the folder keys must handle null.
      driver.execute(null, """
          |CREATE TABLE PIMItemMove (
          |  _id INTEGER PRIMARY KEY AUTOINCREMENT,
          |  mailboxKind INTEGER,
          |  itemKey INTEGER,
          |  serverId TEXT,
          |  accountKey INTEGER,
          |  status INTEGER,
          |  tryCount INTEGER NOT NULL DEFAULT 0,
          |  srcFolderKey INTEGER,
          |  dstFolderKey INTEGER,
          |  srcFolderServerId TEXT,
          |  dstFolderServerId TEXT
          |)
          """.trimMargin(), 0)
      // All columns are nullable and query is not unique, so storing the same query text twice
      // yields two rows. timestamp has no default and stays null if omitted.
      driver.execute(null, """
          |CREATE TABLE RecentSuggestion (
          |  _id INTEGER PRIMARY KEY AUTOINCREMENT,
          |  suggestionData TEXT,
          |  query TEXT,
          |  timestamp INTEGER,
          |  kind INTEGER
          |)
          """.trimMargin(), 0)
      // accountKey, chatEnable, accessRole and archive are NOT NULL DEFAULT 0. chatRoomId is a
      // nullable integer separate from _id with no UNIQUE constraint, so two rows may carry the
      // same chatRoomId.
      driver.execute(null, """
          |CREATE TABLE ChatRoom (
          |  _id INTEGER PRIMARY KEY AUTOINCREMENT,
          |  accountKey INTEGER NOT NULL DEFAULT 0,
          |  workspaceId INTEGER,
          |  chatRoomCreatedAt INTEGER,
          |  chatRoomDisplayName TEXT,
          |  chatRoomId INTEGER,
          |  chatRoomUpdatedAt INTEGER,
          |  chatMembers TEXT,
          |  metaData TEXT,
          |  latestMessageId TEXT,
          |  latestMessageType INTEGER,
          |  latestMessageTime INTEGER,
          |  snippet TEXT,
          |  sender TEXT,
          |  selfMemberStatus INTEGER,
          |  selfMemberType TEXT,
          |  roomType INTEGER,
          |  unreadFlags INTEGER,
          |  favorite INTEGER,
          |  chatRoomOrder INTEGER,
          |  chatEnable INTEGER NOT NULL DEFAULT 0,
          |  accessRole INTEGER NOT NULL DEFAULT 0,
          |  description TEXT,
          |  notification TEXT,
          |  lastReadMessageId TEXT,
          |  chatMemberLastMessages TEXT,
          |  photoDigest TEXT,
          |  archive INTEGER NOT NULL DEFAULT 0,
          |  primaryId TEXT
          |)
          """.trimMargin(), 0)
      // ViewEvents and ViewEventsSearch join on this table's _id, so a calendar row must exist for
      // its events to appear in either view. visible, sync_events, canOrganizerRespond, deleted,
      // shareFlags and extraFlags are NOT NULL DEFAULT 0. The _sync_id, dirty and mutators columns
      // here are distinct from the same-named Events columns.
      driver.execute(null, """
          |CREATE TABLE Calendars (
          |  _id INTEGER PRIMARY KEY AUTOINCREMENT,
          |  accountName TEXT,
          |  accountType TEXT,
          |  _sync_id TEXT,
          |  mailboxKey INTEGER,
          |  accountKey INTEGER,
          |  capabilities INTEGER,
          |  dirty INTEGER,
          |  mutators TEXT,
          |  name TEXT,
          |  calendarDisplayName TEXT,
          |  calendarColor INTEGER,
          |  calendarColorIndex TEXT,
          |  calendarAccessLevel INTEGER,
          |  visible INTEGER NOT NULL DEFAULT 0,
          |  sync_events INTEGER NOT NULL DEFAULT 0,
          |  calendarLocation TEXT,
          |  calendarTimezone TEXT,
          |  ownerAccount TEXT,
          |  isPrimary INTEGER,
          |  canOrganizerRespond INTEGER NOT NULL DEFAULT 0,
          |  canModifyTimeZone INTEGER,
          |  canPartiallyUpdate INTEGER,
          |  maxReminders INTEGER,
          |  allowedReminders TEXT,
          |  allowedAvailability TEXT,
          |  allowedAttendeeTypes TEXT,
          |  deleted INTEGER NOT NULL DEFAULT 0,
          |  shareFlags INTEGER NOT NULL DEFAULT 0,
          |  sharerName TEXT,
          |  sharerEmailAddress TEXT,
          |  extraFlags INTEGER NOT NULL DEFAULT 0
          |)
          """.trimMargin(), 0)
      // UNIQUE (eventId, begin, end) rejects a second row for the same event and span: (eventId 9,
      // begin 100, end 200) can be stored once, while (9, 100, 300) is a new row. SQLite treats
      // NULLs as distinct in UNIQUE, so rows with a null eventId, begin or end never conflict with
      // one another.
      driver.execute(null, """
          |CREATE TABLE Instances (
          |  _id INTEGER PRIMARY KEY AUTOINCREMENT,
          |  eventId INTEGER,
          |  begin INTEGER,
          |  end INTEGER,
          |  startDay INTEGER,
          |  endDay INTEGER,
          |  startMinute INTEGER,
          |  endMinute INTEGER,
          |  UNIQUE (eventId, begin, end)
          |)
          """.trimMargin(), 0)
      // eventId defaults to 0 and is not unique, so the schema allows several raw-time rows per
      // event. The four time columns are TEXT, so SQLite compares their values as strings, not
      // numbers.
      driver.execute(null, """
          |CREATE TABLE EventsRawTimes (
          |  _id INTEGER PRIMARY KEY AUTOINCREMENT,
          |  eventId INTEGER NOT NULL DEFAULT 0,
          |  dtstart_2445 TEXT,
          |  dtend_2445 TEXT,
          |  original_instance_time_2445 TEXT,
          |  last_date_2445 TEXT
          |)
          """.trimMargin(), 0)
      // All columns are nullable, and nothing constrains (eventId, name), so one property name can
      // be stored more than once for an event.
      driver.execute(null, """
          |CREATE TABLE ExtendedProperties (
          |  _id INTEGER PRIMARY KEY AUTOINCREMENT,
          |  eventId INTEGER,
          |  name TEXT,
          |  value TEXT
          |)
          """.trimMargin(), 0)
      // calendarId is NOT NULL DEFAULT 0, and Calendars ids come from AUTOINCREMENT starting at 1.
      // An event inserted without calendarId therefore joins to no calendar and is left out of
      // ViewEvents. Inserts, deletes and updates of title, description or categories here also
      // fire the EventsFts triggers below.
      driver.execute(null, """
          |CREATE TABLE Events (
          |  _id INTEGER PRIMARY KEY AUTOINCREMENT,
          |  title TEXT,
          |  description TEXT,
          |  eventLocation TEXT,
          |  eventColor INTEGER,
          |  eventColorIndex TEXT,
          |  eventStatus INTEGER,
          |  selfAttendeeStatus INTEGER NOT NULL DEFAULT 0,
          |  dtStart INTEGER,
          |  dtEnd INTEGER,
          |  duration TEXT,
          |  eventTimezone TEXT,
          |  eventEndTimezone TEXT,
          |  allDay INTEGER NOT NULL DEFAULT 0,
          |  accessLevel INTEGER NOT NULL DEFAULT 0,
          |  availability INTEGER NOT NULL DEFAULT 0,
          |  hasAlarm INTEGER NOT NULL DEFAULT 0,
          |  hasExtendedProperties INTEGER NOT NULL DEFAULT 0,
          |  rrule TEXT,
          |  rdate TEXT,
          |  exrule TEXT,
          |  exdate TEXT,
          |  originalSyncId TEXT,
          |  originalId INTEGER,
          |  originalInstanceTime INTEGER,
          |  originalAllDay INTEGER,
          |  lastDate INTEGER,
          |  hasAttendeeData INTEGER NOT NULL DEFAULT 0,
          |  calendarId INTEGER NOT NULL DEFAULT 0,
          |  reconcileDirty INTEGER NOT NULL DEFAULT 0,
          |  reconcileId TEXT,
          |  guestsCanInviteOthers INTEGER NOT NULL DEFAULT 0,
          |  guestsCanModify INTEGER NOT NULL DEFAULT 0,
          |  guestsCanSeeGuests INTEGER NOT NULL DEFAULT 0,
          |  organizer TEXT,
          |  is_organizer INTEGER NOT NULL DEFAULT 0,
          |  customAppPackage TEXT,
          |  customAppUri TEXT,
          |  uid2445 TEXT,
          |  hasAttachment INTEGER,
          |  disAllowNewTimeProposal INTEGER,
          |  responseRequested INTEGER,
          |  appointmentReplyTime INTEGER,
          |  categories TEXT,
          |  onlineMeetingConfLink TEXT,
          |  onlineMeetingFlags INTEGER,
          |  onlineMeetingExtraData TEXT,
          |  onlineMeetingExternalLink TEXT,
          |  syncFlags INTEGER,
          |  bodyType INTEGER,
          |  localChangeFlags INTEGER,
          |  snippet TEXT,
          |  customUid TEXT,
          |  etag TEXT,
          |  eventSavedTimeZone TEXT,
          |  flags INTEGER,
          |  extraUserAction TEXT,
          |  extendJsonData TEXT,
          |  sync_data1 TEXT,
          |  sync_data2 TEXT,
          |  sync_data3 TEXT,
          |  sync_data4 TEXT,
          |  sync_data5 TEXT,
          |  sync_data6 TEXT,
          |  sync_data7 TEXT,
          |  sync_data8 TEXT,
          |  sync_data9 TEXT,
          |  sync_data10 TEXT,
          |  deleted INTEGER NOT NULL DEFAULT 0,
          |  _sync_id TEXT,
          |  dirty INTEGER,
          |  mutators TEXT,
          |  lastSynced INTEGER
          |)
          """.trimMargin(), 0)
      // eventId is nullable and unconstrained, so attendee rows with no event id are accepted, and
      // one email may appear several times for one event.
      driver.execute(null, """
          |CREATE TABLE Attendees (
          |  _id INTEGER PRIMARY KEY AUTOINCREMENT,
          |  eventId INTEGER,
          |  attendeeName TEXT,
          |  attendeeEmail TEXT,
          |  attendeeStatus INTEGER,
          |  attendeeRelationship INTEGER,
          |  attendeeType INTEGER,
          |  attendeeIdentity TEXT,
          |  attendeeIdNamespace TEXT
          |)
          """.trimMargin(), 0)
      // minutes and method default to 0, so a reminder inserted with only eventId reads 0 minutes.
      // Several rows per event are allowed.
      driver.execute(null, """
          |CREATE TABLE Reminders (
          |  _id INTEGER PRIMARY KEY AUTOINCREMENT,
          |  eventId INTEGER NOT NULL DEFAULT 0,
          |  minutes INTEGER NOT NULL DEFAULT 0,
          |  method INTEGER NOT NULL DEFAULT 0
          |)
          """.trimMargin(), 0)
      // UNIQUE (alarmTime, begin, eventId) allows one alert per occurrence and alarm time. A row
      // for event 3, begin 1000, alarmTime 900 can be added once, while alarmTime 950 for the same
      // occurrence is a separate row. All three columns are NOT NULL, so the NULL exemption of
      // UNIQUE never applies.
      driver.execute(null, """
          |CREATE TABLE CalendarAlerts (
          |  _id INTEGER PRIMARY KEY AUTOINCREMENT,
          |  eventId INTEGER NOT NULL DEFAULT 0,
          |  begin INTEGER NOT NULL DEFAULT 0,
          |  end INTEGER NOT NULL DEFAULT 0,
          |  alarmTime INTEGER NOT NULL DEFAULT 0,
          |  creationTime INTEGER NOT NULL DEFAULT 0,
          |  receivedTime INTEGER NOT NULL DEFAULT 0,
          |  notifyTime INTEGER NOT NULL DEFAULT 0,
          |  state INTEGER NOT NULL DEFAULT 0,
          |  minutes INTEGER,
          |  UNIQUE (alarmTime, begin, eventId)
          |)
          """.trimMargin(), 0)
      // key is NOT NULL UNIQUE, so each key holds at most one value. Storing a new value for an
      // existing key needs UPDATE or INSERT OR REPLACE, since a plain INSERT fails.
      driver.execute(null, """
          |CREATE TABLE CalendarCache (
          |  _id INTEGER PRIMARY KEY AUTOINCREMENT,
          |  key TEXT NOT NULL UNIQUE,
          |  value TEXT
          |)
          """.trimMargin(), 0)
      // No constraint limits this table to one row, so code that expects a single metadata row
      // must keep that rule itself.
      driver.execute(null, """
          |CREATE TABLE CalendarMetaData (
          |  _id INTEGER PRIMARY KEY AUTOINCREMENT,
          |  localTimezone TEXT,
          |  minInstance INTEGER,
          |  maxInstance INTEGER
          |)
          """.trimMargin(), 0)
      // An FTS4 table without a content option stores its own copy of the indexed text. The three
      // triggers below are what keep that copy equal to Events, keyed by the shared rowid.
      driver.execute(null, """
          |CREATE VIRTUAL TABLE EventsFts USING fts4(title, content, categories)
          """.trimMargin(), 0)
      // Copies a new event's title, description and categories into EventsFts under rowid new._id,
      // so a full-text match can be joined back to Events._id. The description lands in the FTS
      // column named content.
      driver.execute(null, """
          |CREATE TRIGGER EventsFtsInsert AFTER INSERT ON Events BEGIN
          |  INSERT INTO EventsFts (rowid, title, content, categories) VALUES (new._id, new.title, new.description, new.categories);
          |END
          """.trimMargin(), 0)
      // Fires only when an UPDATE names title, description or categories in its SET list, and then
      // rewrites all three FTS columns for that rowid. An update that touches only other columns
      // leaves the index alone, which matches because the index holds only these three.
      driver.execute(null, """
          |CREATE TRIGGER EventsFtsUpdate AFTER UPDATE OF title, description, categories ON Events BEGIN
          |  UPDATE EventsFts SET title = new.title, content = new.description, categories = new.categories WHERE rowid = new._id;
          |END
          """.trimMargin(), 0)
      // Removes the FTS row when an event is deleted, so a search never returns a rowid that no
      // longer exists in Events.
      driver.execute(null, """
          |CREATE TRIGGER EventsFtsDelete AFTER DELETE ON Events BEGIN
          |  DELETE FROM EventsFts WHERE rowid = old._id;
          |END
          """.trimMargin(), 0)
      // Joins each event to its calendar, adding the calendar's display and permission columns.
      // Because the join is INNER, events whose calendarId matches no Calendars._id are omitted.
      // display_color uses coalesce: an event with a null eventColor and a calendarColor of 42
      // shows 42, while one with its own eventColor of 7 shows 7. deleted, _sync_id and dirty come
      // only from Events here, because the calendar's same-named columns are not selected.
      driver.execute(null, """
          |CREATE VIEW ViewEvents AS SELECT Events.*, Calendars.accountName, Calendars.accountType, Calendars.calendarTimezone, Calendars.calendarDisplayName, Calendars.calendarLocation, Calendars.visible, Calendars.calendarColor, Calendars.calendarColorIndex, Calendars.calendarAccessLevel, Calendars.maxReminders, Calendars.allowedReminders, Calendars.allowedAttendeeTypes, Calendars.allowedAvailability, Calendars.canOrganizerRespond, Calendars.canModifyTimeZone, Calendars.canPartiallyUpdate, Calendars.ownerAccount, Calendars.sync_events, Calendars.mailboxKey, Calendars.accountKey, Calendars.capabilities, Calendars.shareFlags, Calendars.sharerName, Calendars.sharerEmailAddress, Calendars.extraFlags, coalesce(Events.eventColor, Calendars.calendarColor) AS display_color
          |FROM Events INNER JOIN Calendars ON Events.calendarId = Calendars._id
          """.trimMargin(), 0)
      // identity, accountKey, meetingType and timestamp are NOT NULL without defaults, so each
      // insert must supply them. identity is not unique.
      driver.execute(null, """
          |CREATE TABLE OnlineMeeting (
          |  _id INTEGER PRIMARY KEY AUTOINCREMENT,
          |  identity TEXT NOT NULL,
          |  accountKey INTEGER NOT NULL,
          |  meetingType INTEGER NOT NULL,
          |  meetingInfo TEXT,
          |  meetingArg TEXT,
          |  tryCount INTEGER NOT NULL DEFAULT 0,
          |  deleteFlag INTEGER NOT NULL DEFAULT 0,
          |  dirty INTEGER NOT NULL DEFAULT 0,
          |  timestamp INTEGER NOT NULL
          |)
          """.trimMargin(), 0)
      // domain is NOT NULL and UNIQUE, so each domain has at most one row, and a plain INSERT for
      // a domain already present fails.
      driver.execute(null, """
          |CREATE TABLE CompanyLogo (
          |  _id INTEGER PRIMARY KEY AUTOINCREMENT,
          |  domain TEXT NOT NULL UNIQUE,
          |  filePath TEXT,
          |  eTag TEXT,
          |  BIMI TEXT
          |)
          """.trimMargin(), 0)
      // Neither displayName nor syncId is unique, so two categories with the same name can coexist
      // for one accountId. color, textColor, isDeleted, orderItem and mailboxId read 0 when
      // omitted.
      driver.execute(null, """
          |CREATE TABLE Categories (
          |  _id INTEGER PRIMARY KEY AUTOINCREMENT,
          |  accountId INTEGER NOT NULL DEFAULT 0,
          |  displayName TEXT,
          |  color INTEGER NOT NULL DEFAULT 0,
          |  isDeleted INTEGER NOT NULL DEFAULT 0,
          |  orderItem INTEGER NOT NULL DEFAULT 0,
          |  textColor INTEGER NOT NULL DEFAULT 0,
          |  syncId TEXT,
          |  extraInfo TEXT,
          |  mailboxId INTEGER NOT NULL DEFAULT 0,
          |  resourceName TEXT
          |)
          """.trimMargin(), 0)
      // flags, deleteFlag, defaultFlag, dirty and timeStamp default to 0. Nothing in the schema
      // limits defaultFlag to one row, so any rule about a single default is kept by the code that
      // writes this table.
      driver.execute(null, """
          |CREATE TABLE Signature (
          |  _id INTEGER PRIMARY KEY AUTOINCREMENT,
          |  uid TEXT,
          |  signatureData TEXT,
          |  signatureTitle TEXT,
          |  timeStamp INTEGER NOT NULL DEFAULT 0,
          |  flags INTEGER NOT NULL DEFAULT 0,
          |  snippet TEXT,
          |  email TEXT,
          |  serverId TEXT,
          |  deleteFlag INTEGER NOT NULL DEFAULT 0,
          |  defaultFlag INTEGER NOT NULL DEFAULT 0,
          |  dirty INTEGER NOT NULL DEFAULT 0,
          |  images TEXT
          |)
          """.trimMargin(), 0)
      // emailAddress is UNIQUE with COLLATE NOCASE, so values differing only in ASCII letter case,
      // such as "AB" and "ab", count as equal, and the second insert fails. NOCASE folds only
      // ASCII letters. The constraint spans all accounts, because accountKey is not part of it.
      driver.execute(null, """
          |CREATE TABLE SuggestContact (
          |  _id INTEGER PRIMARY KEY AUTOINCREMENT,
          |  accountKey INTEGER NOT NULL DEFAULT 0,
          |  personal TEXT,
          |  emailAddress TEXT NOT NULL UNIQUE COLLATE NOCASE,
          |  vip INTEGER NOT NULL DEFAULT 0,
          |  rank INTEGER NOT NULL DEFAULT 0,
          |  replyFlag INTEGER NOT NULL DEFAULT 0
          |)
          """.trimMargin(), 0)
      // The UNIQUE (accountId, emailAddress) pair uses the column's NOCASE collation, so one
      // account cannot hold the same address twice in different case, while two accounts may each
      // hold it. emailAddress is nullable, and nulls never conflict, so an account may have many
      // rows without an address.
      driver.execute(null, """
          |CREATE TABLE RecentOutgoingContacts (
          |  _id INTEGER PRIMARY KEY AUTOINCREMENT,
          |  accountId INTEGER NOT NULL DEFAULT 0,
          |  displayName TEXT,
          |  emailAddress TEXT COLLATE NOCASE,
          |  timestamp INTEGER NOT NULL DEFAULT 0,
          |  UNIQUE (accountId, emailAddress)
          |)
          """.trimMargin(), 0)
      // Every column is NOT NULL DEFAULT 0 with no uniqueness, so several rows per accountKey and
      // peakType can exist, and an empty insert yields an all-zero schedule.
      driver.execute(null, """
          |CREATE TABLE PeakSchedule (
          |  _id INTEGER PRIMARY KEY AUTOINCREMENT,
          |  accountKey INTEGER NOT NULL DEFAULT 0,
          |  peakType INTEGER NOT NULL DEFAULT 0,
          |  interval INTEGER NOT NULL DEFAULT 0,
          |  peakDay INTEGER NOT NULL DEFAULT 0,
          |  startTime INTEGER NOT NULL DEFAULT 0,
          |  endTime INTEGER NOT NULL DEFAULT 0
          |)
          """.trimMargin(), 0)
      // serverId is UNIQUE, and every column except parentServerId is NOT NULL. expanded is the
      // only one with a default, so inserts must supply name, description, position and members. A
      // null parentServerId gives a row with no parent by server id.
      driver.execute(null, """
          |CREATE TABLE OrganizationDepartment (
          |  _id INTEGER PRIMARY KEY AUTOINCREMENT,
          |  serverId TEXT NOT NULL UNIQUE,
          |  parentServerId TEXT,
          |  name TEXT NOT NULL,
          |  description TEXT NOT NULL,
          |  position INTEGER NOT NULL,
          |  expanded INTEGER NOT NULL DEFAULT 0,
          |  members TEXT NOT NULL
          |)
          """.trimMargin(), 0)
      // Every column except serverId, clientId, parentId and parentType is NOT NULL with no
      // default, so an insert missing any of them, even extra or commentCount, fails. comment is
      // stored as an INTEGER.
      driver.execute(null, """
          |CREATE TABLE ChatItem (
          |  _id INTEGER PRIMARY KEY AUTOINCREMENT,
          |  accountKey INTEGER NOT NULL,
          |  chatRoomId INTEGER NOT NULL,
          |  comment INTEGER NOT NULL,
          |  serverId TEXT,
          |  clientId TEXT,
          |  parentId TEXT,
          |  parentType TEXT,
          |  sender TEXT NOT NULL,
          |  content TEXT NOT NULL,
          |  messageType TEXT NOT NULL,
          |  createTime INTEGER NOT NULL,
          |  updateTime INTEGER NOT NULL,
          |  flags INTEGER NOT NULL,
          |  sendStatus INTEGER NOT NULL,
          |  draftStatus INTEGER NOT NULL,
          |  commentCount INTEGER NOT NULL,
          |  extra TEXT NOT NULL
          |)
          """.trimMargin(), 0)
      // UNIQUE (accountKey, email) uses the default binary collation, unlike the NOCASE address
      // columns of SuggestContact and RecentOutgoingContacts, so two emails differing only in case
      // are stored as two members.
      driver.execute(null, """
          |CREATE TABLE ChatMember (
          |  _id INTEGER PRIMARY KEY AUTOINCREMENT,
          |  accountKey INTEGER NOT NULL,
          |  email TEXT NOT NULL,
          |  name TEXT,
          |  avatarUrl TEXT,
          |  createdAt INTEGER NOT NULL,
          |  UNIQUE (accountKey, email)
          |)
          """.trimMargin(), 0)
      // Ten columns are NOT NULL without defaults, so inserts must fill all of them, including
      // draft, fileSize and updateTime. No column is unique, not even fileKey.
      driver.execute(null, """
          |CREATE TABLE ChatFile (
          |  _id INTEGER PRIMARY KEY AUTOINCREMENT,
          |  accountKey INTEGER NOT NULL,
          |  chatRoomId INTEGER NOT NULL,
          |  parentRawId INTEGER NOT NULL,
          |  parentType INTEGER NOT NULL,
          |  parentServerId TEXT,
          |  draft INTEGER NOT NULL,
          |  fileName TEXT NOT NULL,
          |  fileKey TEXT NOT NULL,
          |  contentType TEXT NOT NULL,
          |  contentUri TEXT,
          |  fileSize INTEGER NOT NULL,
          |  dimension TEXT,
          |  verify TEXT,
          |  fileLink TEXT,
          |  storageProvider TEXT,
          |  overrideLatestTime INTEGER,
          |  tempDigest TEXT,
          |  updateTime INTEGER NOT NULL
          |)
          """.trimMargin(), 0)
      // url is NOT NULL UNIQUE, so each url has at most one preview row. timestamp is required on
      // every insert.
      driver.execute(null, """
          |CREATE TABLE ChatLinkPreview (
          |  _id INTEGER PRIMARY KEY AUTOINCREMENT,
          |  url TEXT NOT NULL UNIQUE,
          |  title TEXT,
          |  description TEXT,
          |  imageUrl TEXT,
          |  timestamp INTEGER NOT NULL
          |)
          """.trimMargin(), 0)
      // userId is UNIQUE across the whole table rather than per accountKey, so inserting the same
      // userId under a second account fails.
      driver.execute(null, """
          |CREATE TABLE OrganizationUser (
          |  _id INTEGER PRIMARY KEY AUTOINCREMENT,
          |  accountKey INTEGER NOT NULL,
          |  userId TEXT NOT NULL UNIQUE,
          |  displayName TEXT NOT NULL,
          |  emails TEXT NOT NULL,
          |  data TEXT NOT NULL
          |)
          """.trimMargin(), 0)
      // Repeats the Events columns in a separate table that ViewEventsSearch joins to Calendars.
      // Unlike Events, it has no full-text triggers. Its calendarId also defaults to 0, so rows
      // left at that default drop out of the view.
      driver.execute(null, """
          |CREATE TABLE EventsSearch (
          |  _id INTEGER PRIMARY KEY AUTOINCREMENT,
          |  title TEXT,
          |  description TEXT,
          |  eventLocation TEXT,
          |  eventColor INTEGER,
          |  eventColorIndex TEXT,
          |  eventStatus INTEGER,
          |  selfAttendeeStatus INTEGER NOT NULL DEFAULT 0,
          |  dtStart INTEGER,
          |  dtEnd INTEGER,
          |  duration TEXT,
          |  eventTimezone TEXT,
          |  eventEndTimezone TEXT,
          |  allDay INTEGER NOT NULL DEFAULT 0,
          |  accessLevel INTEGER NOT NULL DEFAULT 0,
          |  availability INTEGER NOT NULL DEFAULT 0,
          |  hasAlarm INTEGER NOT NULL DEFAULT 0,
          |  hasExtendedProperties INTEGER NOT NULL DEFAULT 0,
          |  rrule TEXT,
          |  rdate TEXT,
          |  exrule TEXT,
          |  exdate TEXT,
          |  originalSyncId TEXT,
          |  originalId INTEGER,
          |  originalInstanceTime INTEGER,
          |  originalAllDay INTEGER,
          |  lastDate INTEGER,
          |  hasAttendeeData INTEGER NOT NULL DEFAULT 0,
          |  calendarId INTEGER NOT NULL DEFAULT 0,
          |  reconcileDirty INTEGER NOT NULL DEFAULT 0,
          |  reconcileId TEXT,
          |  guestsCanInviteOthers INTEGER NOT NULL DEFAULT 0,
          |  guestsCanModify INTEGER NOT NULL DEFAULT 0,
          |  guestsCanSeeGuests INTEGER NOT NULL DEFAULT 0,
          |  organizer TEXT,
          |  is_organizer INTEGER NOT NULL DEFAULT 0,
          |  customAppPackage TEXT,
          |  customAppUri TEXT,
          |  uid2445 TEXT,
          |  hasAttachment INTEGER,
          |  disAllowNewTimeProposal INTEGER,
          |  responseRequested INTEGER,
          |  appointmentReplyTime INTEGER,
          |  categories TEXT,
          |  onlineMeetingConfLink TEXT,
          |  onlineMeetingFlags INTEGER,
          |  onlineMeetingExtraData TEXT,
          |  onlineMeetingExternalLink TEXT,
          |  syncFlags INTEGER,
          |  bodyType INTEGER,
          |  localChangeFlags INTEGER,
          |  snippet TEXT,
          |  customUid TEXT,
          |  etag TEXT,
          |  eventSavedTimeZone TEXT,
          |  flags INTEGER,
          |  extraUserAction TEXT,
          |  extendJsonData TEXT,
          |  sync_data1 TEXT,
          |  sync_data2 TEXT,
          |  sync_data3 TEXT,
          |  sync_data4 TEXT,
          |  sync_data5 TEXT,
          |  sync_data6 TEXT,
          |  sync_data7 TEXT,
          |  sync_data8 TEXT,
          |  sync_data9 TEXT,
          |  sync_data10 TEXT,
          |  deleted INTEGER NOT NULL DEFAULT 0,
          |  _sync_id TEXT,
          |  dirty INTEGER,
          |  mutators TEXT,
          |  lastSynced INTEGER
          |)
          """.trimMargin(), 0)
      // Applies the same UNIQUE (eventId, begin, end) rule as Instances but separately, so a span
      // stored in Instances can also be stored here.
      driver.execute(null, """
          |CREATE TABLE InstancesSearch (
          |  _id INTEGER PRIMARY KEY AUTOINCREMENT,
          |  eventId INTEGER,
          |  begin INTEGER,
          |  end INTEGER,
          |  startDay INTEGER,
          |  endDay INTEGER,
          |  startMinute INTEGER,
          |  endMinute INTEGER,
          |  UNIQUE (eventId, begin, end)
          |)
          """.trimMargin(), 0)
      // eventId here is NOT NULL DEFAULT 0, so an attendee inserted without an event id reads 0
      // instead of the null that Attendees would keep.
      driver.execute(null, """
          |CREATE TABLE AttendeesSearch (
          |  _id INTEGER PRIMARY KEY AUTOINCREMENT,
          |  eventId INTEGER NOT NULL DEFAULT 0,
          |  attendeeName TEXT,
          |  attendeeEmail TEXT,
          |  attendeeStatus INTEGER,
          |  attendeeRelationship INTEGER,
          |  attendeeType INTEGER,
          |  attendeeIdentity TEXT,
          |  attendeeIdNamespace TEXT
          |)
          """.trimMargin(), 0)
      // Has the same nullable, unconstrained columns as ExtendedProperties, so one name can repeat
      // per eventId here too.
      driver.execute(null, """
          |CREATE TABLE ExtendedPropertiesSearch (
          |  _id INTEGER PRIMARY KEY AUTOINCREMENT,
          |  eventId INTEGER,
          |  name TEXT,
          |  value TEXT
          |)
          """.trimMargin(), 0)
      // minutes and method default to 0 as in Reminders, and several rows per eventId are allowed.
      driver.execute(null, """
          |CREATE TABLE RemindersSearch (
          |  _id INTEGER PRIMARY KEY AUTOINCREMENT,
          |  eventId INTEGER NOT NULL DEFAULT 0,
          |  minutes INTEGER NOT NULL DEFAULT 0,
          |  method INTEGER NOT NULL DEFAULT 0
          |)
          """.trimMargin(), 0)
      // accountName, accountType and colorKey default to an empty string, and colorType and color
      // default to 0. With no UNIQUE across those columns, the same colorKey can be stored twice
      // for one account.
      driver.execute(null, """
          |CREATE TABLE Colors (
          |  _id INTEGER PRIMARY KEY AUTOINCREMENT,
          |  accountName TEXT NOT NULL DEFAULT '',
          |  accountType TEXT NOT NULL DEFAULT '',
          |  data TEXT,
          |  colorType INTEGER NOT NULL DEFAULT 0,
          |  colorKey TEXT NOT NULL DEFAULT '',
          |  color INTEGER NOT NULL DEFAULT 0
          |)
          """.trimMargin(), 0)
      // Uses the same projection and coalesce rule as ViewEvents, but over EventsSearch. It joins
      // the same Calendars table, so deleting a calendar removes its rows from both views at once.
      driver.execute(null, """
          |CREATE VIEW ViewEventsSearch AS SELECT EventsSearch.*, Calendars.accountName, Calendars.accountType, Calendars.calendarTimezone, Calendars.calendarDisplayName, Calendars.calendarLocation, Calendars.visible, Calendars.calendarColor, Calendars.calendarColorIndex, Calendars.calendarAccessLevel, Calendars.maxReminders, Calendars.allowedReminders, Calendars.allowedAttendeeTypes, Calendars.allowedAvailability, Calendars.canOrganizerRespond, Calendars.canModifyTimeZone, Calendars.canPartiallyUpdate, Calendars.ownerAccount, Calendars.sync_events, Calendars.mailboxKey, Calendars.accountKey, Calendars.capabilities, Calendars.shareFlags, Calendars.sharerName, Calendars.sharerEmailAddress, Calendars.extraFlags, coalesce(EventsSearch.eventColor, Calendars.calendarColor) AS display_color
          |FROM EventsSearch INNER JOIN Calendars ON EventsSearch.calendarId = Calendars._id
          """.trimMargin(), 0)
      // "from" and "to" are quoted because FROM and TO are SQL keywords. Every statement naming
      // these columns, including the triggers below, must quote them the same way.
      driver.execute(null, """
          |CREATE VIRTUAL TABLE MessageFts USING fts4("from", "to", cc, subject, category, attachment, body)
          """.trimMargin(), 0)
      // Indexes a new message under docid new._id; docid is FTS4's alias for rowid, so matches
      // join back to Message._id. The body column receives the snippet, not text from MessageBody.
      driver.execute(null, """
          |CREATE TRIGGER MessageFtsInsert AFTER INSERT ON Message BEGIN
          |  INSERT INTO MessageFts (docid, "from", "to", cc, subject, category, body)
          |  VALUES (new._id, new.fromList, new.toList, new.ccList, new.subject, new.categories, new.snippet);
          |END
          """.trimMargin(), 0)
      // Fires only when the UPDATE lists one of the six watched columns, and then rewrites all six
      // FTS values for that docid together. An update of subject alone still rewrites the
      // unchanged address lists.
      driver.execute(null, """
          |CREATE TRIGGER MessageFtsUpdate AFTER UPDATE OF fromList, toList, ccList, subject, categories, snippet ON Message BEGIN
          |  UPDATE MessageFts SET "from" = new.fromList, "to" = new.toList, cc = new.ccList, subject = new.subject,
          |    category = new.categories, body = new.snippet WHERE docid = new._id;
          |END
          """.trimMargin(), 0)
      // Drops the FTS row on delete, so a search never returns a docid whose message is gone.
      driver.execute(null, """
          |CREATE TRIGGER MessageFtsDelete AFTER DELETE ON Message BEGIN
          |  DELETE FROM MessageFts WHERE docid = old._id;
          |END
          """.trimMargin(), 0)
      // The first branch lists every message once under its own mailboxKey. The second adds one
      // row per MessageBridge link whose mailboxKey differs. For message 7 in mailbox 3 with
      // bridge rows for mailboxes 3 and 5, the view yields (7, 3) and (7, 5); the bridge row for 3
      // is filtered out, so there is no duplicate. IS NOT compares nulls as equal, so a null
      // bridge mailboxKey is filtered out only when the message's mailboxKey is also null.
      driver.execute(null, """
          |CREATE VIEW ViewMessage AS
          |SELECT Message.*, Message.mailboxKey AS viewMailboxKey FROM Message
          |UNION ALL
          |SELECT Message.*, MessageBridge.mailboxKey AS viewMailboxKey
          |FROM Message INNER JOIN MessageBridge ON MessageBridge.messageId = Message._id
          |WHERE MessageBridge.mailboxKey IS NOT Message.mailboxKey
          """.trimMargin(), 0)
      // create opens no transaction of its own. If a statement throws, the objects made before it
      // remain unless the caller wrapped the call in one. No statement uses IF NOT EXISTS, so
      // running create again on a built database fails at the first table.
      return QueryResult.Unit
    }

    // With version fixed at 1, this runs no SQL, invokes none of the AfterVersion callbacks, and
    // returns QueryResult.Unit at once for any oldVersion and newVersion.
    override fun migrate(
      driver: SqlDriver,
      oldVersion: Long,
      newVersion: Long,
      vararg callbacks: AfterVersion,
    ): QueryResult.Value<Unit> = QueryResult.Unit
  }
}
