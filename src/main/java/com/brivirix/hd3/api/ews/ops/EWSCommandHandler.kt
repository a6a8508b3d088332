/*
 * Plugs an EWS account into the engine's command handling. Each operation the engine asks for is
 * built on demand with the account, context and domain factory, and every one gets no command
 * alarm. Mail and calendar folders sync through EWSMailboxSyncHandler. That handler builds an
 * adapter by folder kind, runs an up round first when local changes or pending moves exist, then
 * runs down rounds of 20 items until the server has nothing more. The adapter's mode is the state
 * the handler and the sync job share: it is set before each job is built.
 */
package com.brivirix.hd3.api.ews.ops

import android.content.Context
import com.brivirix.hd3.api.activesync.NotOfferedOperations
import com.brivirix.hd3.api.base.job.BaseJobSyncAdapter
import com.brivirix.hd3.api.base.job.CalendarSyncAdapter
import com.brivirix.hd3.api.base.job.EmailSyncAdapter
import com.brivirix.hd3.api.base.ops.FolderManageOperation
import com.brivirix.hd3.api.base.ops.MessageBodyFetchOperation
import com.brivirix.hd3.api.base.ops.MessageFetchSMIMEOperation
import com.brivirix.hd3.api.base.ops.MessageItemOperation
import com.brivirix.hd3.api.base.ops.SearchMessageOperation
import com.brivirix.hd3.api.base.ops.SendMessageOperation
import com.brivirix.hd3.api.base.ops.delegate.SendMailDelegate
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.ews.exception.EWSCommonException
import com.brivirix.hd3.api.ews.handler.EWSFolderManageHandler
import com.brivirix.hd3.api.ews.handler.EWSMessageBodyFetchHandler
import com.brivirix.hd3.api.ews.handler.EWSMessageItemHandler
import com.brivirix.hd3.api.ews.handler.EWSOnlineSearchHandler
import com.brivirix.hd3.api.ews.job.EWSJobSyncFolderItems
import com.brivirix.hd3.api.ews.job.EWSJobSyncProxy
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.http.CommandAlarm
import com.brivirix.hd3.domain.manager.noSupportInboxManager
import com.brivirix.hd3.domain.model.EASVersion
import com.brivirix.hd3.domain.model.EasCommandType
import com.brivirix.hd3.domain.model.ews.EWSSync
import com.brivirix.hd3.domain.model.ews.IEWSSyncState
import com.brivirix.hd3.domain.status.MailboxSyncStatus
import com.brivirix.hd3.engine.CommandHandler
import com.brivirix.hd3.engine.eas.handler.FolderSyncHandler
import com.brivirix.hd3.engine.IMailboxSyncHandler

/**
 * The engine's handler of an EWS account: its folders through FolderSyncHandler (its EWS
 * branch, EWSSharedFolder), each mail or calendar folder through EWSJobSyncFolderItems, its
 * outbox through EWSMailSender, and the EWS handlers for folders, search, body fetch and message
 * items.
 */
class EWSCommandHandler(
    private val context: Context,
    private val account: AccountEntity,
    private val factory: DomainFactory,
) : CommandHandler {

    /**
     * Runs the folder hierarchy sync synchronously and returns its status code.
     */
    override fun folderSync(): Int = FolderSyncHandler(context, account, CommandAlarm.noAlarm, factory).doFolderSync()

    override fun createMailboxSyncHandler(mailbox: MailboxEntity, syncFrom: String?): IMailboxSyncHandler =
        EWSMailboxSyncHandler(context, factory, account, mailbox)

    /**
     * Each call builds a new sender; the sends themselves are serialized through EWSMailSender's
     * class-wide lock.
     */
    override fun createSendMessageOperation(outbox: MailboxEntity, delaySender: SendMailDelegate.DelaySender): SendMessageOperation =
        EWSMailSender(context, account, outbox, CommandAlarm.noAlarm, delaySender, factory)

    override fun createFolderManageOperation(): FolderManageOperation =
        EWSFolderManageHandler(context, account, CommandAlarm.noAlarm, factory)

    override fun createSearchMessageOperation(): SearchMessageOperation =
        EWSOnlineSearchHandler(context, account, CommandAlarm.noAlarm, factory)

    override fun createMessageBodyFetchOperation(mailbox: MailboxEntity): MessageBodyFetchOperation =
        EWSMessageBodyFetchHandler(context, account, mailbox, CommandAlarm.noAlarm, factory)

    /**
     * S/MIME fetch is not offered over EWS, whatever the command type or folder.
     */
    override fun createMessageFetchSMIMEOperation(type: EasCommandType, mailbox: MailboxEntity): MessageFetchSMIMEOperation = NotOfferedOperations

    override fun createMessageItemOperation(): MessageItemOperation =
        EWSMessageItemHandler(context, account, CommandAlarm.noAlarm, factory)
}

/**
 * What an EWS folder's adapter adds to its class's: which way the next round goes, and the
 * ActiveSync version its rounds are converted for.
 */
interface EWSSyncAdapter : IEWSSyncState {
    /** The way the next round goes. */
    var mode: EWSSync.SyncMode

    /**
     * The sync job reads the mode through IEWSSyncState, so whatever mode was set last decides the
     * next round.
     */
    override fun getSyncMode(): EWSSync.SyncMode = mode

