/*
 * Resolves a Gmail label id to the account's local mailbox, or null if none is found. The base
 * variant skips predefined labels, then checks an in-memory cache, then the repository, and only
 * then reloads the folder list through the sync adapter and queries the repository once more.
 * Every repository hit is cached, so repeated lookups avoid the store.
 */
package com.brivirix.hd3.api.gsuite.helper

import com.brivirix.hd3.api.base.job.BaseJobSyncAdapter
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.model.SystemLabel
import com.brivirix.hd3.domain.repository.MailboxRepository

sealed interface GmailLabelRefresher {

    /**
     * Always returns null, so every label is treated as unknown.
     */
    object NoRefresher: GmailLabelRefresher {
        override fun refreshAndFind(label: String): MailboxEntity? {
            return null
        }
    }

    class BaseRefresher(
        val account: AccountEntity,
        val adapter: BaseJobSyncAdapter,
        val domainFactory: DomainFactory
    ): GmailLabelRefresher {

        private val mailboxRepo: MailboxRepository = domainFactory.mailboxRepository
        /**
         * Only ever grows; a cached id is matched before the store is queried, so each id is added
         * at most once.
         */
        private val cacheMailboxes = mutableListOf<MailboxEntity>()

        override fun refreshAndFind(label: String): MailboxEntity? {
            // Predefined labels return null without touching the cache, store or adapter.
            if (SystemLabel.isPredefineLabel(label)) {
                return null
            }

            return cacheMailboxes.firstOrNull { it.serverId == label }
                ?: findFromStore(label)
                ?: let {
                    // Not known locally: reload the folder list and look again
                    adapter.reloadFolderList(account)
                    // Every miss triggers a reload; if the label is still absent afterwards, null
                    // is returned.
                    findFromStore(label)
                }
        }

        private fun findFromStore(serverId: String): MailboxEntity? {
            return mailboxRepo.getAccountIdAndServerId(account.id, serverId)?.apply {
                cacheMailboxes.add(this)
            }
        }
    }

    fun refreshAndFind(label: String): MailboxEntity?
}
