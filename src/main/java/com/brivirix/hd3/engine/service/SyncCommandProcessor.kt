/*
 * process holds a coroutine Mutex for the account, reloads the account and calls processAccount,
 * which asks the sync command manager which kinds of work this run covers. A failed folder sync
 * ends the run with its status. Otherwise queued rows are read one command type at a time in
 * PROCESSED order, and each row goes to syncItems or fetch. After each command, its row is deleted
 * on success or once its tries run out; otherwise its try count goes up for a later run.
 */
package com.brivirix.hd3.engine.service

import android.os.Bundle
import app.rendavan.desktop.schema.EasCommand
import app.rendavan.desktop.schema.EasCommandQueries
import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.EasIntents
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.entity.consts.MailboxType
import com.brivirix.hd3.domain.exception.JobCommonException
import com.brivirix.hd3.domain.model.EasCommandType
import com.brivirix.hd3.domain.model.SyncKey
import com.brivirix.hd3.engine.CommandHandler
import com.brivirix.hd3.engine.HighPriorityCommandException
import com.brivirix.hd3.engine.IEngineFactoryImpl
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.concurrent.ConcurrentHashMap

/**
 * Works through one account's queued commands (the EasCommand table) with the handler of the
 * account's protocol: the folder list first when the request or the account's initial sync asks
 * for it (then the mailboxes of the kind asked for, when none was in before), then each queued
 * fetch (body, MIME, calendar, shared calendar invitation), then each queued mailbox, the outbox
 * by the account's sender and any other mailbox by its mailbox sync, after the item moves of its
 * kind. One account's runs go one after another.
 */
