/*
 * Builds each account's CommandHandler from the map keyed by protocol type and owns the engine's
 * shared parts. commandProcessor is created eagerly. The engine service and the workers are lazy,
 * so each is built on its first request and the same instance is returned after that. ewsScheduler
 * and gmailPushWorker are two separate MailboxPollWorker instances. delaySender is public so the
 * processor and the service can pass it to every send operation they create.
 */
package com.brivirix.hd3.engine

import android.content.Context
import app.rendavan.desktop.schema.EasCommandQueries
import com.brivirix.hd3.api.activesync.EasCommandHandler
import com.brivirix.hd3.api.base.ops.SendMessageOperation
import com.brivirix.hd3.api.base.ops.delegate.SendMailDelegate
import com.brivirix.hd3.api.ews.ops.EWSCommandHandler
import com.brivirix.hd3.api.gsuite.ops.GmailCommandHandler
import com.brivirix.hd3.data.service.imap.ImapCommandHandler
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.debug.NPDebug
import com.brivirix.hd3.domain.engine.EngineWorker
import com.brivirix.hd3.domain.engine.IEngineFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.consts.MailboxType
import com.brivirix.hd3.domain.service.IEngineService
import com.brivirix.hd3.engine.service.SyncCommandProcessor
import com.brivirix.hd3.engine.service.SyncEngineService
import com.brivirix.hd3.engine.worker.ImapPushWorker
import com.brivirix.hd3.engine.worker.MailboxPollWorker
import com.brivirix.hd3.engine.worker.SendMailWorker

/**
 * The sync engine: the engine service of the Exchange and Gmail accounts, the queue of commands
 * that every account's sync works through, and the workers that send mail and keep push going.
 * Each protocol joins it with one line in [commandHandlers].
 */
class IEngineFactoryImpl(
    private val context: Context,
    private val factory: DomainFactory,
    queries: EasCommandQueries,
    val delaySender: SendMailDelegate.DelaySender,
) : IEngineFactory {

    /** Each protocol's [CommandHandler], by account protocol type. */
    private val commandHandlers: Map<Int, (Context, AccountEntity, DomainFactory) -> CommandHandler> = mapOf(
        0 to ::EasCommandHandler,
        1 to ::ImapCommandHandler,
        2 to ::EWSCommandHandler,
        3 to ::GmailCommandHandler,
    )

    /**
     * Declared below commandHandlers, so that map is already initialized when the processor
     * receives this; the order has to stay as it is.
     */
    val commandProcessor = SyncCommandProcessor(factory, queries, this)

    /**
     * by lazy uses Kotlin's default synchronized mode, so concurrent first calls still build only
     * one instance.
     */
    private val syncEngine by lazy { SyncEngineService(factory, this) }
    private val sendMailWorker by lazy { SendMailWorker(this) }
    private val ewsScheduler by lazy { MailboxPollWorker(factory) }
    private val imapPushWorker by lazy { ImapPushWorker(context, factory) }
    /**
     * A separate instance from ewsScheduler even though both are MailboxPollWorker, so each getter
     * returns its own worker.
     */
    private val gmailPushWorker by lazy { MailboxPollWorker(factory) }

    /**
     * The command handler of the account's protocol.
     */
    fun createCommandHandler(account: AccountEntity): CommandHandler {
        // An unmapped protocolType, such as 4, finds no constructor and throws the Throwable that
        // NPDebug.shouldNotBeHere returns, with the type in its message.
        val create = commandHandlers[account.protocolType]
            ?: throw NPDebug.shouldNotBeHere("no command handler for protocol ${account.protocolType}")
        // Builds a new handler on every call; nothing is cached per account.
        return create(context, account, factory)
    }

    /**
     * The sender of the account's outbox, through its protocol's command handler; null when the
     * account or its outbox is not stored.
     */
    fun createSender(accountId: Long): SendMessageOperation? {
        // Both lookups return early, so a removed account, or one without an outbox, gives the
        // caller null rather than an exception.
        val account = factory.accountRepository.getAccount(accountId) ?: return null
        val outbox = factory.mailboxRepository.getMailboxByAccountIdAndType(accountId, MailboxType.TYPE_OUTBOX) ?: return null
        // Builds a whole command handler only to get its send operation.
        return createCommandHandler(account).createSendMessageOperation(outbox, delaySender)
    }

    override fun getSyncEngine(): IEngineService = syncEngine

    override fun getSendMailHandler(): EngineWorker = sendMailWorker

    override fun getEwsScheduler(): EngineWorker = ewsScheduler

    override fun getImapPushHandler(): EngineWorker = imapPushWorker

    override fun getGmailPushHandler(): EngineWorker = gmailPushWorker
}
