/*
 * Runs one page of a Gmail search for an account and stores the hits in the local search folder.
 * runInternal builds a Gmail query string from the search syntax, an optional date range and an
 * optional inbox category. It then lists at most five message ids for the current page token and
 * splits them into ids already stored locally and new ones. New ids are fetched in full through
 * fetchItem, turned into entities by SearchMessageRepository and saved. After a save attempt the
 * job exposes totalCount, nextPageToken and isEndRange, so a caller can request the next page by
 * passing the token back as nextPage.
 */
package com.brivirix.hd3.api.gsuite.job

import android.content.Context
import android.text.TextUtils
import android.util.Log

import com.google.api.services.gmail.Gmail
import com.google.api.services.gmail.model.Message
import com.google.common.base.Joiner
import com.google.common.collect.Lists
import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.api.base.job.EmailAdapterHelper
import com.brivirix.hd3.api.base.job.SearchMessageRepository
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ClassElement
import com.brivirix.hd3.api.gsuite.ops.GmailOperation
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.EasConstants
import com.brivirix.hd3.domain.debug.NPDebug
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MessageEntity
import com.brivirix.hd3.domain.entity.consts.MailboxType
import com.brivirix.hd3.domain.model.GmailAllMailId
import com.brivirix.hd3.domain.model.MessageType
import com.brivirix.hd3.domain.model.search.SearchSyntax
import com.brivirix.hd3.domain.model.search.SearchSyntaxQueryType
import com.brivirix.hd3.domain.repository.MessageRepository
import com.brivirix.nfm.NFMVeritas

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Arguments are fixed for one page; nextPage is the token returned by an earlier run, or empty for
 * the first page.
 */
