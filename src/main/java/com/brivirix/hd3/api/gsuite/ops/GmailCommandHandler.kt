/*
 * Builds the Gmail implementations of the engine's operations for one account. Each create method
 * returns a new handler that shares the same context, account and domain factory, with no command
 * alarm. Mailbox sync goes through GmailMailboxSyncHandler, which picks a sync adapter by mailbox
 * kind, runs a GmailSyncJob and afterwards reports the adapter's counts. GmailCommandHandler
 * itself holds only these three values, so its methods can be called in any order. Any per-sync
 * state lives in the objects it returns.
 */
package com.brivirix.hd3.api.gsuite.ops

import android.content.Context
import com.brivirix.hd3.api.activesync.NotOfferedOperations
import com.brivirix.hd3.api.base.job.BaseJobSyncAdapter
import com.brivirix.hd3.api.base.job.CalendarSyncAdapter
import com.brivirix.hd3.api.base.job.ContactsSyncAdapter
import com.brivirix.hd3.api.base.job.EmailSyncAdapter
import com.brivirix.hd3.api.base.job.NotesSyncAdapter
import com.brivirix.hd3.api.base.job.TasksSyncAdapter
import com.brivirix.hd3.api.base.ops.FolderManageOperation
import com.brivirix.hd3.api.base.ops.MessageBodyFetchOperation
import com.brivirix.hd3.api.base.ops.MessageFetchSMIMEOperation
import com.brivirix.hd3.api.base.ops.MessageItemOperation
import com.brivirix.hd3.api.base.ops.SearchMessageOperation
import com.brivirix.hd3.api.base.ops.SendMessageOperation
import com.brivirix.hd3.api.base.ops.delegate.SendMailDelegate
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.gsuite.exception.GoogleCommonException
import com.brivirix.hd3.api.gsuite.handler.GmailFolderManageHandler
import com.brivirix.hd3.api.gsuite.handler.GmailFreeBusyHandler
import com.brivirix.hd3.api.gsuite.handler.GmailJobMessageTotalEstimateSizeHandler
import com.brivirix.hd3.api.gsuite.handler.GmailMeetingResponder
import com.brivirix.hd3.api.gsuite.handler.GmailMessageBodyFetchHandler
import com.brivirix.hd3.api.gsuite.handler.GmailMessageFetchHandler
import com.brivirix.hd3.api.gsuite.handler.GmailMessageItemHandler
import com.brivirix.hd3.api.gsuite.handler.GmailMovePIMHandler
import com.brivirix.hd3.api.gsuite.handler.GmailSMIMEFetchHandler
import com.brivirix.hd3.api.gsuite.handler.GmailSearchDirectoryHandler
import com.brivirix.hd3.api.gsuite.handler.GmailSearchMessageHandler
import com.brivirix.hd3.api.gsuite.handler.GmailSettingOperation
import com.brivirix.hd3.api.gsuite.handler.GmailValidateHandler
import com.brivirix.hd3.api.gsuite.job.AbstractSyncJob
import com.brivirix.hd3.api.gsuite.job.GmailSyncJob
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.http.CommandAlarm
import com.brivirix.hd3.domain.model.EasCommandType
import com.brivirix.hd3.engine.CommandHandler
import com.brivirix.hd3.engine.IMailboxSyncHandler
import com.brivirix.hd3.engine.eas.handler.FolderSyncHandler

/**
 * The engine's handler of a Gmail account: its labels, calendars, contact groups and task lists
 * through FolderSyncHandler (GmailJobFolderHierarchy), each mailbox through GmailSyncJob, the outbox
 * through GmailMailSender, and the Gmail handlers for folders, search, body and MIME fetch,
 * message items, validation, settings, meeting responses, free/busy, the directory, the mailbox's
 * size, the whole message and calendar item moves.
 */
