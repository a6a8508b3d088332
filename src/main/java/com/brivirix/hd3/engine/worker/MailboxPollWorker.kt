/*
 * Turns one poll wake-up into a sync. It resolves the account and mailbox from the extras, queues
 * a ping-triggered sync command for that mailbox, then runs the account's pending sync.
 */
package com.brivirix.hd3.engine.worker

import android.os.Bundle
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.EasIntents
import com.brivirix.hd3.domain.engine.EngineWorker
import com.brivirix.hd3.domain.entity.consts.MailboxSyncFrom
import com.brivirix.hd3.domain.entity.consts.MailboxType

/**
 * One round of a polled push (the EWS scheduler's, Gmail's): queues a sync of the account's
 * mailbox (EXTRA_MAILBOX_ID, the inbox when none is given) and runs the account's pending sync.
 */
class MailboxPollWorker(private val factory: DomainFactory) : EngineWorker {

    override suspend fun handleWork(action: String, extra: Bundle) {
        // A missing account id reads as 0; when getAccount finds no account, the round does
        // nothing.
        val account = factory.accountRepository.getAccount(extra.getLong(EasIntents.Extra.ACCOUNT_ID)) ?: return
        val mailboxId = extra.getLong(EasIntents.Extra.MAILBOX_ID, -1L)
        // A mailbox id of 0 or below, or none at all, means the inbox; a mailbox that cannot be
        // found ends the round before anything is queued.
        val mailbox = (if (mailboxId > 0) factory.mailboxRepository.getMailbox(mailboxId)
        else factory.mailboxRepository.getMailboxByAccountIdAndType(account.id, MailboxType.TYPE_INBOX)) ?: return
        factory.easCommandRepository.enqueue(mailbox, MailboxSyncFrom.SYNC_FROM_PING)
        factory.syncServiceManager.syncPending(account)
    }
}