class GmailJobFindMessage(
    context: Context,
    private val mService: GmailOperation,
    private val mAccount: AccountEntity,
    private val mFolderId: String,
    private val mMailboxType: Int,
    private val mQuery: SearchSyntax,
    private val mDeepTraversal: Boolean,
    private val mStartDate: Date?,
    private val mEndDate: Date?,
    var nextPage: String?,
    var endIndex: Int,
    private val mRebuildResults: Boolean,
    factory: DomainFactory
) : AbstractJob(context, mService, factory) {

    private val mVeritas: NFMVeritas
    /**
     * Row id of the account's search folder, resolved once in init; when results are rebuilt, the
     * delete flags of this mailbox's messages are updated.
     */
    private var mSearchFolderRowId: Long = -1
    /**
     * Set when Gmail estimates zero results or returns no next page token; nothing in this class
     * resets it to false.
     */
    var isEndRange: Boolean = false
        private set
    var totalCount: Int = 0
    private val mMessageRepo: MessageRepository

    /**
     * Token from the latest list call. It is assigned in the finally block after saving, so it is
     * set even when the save throws.
     */
    var nextPageToken: String? = null
        private set

    private val mSearchMessageRepo: SearchMessageRepository

    private val mUseAttachmentEncryption: Boolean

    /**
     * Written by fetchItem and read right after it in runInternal; true means the detail fetch did
     * not finish with status 0.
     */
    private var mFetchFailed: Boolean = false

    init {
        // Reading searchFolderRowId calls getOrCreateSearchFolder, so constructing the job may
        // create the search folder.
        mSearchFolderRowId = searchFolderRowId
        mVeritas = mRestrictionRepository.getVeritas(mAccount)
        mMessageRepo = factory.messageRepository
        mUseAttachmentEncryption = mRestrictionRepository.needInAppEncryption()
        mSearchMessageRepo = SearchMessageRepository(context, mDomainFactory)
    }

    private val searchFolderRowId: Long
        get() {
            val mailboxEntity = mMailboxRepository.getOrCreateSearchFolder(mAccount.id)
            return mailboxEntity.id
        }

    override suspend fun runInternal(account: AccountEntity): Int {

        // On a rebuild, existing rows in the search folder are flagged before new results arrive,
        // so the old result set does not mix with the new one.
        if (mRebuildResults) {
            mMessageRepo.updateDeleteFlagsAllMessageByMailboxId(
                mAccount.id,
                mSearchFolderRowId
            )
        }

        val querySstring: String

        // Dates become Gmail after:/before: terms in yyyy/MM/dd form, giving a prefix such as
        // "after:YYYY/MM/DD before:YYYY/MM/DD ". At most one bound can be missing here: a missing
        // start becomes the epoch and a missing end becomes the current time.
        if (mStartDate == null && mEndDate == null) {
            querySstring = mQuery.createQuery(SearchSyntaxQueryType.Gmail)
        } else {
            var startDate = mStartDate
            var endDate = mEndDate

            // If startDate is null, endDate cannot be null, because the both-null case took the
            // other branch.
            if (startDate == null) {
                startDate = Date(0)
            } else if (endDate == null) {
                endDate = Date(System.currentTimeMillis())
            }

            val sdFormat = SimpleDateFormat("yyyy/MM/dd", Locale.US)
            val startDateStr = sdFormat.format(startDate)
            val endDateStr = sdFormat.format(endDate)

            val sb = StringBuilder()
            sb.append("after:").append(startDateStr).append(" before:").append(endDateStr).append(
                " "
            )

            val rawQuery = mQuery.createQuery(SearchSyntaxQueryType.Gmail)

            // The search terms are appended with AND only when the syntax yields non-empty text,
            // so a date-only search still forms a query.
            if (!TextUtils.isEmpty(rawQuery)) {
                sb.append(" AND ").append(rawQuery)
            }

            querySstring = sb.toString()
        }

        LogTimber.v("gmail-query %s [nextPage:%s]", querySstring, nextPage)

        val gmail: Gmail = createGmail(account)
        val messages: Gmail.Users.Messages = gmail.users().messages()

        val messagesList = messages.list("me")
        // Each run asks for five ids, so paging through larger results takes repeated runs with
        // nextPage.
        messagesList.maxResults = 5L

        if (!TextUtils.isEmpty(nextPage)) {
            messagesList.pageToken = nextPage
        }

        var categoryFilter = ""

        // Category mailbox types 21 to 25 each map to an inbox filter, and any other category
        // value reaches NPDebug.shouldNotBeHere. Type 21 excludes the options from
        // getPrimaryQueryOption: options social and promotions give "in:inbox -category:{social
        // promotions} ". With no options it becomes a plain "in:inbox ".
        if (MailboxType.isInboxCategory(mMailboxType)) {
            if (mMailboxType == 21) {
                val catagoryOptions = mAccountRepository.getPrimaryQueryOption(account)

                if (!catagoryOptions.isEmpty()) {
                    val sb = StringBuilder()
                    sb.append("in:inbox -category:{")
                        .append(Joiner.on(" ").join(catagoryOptions))
                        .append("} ")

                    categoryFilter = sb.toString()
                } else {
                    categoryFilter = "in:inbox "
                }
            } else if (mMailboxType == 22) {
                categoryFilter = "in:inbox category:social "
            } else if (mMailboxType == 23) {
                categoryFilter = "in:inbox category:promotions "
            } else if (mMailboxType == 24) {
                categoryFilter = "in:inbox category:updates "
            } else if (mMailboxType == 25) {
                categoryFilter = "in:inbox category:forums "
            } else {
                throw NPDebug.shouldNotBeHere()
            }
        }

        // A non-empty category filter is joined in front of the query with AND.
        if (!TextUtils.isEmpty(categoryFilter)) {
            messagesList.q = "$categoryFilter AND $querySstring"
        } else {
            messagesList.q = querySstring
        }

        LogTimber.v("gmail-query(full) %s", categoryFilter + querySstring)

        // Without a concrete folder label, search all mail except spam and trash
        if (TextUtils.isEmpty(mFolderId)
            || "____ALL_MAIL____".equals(mFolderId, ignoreCase = true)
            || "0".equals(mFolderId, ignoreCase = true)
        ) {
            messagesList.setIncludeSpamTrash(false)
        } else {
            // Otherwise the folder id is sent as a Gmail label id, which limits results to that
            // label.
            val gmailLabelId = mFolderId
            messagesList.labelIds = listOf(gmailLabelId)
        }

        // Only ids, the next token and the estimate are requested; message details come later
        // through fetchItem.
        messagesList.setFields("messages/id,nextPageToken,resultSizeEstimate")

        // Returns 2 for a null response. The stop and interrupt checks that follow repeat after
        // each network or database step, so a stopped service ends the run before saving.
        val resultMessages = messagesList.execute() ?: return 2

        if (mService.isStopped || mService.isInterrupted) {
            return 2
        }

        val items = resultMessages.messages
        val nextPageToken = resultMessages.nextPageToken

        // An empty page counts as finished (0, with isEndRange set) only when the estimate is
        // exactly 0. An empty page with a non-zero or missing estimate returns 2.
        if (resultMessages.messages == null || resultMessages.messages.isEmpty() || resultMessages.resultSizeEstimate == null) {
            if (resultMessages.resultSizeEstimate != null) {
                if (resultMessages.resultSizeEstimate != null && resultMessages.resultSizeEstimate == 0L) {
                    isEndRange = true
                    return 0
                }
            }

            return 2
        }

        val total = resultMessages.resultSizeEstimate

        val syncMailboxId = mMailboxRepository.getMailboxReference(mAccount.id, true)

        val cacheEmails = Lists.newArrayList<MessageEntity>()
        val deleteMessageIds = Lists.newArrayList<Long>()
        val verifyEmails = Lists.newArrayList<Message>()

        // Each id gets a placeholder keyed to the account's All Mail mailbox. An id <= 0 from
        // getMessageIdByServerId marks the message as new and queues it for fetching; otherwise
        // only its local id is kept.
        for (item in items) {
            if (item == null) continue

            val email = mMessageRepo.createEmptyMessage()
            email.searchKeyword = mQuery.search

            val allMailId = GmailAllMailId.createMailboxId(mAccount.id)
            email.accountKey = mAccount.id
            email.mailboxKey = allMailId
            email.serverId = item.id
            email.sourceMailboxKey = allMailId
            val id = mMessageRepo.getMessageIdByServerId(mAccount, email.serverId)

            if (id <= 0) {
                cacheEmails.add(email)
                verifyEmails.add(item)
            } else {
                deleteMessageIds.add(id)
            }
        }

        if (mService.isStopped || mService.isInterrupted) {
            return 2
        }

        // Messages already stored get the current keyword, so they show in this search without
        // being fetched again.
        mMessageRepo.updateSearchKeyword(mQuery.search, deleteMessageIds)

        val entities = Lists.newArrayList<MessageEntity>()

        val fetchResult = fetchItem(verifyEmails)

        if (mService.isStopped || mService.isInterrupted) {
            return 2
        }

        // A failed fetch returns 2 before nextPageToken is assigned, so the caller keeps the old
        // token and can retry the same page.
        if (mFetchFailed) {
            return 2
        }

        val from = mAccount.emailAddress
        val remoteProtocol = mAccount.serverType
        // protocolVersion is force-unwrapped and parsed as a double, so a null or non-numeric
        // version throws here.
        val version = mAccount.protocolVersion!!.toDouble()

        val emailAdapter = EmailAdapterHelper(
            mContext,
            mDomainFactory,
            mVeritas,
            mAccount,
            null,
            null,
            from,
            remoteProtocol,
            version
        )

        // Fetch results are matched to placeholders by serverId, and the inner loop stops at the
        // first match. Fields copied from the placeholder overwrite those set by createEmailItem,
        // so saved rows carry the All Mail mailbox key and the search keyword.
        for (item in fetchResult) {
            for (cacheEmail in cacheEmails) {
                if (TextUtils.equals(cacheEmail.serverId, item.serverId)) {
                    val emailProperties = item.email
                    val body = item.body
                    val attachments = item.attachments
                    val rmLicense = item.rmLicense

                    val param = SearchMessageRepository.Param(
                        mAccount,
                        cacheEmail.serverId,
                        "2", ClassElement.EMAIL,
                        item.collectionId,
                        emailProperties,
                        body,
                        attachments,
                        rmLicense,
                        mVeritas,
                        syncMailboxId,
                        0,
                        true,
                        null,
                        false,
                        false,
                        mUseAttachmentEncryption
                    )

                    val message = mSearchMessageRepo.createEmailItem(emailAdapter, param)
                    message.messageType = MessageType.Gmail
                    message.searchKeyword = cacheEmail.searchKeyword
                    message.accountKey = cacheEmail.accountKey
                    message.mailboxKey = cacheEmail.mailboxKey
                    message.serverId = cacheEmail.serverId
                    message.sourceMailboxKey = cacheEmail.sourceMailboxKey
                    entities.add(message)
                    break
                }
            }
        }

        if (mService.isStopped || mService.isInterrupted) {
            return 2
        }

        // The finally block updates the paging state whether or not save succeeds; an exception
        // from save still propagates afterwards.
        try {
            mMessageRepo.save(entities)
        } finally {

            // total is Gmail's resultSizeEstimate, an estimate rather than an exact count,
            // narrowed to Int.
            this.totalCount = total.toInt()
            this.nextPageToken = nextPageToken

            if (TextUtils.isEmpty(nextPageToken)) {
                isEndRange = true
            }

            if (EasConstants.LOGP) {
                Log.i(
                    TAG,
                    "NextPage=" + nextPage + ",End Index=" + endIndex + ", saveNextPage=" + nextPageToken
                            + ", isEndRange= " + isEndRange
                )
                Log.i(TAG, "Total Count=$totalCount")
            }
        }

        return 0
    }

    /**
     * This returns an empty list on a non-zero status or any exception and marks the fetch as
     * failed. The caller then returns 2 without advancing the page.
     */
    private suspend fun fetchItem(messages: List<Message>): List<GmailJobFetchSearchItem.FetchResult> {
        // Reset on each call so an earlier failure does not carry over. An empty input returns an
        // empty list without marking failure.
        mFetchFailed = false
        if (messages.isEmpty()) return Lists.newArrayList()

        try {
            val job = GmailJobFetchSearchItem(
                mContext,
                mNotifier,
                mService,
                mDomainFactory,
                messages
            )

            // The nested job is given the same service and account, and only status 0 yields its
            // results.
            val status = job.run(mAccount)

            if (status == 0) {
                return job.getFetchResult()
            } else {
                LogTimber.tag(TAG).i("Fetch failed... $status")
            }
        } catch (e: Exception) {
            e.printStackTrace()

        }

        mFetchFailed = true
        return Lists.newArrayList()
    }

    fun forceStop() {
    }

    companion object {
        private val TAG = GmailJobFindMessage::class.java.simpleName
    }
}