class SyncCommandProcessor(
    private val factory: DomainFactory,
    private val queries: EasCommandQueries,
    private val engine: IEngineFactoryImpl,
) {
    /**
     * Holds one Mutex per account id, created on first use; this class never removes an entry.
     * getOrPut on a ConcurrentMap falls back to putIfAbsent, so two callers arriving first at the
     * same time still share one Mutex.
     */
    private val accountLocks = ConcurrentHashMap<Long, Mutex>()

    /**
     * Runs the account's pending work as extras ask; the last failing status, 0 when all went
     * well.
     */
    suspend fun process(accountId: Long, extras: Bundle): Int =
        accountLocks.getOrPut(accountId) { Mutex() }.withLock {
            // withLock is inline, so this return leaves process directly and still releases the
            // lock; a removed account's queued rows are left as they are.
            val account = factory.accountRepository.getAccount(accountId) ?: return 0
            processAccount(account, extras)
        }

    private suspend fun processAccount(account: AccountEntity, extras: Bundle): Int {
        val commandManager = factory.syncCommandManager
        val handler = engine.createCommandHandler(account)
        // The work types are computed once and answer both hasFolderSync and hasSyncItems below.
        val types = commandManager.willBeProcessingTypes(SyncKey.isInitialSyncKey(account.syncKey), extras)
        if (commandManager.hasFolderSync(types)) {
            // A JobCommonException becomes its status code, so a thrown failure and a returned one
            // end the run the same way.
            val status = try {
                handler.folderSync()
            } catch (e: JobCommonException) {
                e.statusCode
            }
            LogTimber.tag(TAG, account.id).i("folder sync: %d", status)
            // Any non-zero status skips every queued fetch and sync in this run, and their rows
            // stay in the table.
            if (status != 0) {
                return status
            }
            // A request for a kind whose mailboxes were not in yet syncs them now that the folder
            // list has them.
            val mailboxKind = extras.getInt(EasIntents.Extra.KIND_MAILBOX, -1)
            // All three conditions must hold: the folder sync was asked for explicitly, no mailbox
            // ids came with it, and the kind is positive. A missing KIND_MAILBOX defaults to -1,
            // and both -1 and 0 enqueue nothing.
            if (extras.containsKey(EasIntents.Extra.EXTRA_FOLDER_SYNC) && MailboxEntity.getMailboxIdsFromBundle(extras) == null && mailboxKind > 0) {
                factory.mailboxRepository.getMailboxesForSyncAndMailboxKind(account.id, mailboxKind)
                    .forEach(factory.easCommandRepository::enqueueIfNeed)
            }
        }
        // With no item work asked for, the queue is not read at all and the run returns 0 even if
        // rows are waiting.
        if (!commandManager.hasSyncItems(types)) {
            return 0
        }

        var result = 0
        // Runs one query per type in PROCESSED and joins the results, so every fetch runs before
        // any SyncItems row whatever the order of queueing; within one type, the query's own order
        // holds.
        val commands = PROCESSED.flatMap { queries.selectCommandsByAccountId(it.ordinal.toLong(), account.id).executeAsList() }
        for (command in commands) {
            val status = try {
                // Only SyncItems rows go to syncItems; every other type in PROCESSED is a fetch.
                if (command.command == EasCommandType.SyncItems.ordinal.toLong()) syncItems(handler, command) else fetch(handler, command)
            } catch (e: HighPriorityCommandException) {
                // The rest stays queued for the next run.
                LogTimber.tag(TAG, account.id).i("stopped for a command of higher priority")
                // The current row is neither deleted nor retried, later rows are not touched, and
                // result still holds any earlier failure.
                return result
            }
            LogTimber.tag(TAG, account.id).i("%s of mailbox %d: %d", EasCommandType.entries[command.command.toInt()], command.mailboxId, status)
            // The try of this run counts: with maxTryCount 3, a row failing at tryCount 2 reaches
            // 3 and is deleted, while one failing at tryCount 0 is kept with tryCount 1; a
            // maxTryCount of 1 or less deletes the row on its first failure.
            if (status == 0 || command.tryCount + 1 >= command.maxTryCount) {
                queries.deleteById(command._id)
            } else {
                queries.updateTryCount(command.tryCount + 1, command._id)
            }
            if (status != 0) {
                // A later failure overwrites an earlier one, so statuses 5 then 7 give 7, and a
                // later success does not reset it.
                result = status
            }
        }
        return result
    }

    private suspend fun syncItems(handler: CommandHandler, command: EasCommand): Int {
        // A mailbox deleted since the row was queued counts as success, so the row is dropped.
        val mailbox = factory.mailboxRepository.getMailbox(command.mailboxId) ?: return 0
        if (mailbox.type == MailboxType.TYPE_OUTBOX) {
            // The outbox is sent, not synced, and no PIM moves run before it.
            return handler.createSendMessageOperation(mailbox, engine.delaySender).performSync(true)
        }
        // The moves of the folder's kind of item (calendar events, ...) queued in PIMItemMove go first.
        handler.createPIMMoveOperation()?.upsync(MailboxEntity.getKindMailbox(mailbox.type))
        // Only this status decides whether the row is deleted or retried, whatever upsync did; a
        // HighPriorityCommandException from performSync passes up to processAccount.
        return handler.createMailboxSyncHandler(mailbox, command.syncFrom).performSync()
    }

    /** A body fetch through the protocol's body fetch, the other fetches through its MIME fetch. */
    private fun fetch(handler: CommandHandler, command: EasCommand): Int {
        // A message or mailbox that has gone since the row was queued returns 0, so the row is
        // deleted rather than retried.
        val message = factory.messageRepository.getMessage(command.arg1) ?: return 0
        val mailbox = factory.mailboxRepository.getMailbox(message.mailboxKey) ?: return 0
        val type = EasCommandType.entries[command.command.toInt()]
        // FetchItem is the body fetch and passes updatePreview as true; FetchMMIME, FetchCalendar
        // and FetchShareCalendarInvite share the MIME fetch, which receives the type.
        if (type == EasCommandType.FetchItem) {
            return handler.createMessageBodyFetchOperation(mailbox).performSync(message, true)
        }
        return handler.createMessageFetchSMIMEOperation(type, mailbox).performSync(message)
    }

    companion object {
        private const val TAG = "SyncCommandProcessor"

        /** The commands a run works through, in this order: the fetches asked for, then the syncs. */
        private val PROCESSED = listOf(
            EasCommandType.FetchItem, EasCommandType.FetchMMIME, EasCommandType.FetchCalendar,
            EasCommandType.FetchShareCalendarInvite, EasCommandType.SyncItems,
        )
    }
}
