/*
 * Defines the one object through which the desktop app reaches its stored data via SQLDelight,
 * with one query holder per table group plus transaction control inherited from Transacter.
 * Callers obtain an instance by passing an SqlDriver to the companion's invoke, which hands it to
 * newInstance. They then reach every query group through the properties of that single instance.
 * Schema is exposed separately because SqlSchema's create and migrate act directly on a driver,
 * and the tables must exist on that driver's database before any query property is used against
 * it.
 */
package app.rendavan.desktop

import app.cash.sqldelight.Transacter
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import app.rendavan.desktop.`data`.newInstance
import app.rendavan.desktop.`data`.schema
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
import app.rendavan.desktop.schema.NotesQueries
import app.rendavan.desktop.schema.TodoListQueries

import kotlin.Unit

/**
 * Extending Transacter means work spanning several of the query holders below can be wrapped in
 * one transaction or transactionWithResult call on this same instance, so it commits or rolls back
 * as a unit. Every member is a read-only val, and the interface promises no more than that: it
 * does not say whether an implementation hands back one stored holder or builds a new one on each
 * read.
 */
interface RendaVanDb : Transacter {
  val accountQueries: AccountQueries

  val accountExtQueries: AccountExtQueries

  val attachmentQueries: AttachmentQueries

  val attendeesQueries: AttendeesQueries

  val attendeesSearchQueries: AttendeesSearchQueries

  val cRLQueries: CRLQueries

  val calendarAlertsQueries: CalendarAlertsQueries

  val calendarCacheQueries: CalendarCacheQueries

  val calendarMetaDataQueries: CalendarMetaDataQueries

  val calendarStateChangeQueries: CalendarStateChangeQueries

  val calendarsQueries: CalendarsQueries

  val categoriesQueries: CategoriesQueries

  val chatFileQueries: ChatFileQueries

  val chatItemQueries: ChatItemQueries

  val chatLinkPreviewQueries: ChatLinkPreviewQueries

  val chatMemberQueries: ChatMemberQueries

  val chatRoomQueries: ChatRoomQueries

  val clipboardQueries: ClipboardQueries

  val colorsQueries: ColorsQueries

  val companyLogoQueries: CompanyLogoQueries

  val conversationQueries: ConversationQueries

  val credentialQueries: CredentialQueries

  val easCommandQueries: EasCommandQueries

  val easRecipientQueries: EasRecipientQueries

  /**
   * Event data is split across the events, raw-times, search and instances holders. An update that
   * touches more than one of them should run inside a single transaction, or a reader could
   * observe the groups out of step with each other.
   */
  val eventsQueries: EventsQueries

  val eventsRawTimesQueries: EventsRawTimesQueries

  val eventsSearchQueries: EventsSearchQueries

  val extendedPropertiesQueries: ExtendedPropertiesQueries

  val extendedPropertiesSearchQueries: ExtendedPropertiesSearchQueries

  val graphMetaDataQueries: GraphMetaDataQueries

  val hostAuthQueries: HostAuthQueries

  val iRMTemplateQueries: IRMTemplateQueries

  val instancesQueries: InstancesQueries

  val instancesSearchQueries: InstancesSearchQueries

  val lDAPServerSettingQueries: LDAPServerSettingQueries

  val mailboxQueries: MailboxQueries

  /**
   * Message state is spread over several holders: body, bridge, delete, move, references, state
   * change and update. A change that writes to more than one of them should likewise be grouped in
   * one transaction so it cannot be left half applied.
   */
  val messageQueries: MessageQueries

  val messageBodyQueries: MessageBodyQueries

  val messageBridgeQueries: MessageBridgeQueries

  val messageDeleteQueries: MessageDeleteQueries

  val messageMoveQueries: MessageMoveQueries

  val messageReferencesQueries: MessageReferencesQueries

  val messageStateChangeQueries: MessageStateChangeQueries

  val messageUpdateQueries: MessageUpdateQueries

  val onlineMeetingQueries: OnlineMeetingQueries

  val organizationDepartmentQueries: OrganizationDepartmentQueries

  val organizationUserQueries: OrganizationUserQueries

  val pIMItemMoveQueries: PIMItemMoveQueries

  val peakScheduleQueries: PeakScheduleQueries

  val policyQueries: PolicyQueries

  val rawContactsQueries: RawContactsQueries

  val rawContactsDataQueries: RawContactsDataQueries

  val recentOutgoingContactsQueries: RecentOutgoingContactsQueries

  val recentSuggestionQueries: RecentSuggestionQueries

  val remindersQueries: RemindersQueries

  val remindersSearchQueries: RemindersSearchQueries

  val signatureQueries: SignatureQueries

  val suggestContactQueries: SuggestContactQueries

  val todoListQueries: TodoListQueries

  val notesQueries: NotesQueries

  /**
   * Putting these members on the companion lets callers write RendaVanDb.Schema and
   * RendaVanDb(driver) directly on the interface name, without first holding an implementation.
   */
  companion object {
    /**
     * The QueryResult.Value type parameter means the schema's create and migrate run synchronously
     * and hand back their result directly, rather than as a suspending AsyncValue. That makes this
     * schema suited to blocking drivers. The custom getter evaluates schema on every access
     * instead of storing it, so callers should not rely on receiving the same object each time.
     */
    val Schema: SqlSchema<QueryResult.Value<Unit>>
      get() = RendaVanDb::class.schema

    /**
     * This lets callers write RendaVanDb(driver) as if it were a constructor, though the
     * interface itself has none. Nothing in this interface closes the driver, so whoever creates
     * the driver keeps it and must close it after the last use of the returned instance.
     */
    operator fun invoke(driver: SqlDriver): RendaVanDb =
        RendaVanDb::class.newInstance(driver)
  }
}
