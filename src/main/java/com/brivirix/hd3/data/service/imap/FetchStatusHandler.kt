/*
 * Finds which of the account's mailboxes need syncing, and totals their messages, from remote
 * statuses that the account's store returns as mailbox and status pairs. checkNeedToSynchronize
 * writes the changed pairs back to the repository; getTotalMailMessageCount only reads.
 */
package com.brivirix.hd3.data.service.imap

import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.repository.MailboxRepository

class FetchStatusHandler(
    private val account: AccountEntity,
    private val domainFactory: DomainFactory
) {

    private val mailboxRepository: MailboxRepository =
        domainFactory.mailboxRepository

    /**
     * Any failure is logged and gives an empty list, as if nothing needed syncing. This includes a
     * null result from fetchStatus, which the !! turns into an exception.
     */
    fun checkNeedToSynchronize(): List<MailboxEntity> {
        return try {
            val mailboxes =
                mailboxRepository.getMailboxReference(
                    account.id,
                    1
                )
            val store = domainFactory.getOrCreateStore(account)
            val items = store.fetchStatus(mailboxes)!!
            val requestMailboxes = items
                .filter { it.second.isNeedToSynchronize(it.first.remoteInfo) }

            // Only pairs that need syncing are written back, so the other mailboxes keep their
            // stored remote info.
            mailboxRepository.updateRemoteInfo(requestMailboxes)

            requestMailboxes.map { it.first }
        } catch (e: Exception) {
            LogTimber.wtf(e)
            emptyList()
        }
    }

    fun getTotalMailMessageCount(): Long {
        val mailboxReference =
            mailboxRepository.getMailboxReference(
                account.id,
                1
            )

        // skip mailbox types 6 and 7
        val mailboxes = mailboxReference.filterNot {
            it.type == 6 || it.type == 7
        }

        // Returns 0 when there is nothing to query, while -1 below means the fetch failed or gave
        // null.
        if (mailboxes.isEmpty()) return 0

        val store = domainFactory.getOrCreateStore(account)
        val items = kotlin.runCatching { store.fetchStatus(mailboxes) }.getOrNull() ?: return -1
        var total = 0
        // For counts 10 and 5 the result is 15.
        items.forEach { total += it.second.messageCount }
        return total.toLong()
    }
}
