/*
 * Runs a Gmail message search for one mailbox and reports how many results the caller may page
 * through. searchMailbox reads the search params and resolves them to a server mailbox id and a
 * mail type, rejecting some targets. It then runs a GmailJobFindMessage synchronously and derives
 * a count from the job's end index, total count and end-of-range flag. The account's type-8
 * mailbox is marked with sync status 4 before the job runs and reset to 0, with the result, count
 * and time, afterwards. A companion counter carries the end-of-range count from one page call to
 * the next, so paging must start with offset 0.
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

        val offset = searchParams.offset
        val limit = searchParams.limit
        val filter = searchParams.filter
        val mailboxId = searchParams.mailboxId
        // A zero offset marks the first page, so the job is told to rebuild and the shared
        // end-of-range count is cleared.
        val isRebuild = offset == 0
        val includeChildren = searchParams.includeChildren
        val uuid = searchParams.UUID
        val startDate = searchParams.startDate
        val endDate = searchParams.endDate
        if (offset == 0) {
            sEndOfRangeCount = 0
        }
        val specificMailbox: String?

        var mailType: Int
        var rawMailbox: MailboxEntity? = null
        // Virtual ids are looked up by account and requested type, except for types 10 and 9,
        // which fall through to a direct lookup by id.
        if (VirtualMailbox.isVirtualMailbox(mailboxId) &&
            searchParams.mailboxType != 10 &&
            searchParams.mailboxType != 9) {
            // Special mailbox type is input.
            rawMailbox = mMailboxRepo.getMailboxByAccountIdAndType(mAccount.id, searchParams.mailboxType)
        } else {
            rawMailbox = mMailboxRepo.getMailbox(mailboxId)
        }

        // Entire-mailbox searches, and virtual ids with no stored mailbox, query with server id
        // "0". The mail type is the virtual type if it is an inbox category and 12 otherwise.
        if (searchParams.entireMailbox ||
            (rawMailbox == null && MailboxEntity.isVirtualMailbox(mailboxId))) {
            specificMailbox = "0"
            if (MailboxEntity.isVirtualMailbox(mailboxId)) {
                mailType = MailboxEntity.getVirtualMailboxType(mailboxId)
                if (!MailboxType.isInboxCategory(mailType)) {
                    mailType = 12
                }
            } else {
                mailType = 12
            }
        } else {
            var mailbox: MailboxEntity? = rawMailbox
            if (mailbox != null && mailbox.type == 8) {
                // translate box id
                mailbox = mMailboxRepo.getMailboxByAccountIdAndType(mAccount.id, 0)
            }

            if (mailbox == null) {
                // ERROR message
                LogTimber.tag(TAG, mAccount.id).w("Search target mailbox is none")
                return 0
            }

            // These types end the search with a count of 0 and write no sync status.
            if (mailbox.type == 4 ||
                mailbox.type == 3 ||
                mailbox.type == 8) {
                // ERROR message
                LogTimber.tag(TAG, mAccount.id).w("Specific mailbox searching is not supported")
                return 0
            }

            mailType = mailbox.type
            specificMailbox = mailbox.serverId
        }
        val nextPageToken = searchParams.nextPageToken
        // For example, offset 20 and limit 10 give 29.
        val lastIndex = offset + limit - 1
        val searchText = SearchSyntax(SearchFilter.get(filter))
        val job = GmailJobFindMessage(
            mContext,
            this,
            mAccount,
            specificMailbox!!,
            mailType,
            searchText,
            includeChildren,
            startDate,
            endDate,
            nextPageToken,
            lastIndex,
            isRebuild,
            mDomainFactory)
        var totalCount = 0
        var resultCode = 0
        // With no type-8 mailbox the method returns 0 before the job runs, so no status is
        // written.
        val searchMailbox = mMailboxRepo.getMailboxByAccountIdAndType(mAccount.id, 8) ?: return 0

        try {
            mMailboxRepo.updateSyncStatus(searchMailbox, 4)
            // runBlocking holds the calling thread until job.run returns its result code.
            resultCode = runBlocking {
                job.run(mAccount)
            }
        } catch (e: GoogleCommonException) {
            resultCode = e.statusCode
            totalCount = 0
        } catch (e: Exception) {
            e.printStackTrace()
            resultCode = EmailServiceStatus.UNSPECIFIED_EXCEPTION
            totalCount = 0
        }  finally {
            // Process result. Updates mailbox status
            val lastSyncResult: Int
            if (isSuccess(resultCode)) {
                LogTimber.tag(TAG).v("searchMailbox() #1.$resultCode, total:${job.totalCount},lastIndex:${job.endIndex},sEndOfRangeCount:$sEndOfRangeCount")
                // For example, endIndex 0 gives the stored end-of-range count if the range ended,
                // else 0. A zero totalCount with endIndex 29 gives 30, which is also stored.
                // Offset 20 with totalCount 15 gives 36.
                if (job.endIndex == 0) {
                    if (job.isEndRange) {
                        totalCount = sEndOfRangeCount
                    } else {
                        totalCount = 0
                    }
                } else if (job.totalCount == 0 && job.endIndex > 0) {
                    totalCount = job.endIndex + 1
                    sEndOfRangeCount = totalCount
                } else {
                    totalCount = offset + job.totalCount + 1
                }

                // The job's page token is written back into the params for the next page call.
                searchParams.nextPageToken = job.nextPageToken
                // A success stores 107 if the job hit the end of the range and 0 otherwise, while
                // a failure stores 106.
                lastSyncResult = if (job.isEndRange) {
                    107
                } else {
                    0
                }
            } else {
                lastSyncResult = 106
            }

            val resultTime = System.currentTimeMillis()
            mMailboxRepo.updateSyncStatus(searchMailbox, 0, lastSyncResult, totalCount, resultTime)
        }
        return totalCount
    }

    /**
     * The base class stops first, then abort is called.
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

        /**
         * Lives in the companion, so every handler instance reads and writes the same count.
         */
        private var sEndOfRangeCount = 0
    }
}