    /**
     * Always reports 14.1, whatever the server is, so conversion always targets that ActiveSync
     * version.
     */
    override fun getConnectedEASVersion(): Double = EASVersion.EAS_14_1.toDouble()
}

/** A mail folder's adapter for EWS. */
class EWSEmailSyncAdapter(context: Context, factory: DomainFactory, account: AccountEntity, mailbox: MailboxEntity) :
    EmailSyncAdapter(context, factory, account, mailbox), EWSSyncAdapter {
    /**
     * A new adapter starts in down mode; EWSMailboxSyncHandler switches it before each round.
     */
    override var mode = EWSSync.SyncMode.DownSync
}

/** A calendar folder's adapter for EWS. */
class EWSCalendarSyncAdapter(context: Context, factory: DomainFactory, account: AccountEntity, mailbox: MailboxEntity) :
    CalendarSyncAdapter(context, factory, account, mailbox), EWSSyncAdapter {
    override var mode = EWSSync.SyncMode.DownSync
}

/**
 * Syncs one mail or calendar folder of an EWS account: its local changes go up in one round, then
 * the server's come down a window at a time while it holds more. performSync returns the job's
 * status, or the status of the failure that ended it; another kind of folder is not supported yet.
 */
class EWSMailboxSyncHandler(
    private val context: Context,
    private val factory: DomainFactory,
    private val account: AccountEntity,
    private val mailbox: MailboxEntity,
) : IMailboxSyncHandler {
    /**
     * The kind decides both the adapter built below and whether performSync runs at all.
     */
    private val kind = MailboxEntity.getKindMailbox(mailbox.type)

    /** The folder's adapter by its kind; contacts, tasks and notes have none yet. */
    private val adapter: BaseJobSyncAdapter =
        if (kind == KIND_CALENDAR) EWSCalendarSyncAdapter(context, factory, account, mailbox) else EWSEmailSyncAdapter(context, factory, account, mailbox)
    /**
     * Holds the last round's error details, or the cause message of the exception that ended the
     * sync.
     */
    private var errorDetails: String? = null

    /**
     * An unsupported kind returns its status without any request, even though an email adapter was
     * already built for it.
     */
    override suspend fun performSync(): Int = if (kind != KIND_MAIL && kind != KIND_CALENDAR) MailboxSyncStatus.EXIT_DO_NOT_SUPPORTED_MAILBOX else try {
        var status = 0
        // The up round runs only when the adapter reports pending local changes or a queued move
        // has this folder as its source; otherwise status stays 0 and the down rounds start at
        // once.
        if (adapter.onCommandPrepare() || factory.messageMoveRepository.getPeakMoves(account.id).any { it.sourceFolderKey == mailbox.id }) {
            status = round(EWSSync.SyncMode.UpSync).first
        }
        var rounds = 0
        // A non-zero status from the up round skips the down rounds entirely.
        while (status == 0) {
            val (roundStatus, job) = round(EWSSync.SyncMode.DownSync)
            status = roundStatus
            // Stops when the server holds no more, when the job detects it is looping, or after 50
            // down rounds; at 20 items a window that is at most 1,000 items per call.
            if (!job.isMoreAvailable || job.isLooping || ++rounds >= MAX_ROUNDS) break
        }
        status
    } catch (e: EWSCommonException) {
        errorDetails = e.cause?.message
        e.statusCode
    }

    /**
     * Sets the mode before building the job, because the job reads it from the adapter. The cast
     * always succeeds, since both adapter classes implement EWSSyncAdapter.
     */
    private fun round(mode: EWSSync.SyncMode): Pair<Int, EWSJobSyncProxy> {
        (adapter as EWSSyncAdapter).mode = mode
        // A window of WINDOW_SIZE items and HTML bodies; the other two values are passed as they
        // stand.
        val config = EWSJobSyncProxy.Config(WINDOW_SIZE, 1, BODY_TYPE_HTML, false)
        val job = EWSJobSyncFolderItems(context, CommandNotifier.NoNotifier, adapter, mailbox, noSupportInboxManager, factory, config)
        // Connection properties are rebuilt for each round from the account's current host auth.
        val status = job.run(account, EWSOperations.createProperties(factory, account))
        // Overwritten every round, so only the most recent round's details are kept.
        errorDetails = job.errorDetails
        return status to job
    }

    /**
     * The adapter's counts accumulate over every round of this sync, so the totals cover the up
     * round and all down rounds.
     */
    override fun getTotalChangeCount(): Int = adapter.addCount + adapter.changeCount + adapter.deleteCount
    override fun getAddCount(): Int = adapter.addCount
    override fun getUpdateCount(): Int = adapter.changeCount
    override fun getDeleteCount(): Int = adapter.deleteCount
    override fun getRubusCount(): Int = 0
    /**
     * Calendar adapters have no attachment count, so they report 0.
     */
    override fun getAttachmentCount(): Int = (adapter as? EmailSyncAdapter)?.attachmentCount ?: 0
    /**
     * New mail counts as arrived when the adapter collected at least one sender during the rounds.
     */
    override fun isNewMailNotify(): Boolean = adapter.senders.isNotEmpty()
    override fun getErrorDetails(): String? = errorDetails

    companion object {
        private const val WINDOW_SIZE = 20
        private const val BODY_TYPE_HTML = 2
        private const val MAX_ROUNDS = 50
        private const val KIND_MAIL = 1
        private const val KIND_CALENDAR = 2
    }
}
