/*
 * Looks up a CalDAV item by its UID in an account's calendar mailboxes. searchItemByUid reloads
 * the account, gets a DAV resource manager from DomainFactory, and checks each eligible mailbox
 * until one returns a hit, which it copies into a CalDavSearchResult. search checks a single
 * mailbox on a background scope and reports through a callback.
 */
package com.brivirix.hd3.api.imap.handler

import android.content.Context

import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.api.imap.extension.toDavCredential
import com.brivirix.hd3.api.imap.extension.toDavFolder
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.debug.NPDebug
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.repository.MailboxRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Keeps the account as given; searchItemByUid re-reads it by id, while search uses it unchanged.
 */
class CalDAVSearchOperation(
    private val context: Context,
    private val account: AccountEntity,
    private val domainFactory: DomainFactory
) {
    private val coroutineScope = CoroutineScope(Dispatchers.IO)
    val mailboxRepository = domainFactory.mailboxRepository

    suspend fun searchItemByUid(uid: String): CalDavSearchResult? {
        // Re-reading by id picks up current account data, and a missing account ends the search
        // with null rather than an error.
        val refreshedAccount = domainFactory.accountRepository.getAccount(account.id) ?: return null
        val caldavCredential = refreshedAccount.toDavCredential(domainFactory) ?: throw NPDebug.shouldNotBeHere()
        val davResourceManager = domainFactory.createDavResourceManager(caldavCredential)
        // The !! turns a null reference list into a NullPointerException, not an empty search.
        val mailboxs = mailboxRepository.getMailboxReference(refreshedAccount.id, 2)!!

        // Skip local birthday/anniversary and shared calendars, then search the rest in descending order.
        val calendarMailboxs =
            mailboxs
                .filterNot {
                    MailboxEntity.isLocalBirthdayCalendar(it.flags2) || MailboxEntity.isLocalAnniversaryCalendar(it.flags2) || MailboxEntity.isSharedCalendar(
                        it.shareFlags
                    )
                }
                .sortedByDescending { it.type == 65 }

        // Mailboxes are queried one at a time, and the first non-null hit returns at once, so
        // later calendars are never contacted.
        for (mailbox in calendarMailboxs) {
            val davFolder = mailbox.toDavFolder()
            val searchResult = davResourceManager.searchCalDavItemByUid(davFolder, uid)
            if (searchResult != null) {
                LogTimber.tag("searchCalDavItems").d("searchCalDavItems result: %s", searchResult.toString())
                return CalDavSearchResult(
                    davFolder = mailbox.toDavFolder(),
                    serverId = searchResult.serverId,
                    eTag = searchResult.eTag,
                    scheduleTag = searchResult.scheduleTag,
                    data = searchResult.data,
                )
            }
        }

        // Reached when no remaining calendar holds the uid, including when filtering leaves none.
        return null
    }

    @Deprecated("Use searchItemByUid instead")
    fun search(uid: String, callback: CalDavSearchCallback) {
        // Runs on the IO scope, so the caller returns at once and gets the outcome only through
        // callback.
        coroutineScope.launch {
            val caldavCredential = account.toDavCredential(domainFactory) ?: throw NPDebug.shouldNotBeHere()
            val davResourceManager = domainFactory.createDavResourceManager(caldavCredential)
            val mailboxRepository = domainFactory.mailboxRepository
            val mailbox = mailboxRepository.getMailboxByAccountIdAndType(account.id, 65)!!
            val davFolder = mailbox.toDavFolder()
            val searchResult = davResourceManager.searchCalDavItemByUid(davFolder, uid)
            if (searchResult != null) {
                LogTimber.tag("searchCalDavItems").d("searchCalDavItems result: %s", searchResult.toString())
            }

            // Called with null when nothing matches, from the coroutine's IO thread.
            callback.onResult(searchResult)
        }
    }

    /**
     * Throws if the repository has no mailbox of that type for the account.
     */
    fun getMailBox(accountId: Long, mailboxType: Int): MailboxEntity {
        return mailboxRepository.getMailboxByAccountIdAndType(accountId, mailboxType)!!
    }
}
