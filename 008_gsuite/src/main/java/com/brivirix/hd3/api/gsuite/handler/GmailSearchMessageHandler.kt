/*
 * Runs a Gmail server-side message search for one account and records the outcome on the account's
 * mailbox of type 8. searchMailbox works out which server mailbox and type to search from the
 * params. It then builds a GmailJobFindMessage and runs it through searchMailboxBlock inside
 * runBlocking, so the calling thread waits for it to finish. Afterwards it derives a result count,
 * writes the job's next page token back into the params and updates the type-8 mailbox's sync
 * status. A companion counter carries the end-of-range count across calls and is reset whenever a
 * search starts at offset zero.
 */
package com.brivirix.hd3.api.gsuite.handler

import android.content.Context
import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.api.base.ops.SearchMessageOperation
import com.brivirix.hd3.api.gsuite.exception.GoogleCommonException
import com.brivirix.hd3.api.gsuite.job.GmailJobFindMessage
import com.brivirix.hd3.api.gsuite.ops.GmailOperation
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.entity.consts.MailboxType
import com.brivirix.hd3.domain.http.CommandAlarm
import com.brivirix.hd3.domain.model.ISearchParams
import com.brivirix.hd3.domain.model.SearchFilter
import com.brivirix.hd3.domain.model.VirtualMailbox
import com.brivirix.hd3.domain.model.search.SearchSyntax
import com.brivirix.hd3.domain.repository.MailboxRepository
import com.brivirix.hd3.domain.status.EmailServiceStatus
import kotlinx.coroutines.runBlocking

