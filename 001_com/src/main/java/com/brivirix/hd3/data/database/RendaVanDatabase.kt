/*
 * Opens the app's mail database as either a plain file or an encrypted file keyed by the cypher,
 * and lets the running app switch between the two. A file-level loader picks which of the two
 * database files to open and wraps it in a DatabaseHolder, whose flag records whether the
 * encrypted file was chosen. RendaVanDatabase keeps one such holder in a mutable field and
 * forwards transactions and every queries property to whichever holder is current. A switch closes
 * the current holder, deletes both database files and then loads again, so stored data does not
 * carry over from one mode to the other.
 */
package com.brivirix.hd3.data.database

import android.content.Context

import app.cash.sqldelight.TransactionWithReturn
import app.cash.sqldelight.TransactionWithoutReturn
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

import com.brivirix.hd3.data.MainDbCreator
import com.brivirix.hd3.domain.platform.cypher.master.NineMasterKey
import com.brivirix.nfm.NFMCypher

import java.io.File

/**
 * Removes both the encrypted and the plain database file, so the next load starts from empty
 * storage. File.delete returns false when a file is absent, and those results are ignored, so
 * calling this when one or both files are missing is harmless.
 */
private fun deleteDatabaseFiles(
    context: Context
) {
    val secureDbFile = context.getDatabasePath("secure-office-mail.db")
    val dbFile = context.getDatabasePath("office-mail.db")

    // Both shown callers close the holder before reaching here, so the files are removed only
    // after the current holder has been shut.
    secureDbFile.delete()
    dbFile.delete()
}

/**
 * Decides which of the two database files to open and builds a holder for it, with forceEncrypt
 * overriding the existence check.
 */
private fun databaseLoader(
    context: Context,
    nfmCypher: NFMCypher,
    forceEncrypt: Boolean
): DatabaseHolder {
    // Because && binds tighter than ||, the test below reads forceEncrypt || (secure exists &&
    // plain absent). Traced: unforced with both files present opens the plain file; unforced with
    // neither file present also opens the plain file; forced opens the encrypted file whatever is
    // on disk.
    val secureDbFile = context.getDatabasePath("secure-office-mail.db")
    val dbFile = context.getDatabasePath("office-mail.db")

    // The encrypted database is used only when forced, or when it is the only database file present
    return if (forceEncrypt || secureDbFile.exists() && !dbFile.exists()) {
        // The encrypted creator receives the key from the cypher, and the holder is flagged true
        // so isSecureDatabase and the switch methods see encryption mode.
        val secureCreator = MainDbCreator(secureDbFile, nfmCypher.getDatabaseKey())
        DatabaseHolder(secureCreator.database, secureCreator.driver, true)
    } else {
        // A null key is passed for the plain file, and the holder is flagged false.
        val plainCreator = MainDbCreator(dbFile, null)
        DatabaseHolder(plainCreator.database, plainCreator.driver, false)
    }
}

/**
 * Delegates every RendaVanDb member to a holder that can be replaced at runtime. Each getter
 * reads the current holder at call time, so a queries object kept across a mode switch still
 * belongs to the earlier, closed holder.
 */
