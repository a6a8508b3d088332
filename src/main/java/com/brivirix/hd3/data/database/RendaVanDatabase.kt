/*
 * Chooses between an encrypted and a plain SQLDelight database file in the app's database
 * directory, and exposes the open one through the RendaVanDb interface. databaseLoader picks the
 * file and wraps it in a DatabaseHolder. RendaVanDatabase keeps that holder in one mutable field,
 * which every query getter and both transaction methods read. Switching modes destroys data: a
 * change method closes the holder, deletes both files through deleteDatabaseFiles, then loads a
 * fresh holder. At construction no mode is forced, so the files on disk decide whether the app
 * starts encrypted or plain.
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

import com.brivirix.hd3.data.MainDbCreator
import com.brivirix.hd3.domain.platform.cypher.master.NineMasterKey
import com.brivirix.nfm.NFMCypher

import java.io.File

/**
 * Deletes both database files whatever the current mode. File.delete returns false for a file that
 * is absent, and the results are ignored, so a call where one or both files are missing is not an
 * error. The change methods close the holder before calling this.
 */
private fun deleteDatabaseFiles(
    context: Context
) {
    // These two names must match the ones in databaseLoader. If they differ, a mode switch would
    // leave an old file behind, and the next load could choose the wrong branch.
    val secureDbFile = context.getDatabasePath("secure-office-mail.db")
    val dbFile = context.getDatabasePath("office-mail.db")

    secureDbFile.delete()
    dbFile.delete()
}

/**
 * Returns a holder whose encryptionMode flag records the branch taken: true for the secure file
 * opened with the cipher key, false for the plain file.
 */
private fun databaseLoader(
    context: Context,
    nfmCypher: NFMCypher,
    forceEncrypt: Boolean
): DatabaseHolder {
    val secureDbFile = context.getDatabasePath("secure-office-mail.db")
    val dbFile = context.getDatabasePath("office-mail.db")

    // The encrypted database is used only when forced, or when it is the only database file present
    return if (forceEncrypt || secureDbFile.exists() && !dbFile.exists()) {
        // The database key is requested from nfmCypher only on this branch, so loading in plain
        // mode never asks for it.
        val secureCreator = MainDbCreator(secureDbFile, nfmCypher.getDatabaseKey())
        DatabaseHolder(secureCreator.database, secureCreator.driver, true)
    } else {
        // This branch runs when encryption is not forced and the plain file exists or neither file
        // does. With both files present the plain one wins and the secure file is left on disk
        // untouched. On a first launch with neither file, the plain database is opened at dbFile.
        // The null stands where the secure branch passes a key.
        val plainCreator = MainDbCreator(dbFile, null)
        DatabaseHolder(plainCreator.database, plainCreator.driver, false)
    }
}

/**
 * Implements RendaVanDb by forwarding every query group and transaction to the current
 * databaseHolder. Each getter reads the holder at call time, so a query object a caller keeps
 * across a mode change still points at the closed holder.
 */
class RendaVanDatabase(
    private val context: Context,
    private val nfmCypher: NineMasterKey
) : RendaVanDb {
    /**
     * The cast requires the injected NineMasterKey to be an NFMCypher; any other implementation
     * throws ClassCastException during construction. With forceEncrypt false, the starting mode
     * depends only on which database files already exist.
     */
    private var databaseHolder = databaseLoader(context, nfmCypher as NFMCypher, false)

    /**
     * No query object is cached here. After changeToPlainDatabase or changeToSecureDatabase, the
     * next read of any of these properties returns the new holder's queries.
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

    override val notesQueries: NotesQueries
        get() = databaseHolder.notesQueries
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
    override val rawContactsQueries: RawContactsQueries
        get() = databaseHolder.rawContactsQueries
    override val rawContactsDataQueries: RawContactsDataQueries
        get() = databaseHolder.rawContactsDataQueries

    // Drops the existing database files and reopens without encryption; returns false if already plain.
    suspend fun changeToPlainDatabase(): Boolean {
        // The holder is closed before its files are deleted, so the files are not removed while
        // the database still has them open. The field is then replaced with a new holder.
        if (databaseHolder.encryptionMode) {
            databaseHolder.close()
            deleteDatabaseFiles(context)
            // After deleteDatabaseFiles neither file exists, so loading with forceEncrypt false
            // always takes the plain branch. For example, secure file present and plain absent
            // becomes neither present, which gives a new plain database and encryptionMode false.
            databaseHolder = databaseLoader(context, nfmCypher as NFMCypher, false)
            return true
        }
        return false
    }

    // Drops the existing database files and reopens encrypted; returns false if already encrypted.
    suspend fun changeToSecureDatabase(): Boolean {
        // Only a holder loaded through the plain branch passes this check; calling again once
        // encrypted returns false and leaves the data alone.
        if (!databaseHolder.encryptionMode) {
            databaseHolder.close()
            deleteDatabaseFiles(context)
            // Forcing is required here. After the deletion the secure file no longer exists, and
            // the unforced rule (secure present and plain absent) would pick the plain branch. The
            // holder would then stay unencrypted even though the method reports true.
            databaseHolder = databaseLoader(context, nfmCypher as NFMCypher, true)
            return true
        }
        return false
    }

    override fun transaction(
        noEnclosing: Boolean,
        body: TransactionWithoutReturn.() -> Unit
    ) {
        // Runs on whichever holder is current at the moment of the call. The wrapper lambda
        // invokes body with the transaction receiver the holder supplies, so statements inside
        // body that use the query getters reach that same holder unless the mode changes during
        // the transaction.
        databaseHolder.transaction(noEnclosing) { body() }
    }

    override fun <R> transactionWithResult(
        noEnclosing: Boolean,
        bodyWithReturn: TransactionWithReturn<R>.() -> R
    ): R {
        // Same forwarding as transaction. The value returned by bodyWithReturn passes through the
        // holder's transactionWithResult back to the caller.
        return databaseHolder.transactionWithResult(noEnclosing) { bodyWithReturn() }
    }

    /**
     * Reads the flag databaseLoader set. It is true only while the current holder came from the
     * encrypted branch, so it flips right after a successful change method and stays the same when
     * a change method returns false.
     */
    fun isSecureDatabase() = databaseHolder.encryptionMode
}
