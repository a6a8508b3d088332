/*
 * Tracks the first download of a mailbox by queueing the server ids the server reports as init
 * sync items. enqueueRemoteItems filters new ids against both the stored messages' server ids and
 * the ids already queued, inside one transaction, so repeated reports never queue an id twice. The
 * counts and checks read the same queue per mailbox or per account. Every message operation of the
 * interface is delegated whole to the factory's message repository.
 */
package com.brivirix.hd3.data.repository

import app.rendavan.desktop.RendaVanDb
import app.rendavan.desktop.schema.MailboxQueries
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.repository.InitSyncRepository
import com.brivirix.hd3.domain.repository.MessageSyncRepository

/**
 * A mailbox's initial download: the server ids of its messages are queued (InitSyncItem) and are
 * its sync targets until their messages are stored. Messages are saved and read through the
 * message repository.
 */
class InitSyncRepositoryImpl(
    private val database: RendaVanDb,
    factory: DomainFactory
) : InitSyncRepository, MessageSyncRepository by factory.messageRepository {

    private val queries: MailboxQueries get() = database.mailboxQueries

    /**
     * Read once at construction, unlike the getter-backed query object above.
     */
    private val mailboxRepository = factory.mailboxRepository

    /** Queues the server ids not stored nor queued yet, and returns them. */
    override fun enqueueRemoteItems(account: AccountEntity, mailboxId: Long, serverIds: List<String>): List<String> =
        database.transactionWithResult {
            // Stored and queued ids are merged into one set, so each incoming id is checked
            // against both in a single lookup.
            val known = (getLocalServerIds(account, mailboxId) + getSyncTargetServerIds(account, mailboxId, false)).toSet()
            // distinct drops repeats within the batch, and only ids queued now are returned, in
            // first-seen order. For example, with a stored, b queued and input [b, c, c, d], the
            // call queues and returns [c, d].
            serverIds.distinct().filter { it !in known }.onEach { queries.enqueueInitSyncItem(account.id, mailboxId, it) }
        }

    override fun getSyncTargetServerIds(account: AccountEntity, mailboxId: Long, orderByDesc: Boolean): List<String> =
        queries.initSyncTargets(mailboxId, orderByDesc).executeAsList()

    override fun getLocalServerIds(account: AccountEntity, mailboxId: Long): List<String> =
        queries.localServerIds(mailboxId).executeAsList()

    override fun getSyncTargetCount(account: AccountEntity): Int =
        getSyncTargetCount(mailboxRepository.getMailboxReference(account.id, false))

    /**
     * The ids of all the given mailboxes are counted in one query, and the Long result is narrowed
     * to Int.
     */
    override fun getSyncTargetCount(mailboxes: List<MailboxEntity>): Int =
        queries.initSyncTargetCount(mailboxes.map { it.id }).executeAsOne().toInt()

    /**
     * An unknown mailbox id gives an empty list, so the answer is false.
     */
    override fun hasSyncTargetServerIds(account: AccountEntity, mailboxId: Long): Boolean =
        getSyncTargetCount(listOfNotNull(mailboxRepository.getMailbox(mailboxId))) > 0

    /**
     * Clears the queue for every mailbox of the account at once.
     */
    override fun clearInitSyncItems(accountId: Long) {
        queries.deleteInitSyncItems(accountId)
    }
}