class RendaVanDatabase(
    private val context: Context,
    private val nfmCypher: NineMasterKey
) : RendaVanDb {

    /**
     * The startup load is not forced, so the encrypted file opens only when it is the only file on
     * disk. The constructor argument must be an NFMCypher at runtime; this cast, and the ones in
     * both switch methods, throw ClassCastException otherwise.
     */
    private var databaseHolder = databaseLoader(context, nfmCypher as NFMCypher, false)

    /**
     * Returns true after moving from encrypted to plain storage, or false with no change when the
     * current holder is already plain.
     */
    suspend fun changeToPlainDatabase(): Boolean {
        return if (databaseHolder.encryptionMode) {
            // Any queries object fetched earlier from this holder still points at it after it is
            // closed here.
            databaseHolder.close()

            deleteDatabaseFiles(context)

            // With both files just deleted, the existence rule in databaseLoader resolves to the
            // plain file, so no force flag is needed; the new plain database starts empty.
            databaseHolder = databaseLoader(context, nfmCypher as NFMCypher, false)

            true
        } else {
            false
        }
    }

    /**
     * Mirrors changeToPlainDatabase: returns true after moving from plain to encrypted storage,
     * false with no change if already encrypted.
     */
    suspend fun changeToSecureDatabase(): Boolean {
        return if (!databaseHolder.encryptionMode) {
            databaseHolder.close()

            deleteDatabaseFiles(context)

            // Forcing is required here: after the deletion neither file exists, and an unforced
            // load would pick the plain file again, leaving encryptionMode false.
            databaseHolder = databaseLoader(context, nfmCypher as NFMCypher, true)

            true
        } else {
            false
        }
    }

    /**
     * Runs body inside a transaction on the holder current at call time; noEnclosing is passed
     * through unchanged.
     */
    override fun transaction(
        noEnclosing: Boolean,
        body: TransactionWithoutReturn.() -> Unit
    ) {
        databaseHolder.transaction(noEnclosing = noEnclosing) {
            body()
        }
    }

    /**
     * Forwards the same way as transaction and returns whatever value bodyWithReturn produces on
     * the current holder.
     */
    override fun <R : Any> transactionWithResult(
        noEnclosing: Boolean,
        bodyWithReturn: TransactionWithReturn<R>.() -> R
    ): R {
        return databaseHolder.transactionWithResult(noEnclosing = noEnclosing) {
            bodyWithReturn()
        }
    }

    /**
     * Reports the flag set when the current holder was loaded: true for the encrypted file, false
     * for the plain one.
     */
    fun isSecureDatabase(): Boolean {
        return databaseHolder.encryptionMode
    }

    /**
     * Reading a queries property once and storing the result ties that object to one holder, while
     * reading the property at each use follows a switch.
     */
    override val accountQueries: AccountQueries
        get() = databaseHolder.accountQueries

    override val accountExtQueries: AccountExtQueries
        get() = databaseHolder.accountExtQueries

    override val attachmentQueries: AttachmentQueries
        get() = databaseHolder.attachmentQueries

    override val attendeesQueries: AttendeesQueries
        get() = databaseHolder.attendeesQueries

    override val cRLQueries: CRLQueries
        get() = databaseHolder.cRLQueries

    override val calendarAlertsQueries: CalendarAlertsQueries
        get() = databaseHolder.calendarAlertsQueries

    override val calendarCacheQueries: CalendarCacheQueries
        get() = databaseHolder.calendarCacheQueries

    override val calendarMetaDataQueries: CalendarMetaDataQueries
        get() = databaseHolder.calendarMetaDataQueries

    override val calendarStateChangeQueries: CalendarStateChangeQueries
        get() = databaseHolder.calendarStateChangeQueries

    override val calendarsQueries: CalendarsQueries
        get() = databaseHolder.calendarsQueries

    override val categoriesQueries: CategoriesQueries
        get() = databaseHolder.categoriesQueries

    override val chatFileQueries: ChatFileQueries
        get() = databaseHolder.chatFileQueries

    override val chatItemQueries: ChatItemQueries
        get() = databaseHolder.chatItemQueries

    override val chatLinkPreviewQueries: ChatLinkPreviewQueries
        get() = databaseHolder.chatLinkPreviewQueries

    override val chatMemberQueries: ChatMemberQueries
        get() = databaseHolder.chatMemberQueries

    override val chatRoomQueries: ChatRoomQueries
        get() = databaseHolder.chatRoomQueries

    override val clipboardQueries: ClipboardQueries
        get() = databaseHolder.clipboardQueries

    override val colorsQueries: ColorsQueries
        get() = databaseHolder.colorsQueries

    override val companyLogoQueries: CompanyLogoQueries
        get() = databaseHolder.companyLogoQueries

    override val conversationQueries: ConversationQueries
        get() = databaseHolder.conversationQueries

    override val credentialQueries: CredentialQueries
        get() = databaseHolder.credentialQueries

    override val easCommandQueries: EasCommandQueries
        get() = databaseHolder.easCommandQueries

    override val easRecipientQueries: EasRecipientQueries
        get() = databaseHolder.easRecipientQueries

    override val eventsQueries: EventsQueries
        get() = databaseHolder.eventsQueries

    override val eventsRawTimesQueries: EventsRawTimesQueries
        get() = databaseHolder.eventsRawTimesQueries

    override val extendedPropertiesQueries: ExtendedPropertiesQueries
        get() = databaseHolder.extendedPropertiesQueries

    override val graphMetaDataQueries: GraphMetaDataQueries
        get() = databaseHolder.graphMetaDataQueries

    override val hostAuthQueries: HostAuthQueries
        get() = databaseHolder.hostAuthQueries

    override val iRMTemplateQueries: IRMTemplateQueries
        get() = databaseHolder.iRMTemplateQueries

    override val instancesQueries: InstancesQueries
        get() = databaseHolder.instancesQueries

    override val lDAPServerSettingQueries: LDAPServerSettingQueries
        get() = databaseHolder.lDAPServerSettingQueries

    override val mailboxQueries: MailboxQueries
        get() = databaseHolder.mailboxQueries

    override val messageQueries: MessageQueries
        get() = databaseHolder.messageQueries

    override val messageBodyQueries: MessageBodyQueries
        get() = databaseHolder.messageBodyQueries

    override val messageBridgeQueries: MessageBridgeQueries
        get() = databaseHolder.messageBridgeQueries

    override val messageDeleteQueries: MessageDeleteQueries
        get() = databaseHolder.messageDeleteQueries

    override val messageMoveQueries: MessageMoveQueries
        get() = databaseHolder.messageMoveQueries

    override val messageReferencesQueries: MessageReferencesQueries
        get() = databaseHolder.messageReferencesQueries

    override val messageStateChangeQueries: MessageStateChangeQueries
        get() = databaseHolder.messageStateChangeQueries

    override val messageUpdateQueries: MessageUpdateQueries
        get() = databaseHolder.messageUpdateQueries

    override val onlineMeetingQueries: OnlineMeetingQueries
        get() = databaseHolder.onlineMeetingQueries

    override val organizationDepartmentQueries: OrganizationDepartmentQueries
        get() = databaseHolder.organizationDepartmentQueries

    override val organizationUserQueries: OrganizationUserQueries
        get() = databaseHolder.organizationUserQueries

    override val pIMItemMoveQueries: PIMItemMoveQueries
        get() = databaseHolder.pIMItemMoveQueries

    override val peakScheduleQueries: PeakScheduleQueries
        get() = databaseHolder.peakScheduleQueries

    override val policyQueries: PolicyQueries
        get() = databaseHolder.policyQueries

    override val recentOutgoingContactsQueries: RecentOutgoingContactsQueries
        get() = databaseHolder.recentOutgoingContactsQueries

    override val recentSuggestionQueries: RecentSuggestionQueries
        get() = databaseHolder.recentSuggestionQueries

    override val remindersQueries: RemindersQueries
        get() = databaseHolder.remindersQueries

    override val signatureQueries: SignatureQueries
        get() = databaseHolder.signatureQueries

    override val suggestContactQueries: SuggestContactQueries
        get() = databaseHolder.suggestContactQueries

    override val todoListQueries: TodoListQueries
        get() = databaseHolder.todoListQueries

    /**
     * The search queries are forwarded the same way as the rest and likewise change holder after a
     * switch.
     */
    override val attendeesSearchQueries: AttendeesSearchQueries
        get() = databaseHolder.attendeesSearchQueries

    override val eventsSearchQueries: EventsSearchQueries
        get() = databaseHolder.eventsSearchQueries

    override val extendedPropertiesSearchQueries: ExtendedPropertiesSearchQueries
        get() = databaseHolder.extendedPropertiesSearchQueries

    override val instancesSearchQueries: InstancesSearchQueries
        get() = databaseHolder.instancesSearchQueries

    override val remindersSearchQueries: RemindersSearchQueries
        get() = databaseHolder.remindersSearchQueries
}
