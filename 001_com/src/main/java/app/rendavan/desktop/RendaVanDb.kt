/*
 * Defines the single entry point to the app's SQLDelight database: one interface exposing one
 * property per generated query group, plus a companion that supplies the schema and builds an
 * instance from a driver. Callers make a SqlDriver, use Schema to create or migrate the tables on
 * it, then call RendaVanDb(driver) and reach each table's statements through its property. Because
 * the interface extends Transacter, work spread over several query groups can run inside one
 * transaction block. Both the schema and the implementation come from extension functions on the
 * interface's KClass, so this interface carries no SQL of its own.
 */
package app.rendavan.desktop

import app.cash.sqldelight.Transacter
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import app.rendavan.desktop.data.getSchema
import app.rendavan.desktop.data.newInstance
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
import app.rendavan.desktop.schema.RecentOutgoingContactsQueries
import app.rendavan.desktop.schema.RecentSuggestionQueries
import app.rendavan.desktop.schema.RemindersQueries
import app.rendavan.desktop.schema.RemindersSearchQueries
import app.rendavan.desktop.schema.SignatureQueries
import app.rendavan.desktop.schema.SuggestContactQueries
import app.rendavan.desktop.schema.TodoListQueries

/**
 * Extending Transacter gives transaction and transactionWithResult; writes made inside one block
 * commit or roll back together, and the table notifications that groups such as AccountExtQueries
 * send are held back until the outermost transaction commits.
 */
public interface RendaVanDb : Transacter {
  /**
   * Each property exposes one generated query class; as AccountExtQueries shows, its reads return
   * lazy Query objects that run SQL only when executed, while its writes run at once.
   */
  public val accountQueries: AccountQueries

  public val accountExtQueries: AccountExtQueries

  public val attachmentQueries: AttachmentQueries

  public val attendeesQueries: AttendeesQueries

  public val attendeesSearchQueries: AttendeesSearchQueries

  /**
   * Property names lowercase only the first letter of the type name, so this is cRLQueries rather
   * than an all-lowercase prefix; the same holds for iRMTemplateQueries, lDAPServerSettingQueries
   * and pIMItemMoveQueries, which matters when searching for call sites.
   */
  public val cRLQueries: CRLQueries

  public val calendarAlertsQueries: CalendarAlertsQueries

  public val calendarCacheQueries: CalendarCacheQueries

  public val calendarMetaDataQueries: CalendarMetaDataQueries

  public val calendarStateChangeQueries: CalendarStateChangeQueries

  public val calendarsQueries: CalendarsQueries

  public val categoriesQueries: CategoriesQueries

  public val chatFileQueries: ChatFileQueries

  public val chatItemQueries: ChatItemQueries

  public val chatLinkPreviewQueries: ChatLinkPreviewQueries

  public val chatMemberQueries: ChatMemberQueries

  public val chatRoomQueries: ChatRoomQueries

  public val clipboardQueries: ClipboardQueries

  public val colorsQueries: ColorsQueries

  public val companyLogoQueries: CompanyLogoQueries

  public val conversationQueries: ConversationQueries

  public val credentialQueries: CredentialQueries

  public val easCommandQueries: EasCommandQueries

  public val easRecipientQueries: EasRecipientQueries

  public val eventsQueries: EventsQueries

  public val eventsRawTimesQueries: EventsRawTimesQueries

  public val eventsSearchQueries: EventsSearchQueries

  public val extendedPropertiesQueries: ExtendedPropertiesQueries

  public val extendedPropertiesSearchQueries: ExtendedPropertiesSearchQueries

  public val graphMetaDataQueries: GraphMetaDataQueries

  public val hostAuthQueries: HostAuthQueries

  public val iRMTemplateQueries: IRMTemplateQueries

  public val instancesQueries: InstancesQueries

  public val instancesSearchQueries: InstancesSearchQueries

  public val lDAPServerSettingQueries: LDAPServerSettingQueries

  public val mailboxQueries: MailboxQueries

  /**
   * messageQueries sits before messageBodyQueries here although the imports sort the other way, so
   * the property list is not strictly alphabetical by type name and cannot be searched as if it
   * were.
   */
  public val messageQueries: MessageQueries

  public val messageBodyQueries: MessageBodyQueries

  public val messageBridgeQueries: MessageBridgeQueries

  public val messageDeleteQueries: MessageDeleteQueries

  public val messageMoveQueries: MessageMoveQueries

  public val messageReferencesQueries: MessageReferencesQueries

  public val messageStateChangeQueries: MessageStateChangeQueries

  public val messageUpdateQueries: MessageUpdateQueries

  public val onlineMeetingQueries: OnlineMeetingQueries

  public val organizationDepartmentQueries: OrganizationDepartmentQueries

  public val organizationUserQueries: OrganizationUserQueries

  public val pIMItemMoveQueries: PIMItemMoveQueries

  public val peakScheduleQueries: PeakScheduleQueries

  public val policyQueries: PolicyQueries

  public val recentOutgoingContactsQueries: RecentOutgoingContactsQueries

  public val recentSuggestionQueries: RecentSuggestionQueries

  public val remindersQueries: RemindersQueries

  public val remindersSearchQueries: RemindersSearchQueries

  public val signatureQueries: SignatureQueries

  public val suggestContactQueries: SuggestContactQueries

  public val todoListQueries: TodoListQueries

  /**
   * Companion members are reached through the interface name, so callers write RendaVanDb.Schema
   * and RendaVanDb(driver) without naming any implementing class.
   */
  public companion object {
    /**
     * A custom getter with no backing field, so getSchema runs on every read of Schema; the
     * QueryResult.Value type means create and migrate finish synchronously and hand back their
     * Unit result directly, with no suspending await.
     */
    public val Schema: SqlSchema<QueryResult.Value<Unit>>
      get() = RendaVanDb::class.getSchema()

    /**
     * With the invoke operator, callers can write RendaVanDb(driver) as if it were a
     * constructor. Every query group then works through the driver given here.
     */
    public operator fun invoke(driver: SqlDriver): RendaVanDb = RendaVanDb::class.newInstance(driver)
  }
}