class GmailCommandHandler(
    private val context: Context,
    private val account: AccountEntity,
    private val factory: DomainFactory
) : CommandHandler {

    /**
     * Runs at once on a fresh FolderSyncHandler and returns the status from doFolderSync.
     */
    override fun folderSync(): Int = FolderSyncHandler(context, account, CommandAlarm.noAlarm, factory).doFolderSync()

    /**
     * syncFrom is not passed on; the sync handler gets only the mailbox.
     */
    override fun createMailboxSyncHandler(mailbox: MailboxEntity, syncFrom: String?): IMailboxSyncHandler =
        GmailMailboxSyncHandler(context, factory, account, mailbox)

    /**
     * A new sender per call, bound to the given outbox and delay sender.
     */
    override fun createSendMessageOperation(outbox: MailboxEntity, delaySender: SendMailDelegate.DelaySender): SendMessageOperation =
        GmailMailSender(context, account, outbox, CommandAlarm.noAlarm, delaySender, factory)

    override fun createFolderManageOperation(): FolderManageOperation =
        GmailFolderManageHandler(context, account, CommandAlarm.noAlarm, factory)

    override fun createSearchMessageOperation(): SearchMessageOperation =
        GmailSearchMessageHandler(context, account, CommandAlarm.noAlarm, factory)

    /**
     * Bound to one mailbox, unlike the account-wide handlers around it, so each mailbox needs its
     * own call.
     */
    override fun createMessageBodyFetchOperation(mailbox: MailboxEntity): MessageBodyFetchOperation =
        GmailMessageBodyFetchHandler(context, account, mailbox, CommandAlarm.noAlarm, factory)

    /** A MIME fetch through GmailSMIMEFetchHandler (the message in Gmail's raw format); Gmail has no calendar fetch. */
    override fun createMessageFetchSMIMEOperation(type: EasCommandType, mailbox: MailboxEntity): MessageFetchSMIMEOperation =
        if (type == EasCommandType.FetchMMIME) GmailSMIMEFetchHandler(context, account, mailbox, CommandAlarm.noAlarm, factory) else NotOfferedOperations

    override fun createMessageItemOperation(): MessageItemOperation =
        GmailMessageItemHandler(context, account, CommandAlarm.noAlarm, factory)

    /**
     * The only handler built without context, account or factory.
     */
    override fun createValidateOperation() = GmailValidateHandler()

    override fun createSettingOperation() = GmailSettingOperation(context, account, CommandAlarm.noAlarm, factory)

    override fun createMeetingResponseOperation() = GmailMeetingResponder(context, account, CommandAlarm.noAlarm, factory)

    override fun createFreeBusyOperation() = GmailFreeBusyHandler(context, account, CommandAlarm.noAlarm, factory)

    override fun createSearchDirectoryOperation() = GmailSearchDirectoryHandler(context, account, CommandAlarm.noAlarm, factory)

    override fun createMessageTotalEstimateSizeOperation() = GmailJobMessageTotalEstimateSizeHandler(context, account, CommandAlarm.noAlarm, factory)

    /**
     * Like the body fetch, this is built per mailbox.
     */
    override fun createMessageFetchOperation(mailbox: MailboxEntity) = GmailMessageFetchHandler(context, account, mailbox, CommandAlarm.noAlarm, factory)

    override fun createPIMMoveOperation() = GmailMovePIMHandler(context, account, CommandAlarm.noAlarm, factory)
}

/**
 * Syncs one mailbox of a Gmail account with GmailSyncJob: its local changes go up, the server's
 * come down into the mailbox through the sync adapter of its kind. performSync returns the job's
 * status, or the status of the Google failure that ended it.
 */
class GmailMailboxSyncHandler(
    private val context: Context,
    private val factory: DomainFactory,
    private val account: AccountEntity,
    private val mailbox: MailboxEntity
) : IMailboxSyncHandler {
    /** The adapter that stores the mailbox's kind of item. */
    private val adapter: BaseJobSyncAdapter = when (MailboxEntity.getKindMailbox(mailbox.type)) {
        // Kinds 2 to 5 pick the calendar, contacts, tasks and notes adapters. Every other kind,
        // e.g. 1 or 0, falls through to email. The choice is made once, when the handler is built.
        2 -> CalendarSyncAdapter(context, factory, account, mailbox)
        3 -> ContactsSyncAdapter(context, factory, account, mailbox)
        4 -> TasksSyncAdapter(context, factory, account, mailbox)
        5 -> NotesSyncAdapter(context, factory, account, mailbox)
        else -> EmailSyncAdapter(context, factory, account, mailbox)
    }
    /**
     * Written only in performSync's catch, as the message of the failure's cause, or null when
     * there is no cause.
     */
    private var errorDetails: String? = null

    override suspend fun performSync(): Int {
        // Windows of 20 items and body type 2 (HTML). The other settings are passed as zero or
        // false.
        val config = AbstractSyncJob.Config(WINDOW_SIZE, 0, BODY_TYPE_HTML, false, false, 0, false)
        // A GoogleCommonException becomes its status code as the return value, so callers see that
        // failure as a status. Other exceptions still propagate.
        return try {
            GmailSyncJob(context, CommandNotifier.NoNotifier, factory, adapter, mailbox, config).run(account)
        } catch (e: GoogleCommonException) {
            errorDetails = e.cause?.message
            e.statusCode
        }
    }

    /**
     * Sums the adapter's counters, e.g. 3 adds, 1 update and 2 deletes give 6. These counters are
     * meaningful only after performSync has run.
     */
    override fun getTotalChangeCount(): Int = getAddCount() + getUpdateCount() + getDeleteCount()
    override fun getAddCount(): Int = adapter.addCount
    override fun getUpdateCount(): Int = adapter.changeCount
    override fun getDeleteCount(): Int = adapter.deleteCount
    override fun getRubusCount(): Int = 0
    /**
     * Only the email adapter counts attachments; every other kind reports 0.
     */
    override fun getAttachmentCount(): Int = (adapter as? EmailSyncAdapter)?.attachmentCount ?: 0
    /**
     * New mail is reported when the adapter gathered any sender during the sync.
     */
    override fun isNewMailNotify(): Boolean = adapter.senders.isNotEmpty()
    override fun getErrorDetails(): String? = errorDetails

    companion object {
        private const val WINDOW_SIZE = 20
        private const val BODY_TYPE_HTML = 2
    }
}
