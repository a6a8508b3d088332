/*
 * Clears an account's locally stored data when a compliance wipe runs. Queued EAS commands are
 * deleted and mailbox sync info is reset on every call. Only when the mailbox kinds include kind 1
 * are attachment files, messages, pending state changes and moves, and cached attachments deleted,
 * and the primary sync position reset. complianceItemsWipe delegates with a fixed reason.
 */
package com.brivirix.hd3.data.repository

import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.data.database.RendaVanDatabase
import com.brivirix.hd3.data.model.MailboxProxy
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.repository.WipeDataRepository

class WipeDataRepositoryImpl(
    val database: RendaVanDatabase,
    val domainFactory: DomainFactory
) : WipeDataRepository {

    private val attachmentRepository = domainFactory.attachmentRepository

    override fun removeSharedCalendarFolder(account: AccountEntity) {
    }

    override fun complianceWipe(
        accountId: Long,
        emailAddress: String,
        accountManagerType: String,
        mailboxKinds: IntArray,
        reason: String?
    ) {
        // Runs whatever kinds are passed, before any other deletion.
        database.easCommandQueries.deleteByAccountKey(accountId)

        // Mailbox kind 1 covers email data
        val emailProvider = MailboxProxy.isMailboxKind(mailboxKinds, 1)

        if (emailProvider) {
            attachmentRepository.deleteAllAccountAttachmentFiles(accountId)
        }

        val mailboxRepository = domainFactory.mailboxRepository
        val messageRepository = domainFactory.messageRepository
        val messageStateChangeRepository = domainFactory.messageStateChangeRepository
        val messageMoveRepository = domainFactory.messageMoveRepository
        val accountRepository = domainFactory.accountRepository
        // Preferences are looked up by email address, not by account id.
        val accountPreferences = accountRepository.createAccountPreferences(emailAddress)

        if (emailProvider) {
            messageRepository.deleteIncludeRelatedByAccountId(accountId)
            messageStateChangeRepository.deleteByAccountId(accountId)
            messageMoveRepository.deleteByAccountId(accountId)
            attachmentRepository.deleteAllCachedAttachmentFiles(accountId)
            // With the last sync time zeroed and the page token cleared, a later sync has no
            // stored position to resume from.
            accountPreferences.primaryLastSyncTime = 0L
            accountPreferences.primaryNextPageToken = ""
        }

        // Gets the full kinds array, so it also runs when kind 1 is absent.
        mailboxRepository.resetSyncInfoByAccountKey(accountId, mailboxKinds)

        // Logs only when a reason is given.
        if (reason != null) {
            LogTimber.i("$reason ... E:$emailProvider")
        }
    }

    override fun complianceItemsWipe(
        accountId: Long,
        emailAddress: String,
        accountType: String,
        mailboxKinds: IntArray
    ) {
        // accountType is passed on as accountManagerType.
        complianceWipe(accountId, emailAddress, accountType, mailboxKinds,"items-wipe")
    }
}