class GmailSearchMessageHandler(
    context: Context?,
    account: AccountEntity?,
    commandAlarm: CommandAlarm?,
    domainFactory: DomainFactory
) : GmailOperation(context, account, commandAlarm, domainFactory), SearchMessageOperation {
    private val mMailboxRepo: MailboxRepository = domainFactory.mailboxRepository

    override fun searchMailbox(searchParams: ISearchParams, destMailboxId: Long): Int {
        var res = 0
        val offset = searchParams.offset
        val limit = searchParams.limit
        val filter = searchParams.filter
        val mailboxId = searchParams.mailboxId
        // Only a search starting at offset 0 asks the job to rebuild results.
        val isRebuild = offset == 0
        val isDeepTraversal = searchParams.includeChildren
        val listUid = searchParams.uuid
        val startDate = searchParams.startDate
        val endDate = searchParams.endDate
        // The counter lives in the companion, so this reset affects every handler instance.
        if (offset == 0) {
            sEndOfRangeCount = 0
        }
        var destMailbox: MailboxEntity? = null
        var mailbox: MailboxEntity? = null
        // Virtual mailbox ids, except those whose params type is 10 or 9, resolve to the account's
        // real mailbox of that type; all others are looked up by id.
        mailbox = if (VirtualMailbox.isVirtualMailbox(mailboxId)
                && searchParams.mailboxType != 10
                && searchParams.mailboxType != 9
            ) {
            mMailboxRepo.getMailboxByAccountIdAndType(
                mAccount.id,
                searchParams.mailboxType
            )
        } else {
            mMailboxRepo.getMailbox(
                mailboxId
            )
        }
        var targetMailboxId: String? = null
        var mailboxType = 0
        // Entire-mailbox searches, and virtual ids with no real mailbox, search server id "0".
        // They keep an inbox-category type and otherwise fall back to 12.
        if (searchParams.entireMailbox || (mailbox == null && MailboxEntity.isVirtualMailbox(
                mailboxId
            ))
        ) {
            targetMailboxId = "0"
            if (MailboxEntity.isVirtualMailbox(mailboxId)) {
                mailboxType = MailboxEntity.getVirtualMailboxType(mailboxId)
                if (!MailboxType.isInboxCategory(mailboxType)) {
                    mailboxType = 12
                }
            } else {
                mailboxType = 12
            }
        } else {
            // A search folder is swapped for the account's type-0 mailbox before the checks below.
            if (mailbox != null && mailbox.isSearchFolder) {
                mailbox =
                    mMailboxRepo.getMailboxByAccountIdAndType(
                        mAccount.id,
                        0
                    )
            }
            if (mailbox == null) {
                LogTimber.tag(TAG, mAccount.id).w("Search target mailbox is none")
                return 0
            }
            // Types 4 and 3, and a replacement that is still a search folder, end the call with 0
            // before any job is built.
            if (mailbox.type == 4 || mailbox.type == 3 || mailbox.isSearchFolder) {
                LogTimber.tag(TAG, mAccount.id).w("Specific mailbox searching is not supported")
                return 0
            }
            mailboxType = mailbox.type
            targetMailboxId = mailbox.serverId
        }
        // The index is inclusive, so offset 20 and limit 10 give 29.
        val endIndex = offset + limit - 1
        val syntax = SearchSyntax(SearchFilter.get(filter))
        val nextPage = searchParams.nextPageToken
        val job = GmailJobFindMessage(
            mContext,
            this,
            mAccount,
            targetMailboxId!!,
            mailboxType,
            syntax,
            isDeepTraversal,
            startDate,
            endDate,
            nextPage, endIndex, isRebuild, mDomainFactory
        )
        var status = 0

        // Without a type-8 mailbox the search never runs and the call returns 0.
        destMailbox = mMailboxRepo.getMailboxByAccountIdAndType(
            mAccount.id,
            8
        )
        if (destMailbox == null) {
            return 0
        }
        try {
            // The status is set to 4 while the job runs. The finally block always sets it back to
            // 0 with the outcome, even after an exception.
            mMailboxRepo.updateSyncStatus(destMailbox, 4)
            status = runBlocking { searchMailboxBlock(job, this@GmailSearchMessageHandler) }
        } catch (e: GoogleCommonException) {
            res = 0
            status = e.statusCode
        } catch (e: Exception) {
            res = 0
            status = EmailServiceStatus.UNSPECIFIED_EXCEPTION
            e.printStackTrace()
        } finally {
            val lastSyncResult: Int
            val total: Int
            if (isSuccess(status)) {
                LogTimber.tag(TAG)
                    .v("searchMailbox() #1.$status, total:${job.totalCount},lastIndex:${job.endIndex},sEndOfRangeCount:$sEndOfRangeCount")
                // A job endIndex of 0 returns the stored end-of-range count if the range ended,
                // otherwise 0. With a total of 0 and endIndex 29, the result is 30, which is
                // stored for later pages. Otherwise the result is offset + total + 1, so offset 20
                // with total 10 gives 31.
                if (job.endIndex == 0) {
                    res = if (job.isEndRange) {
                        sEndOfRangeCount
                    } else {
                        0
                    }
                } else if (job.totalCount == 0) {
                    if (job.endIndex > 0) {
                        res = job.endIndex + 1
                        sEndOfRangeCount = res
                    } else {
                        // This branch is reached only when endIndex is negative and the total is
                        // 0, so it yields offset + 1.
                        res = offset + job.totalCount + 1
                    }
                } else {
                    res = offset + (job.totalCount + 1)
                }
                // The token is written back so that the caller's next page continues from here.
                searchParams.nextPageToken = job.nextPageToken
                // 107 marks that the job reached the end of its range.
                lastSyncResult = if (job.isEndRange) {
                    107
                } else {
                    0
                }
                total = res
            } else {
                lastSyncResult = 106
                total = 0
            }
            val currentTime = System.currentTimeMillis()
            mMailboxRepo.updateSyncStatus(
                destMailbox,
                0,
                lastSyncResult,
                total,
                currentTime
            )
        }

        return res
    }

    /**
     * Calls the parent's stop first, then aborts this handler's own work.
     */
    override fun forceStop() {
        super.forceStop()
        LogTimber.tag(TAG).v("forceStop()")
        abort()
    }

    private fun isSuccess(status: Int): Boolean {
        return status == 0
    }

    companion object {
        private const val TAG = "GmailOnlineSearch"
        private var sEndOfRangeCount = 0
    }
}
