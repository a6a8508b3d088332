/*
 * Creates a calendar event on an account's CalDAV server, either from raw iCalendar text or from
 * an ICalEasEvent. Each method first looks up an existing item by the constructor's uid, if one
 * was given, and takes the target folder from that lookup. It then builds a syncer for that folder
 * over the account's sync range and runs a job with no progress notifier. A job status of 0
 * returns the job's result item stamped with the folder's mailbox id, and every other outcome
 * returns null.
 */
package com.brivirix.hd3.api.imap.handler

import android.content.Context
import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.imap.extension.toDavCredential
import com.brivirix.hd3.api.imap.extension.toDavFolder
import com.brivirix.hd3.api.imap.job.JobICalEasExceptionEventToCalDAV
import com.brivirix.hd3.api.imap.job.JobICalendarRawDataToCalDAV
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.debug.NPDebug
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.model.ResponseResultItem
import com.brivirix.hd3.domain.model.dav.ICalEasEvent

/**
 * When uid is null the search is skipped, so the job gets a null search result and the fallback
 * folder is used.
 */
class CalDAVAddEventOperation constructor(
    private val context: Context,
    private val account: AccountEntity,
    private val domainFactory: DomainFactory,
    private val uid: String?,
    private val isOnlyException: Boolean = false
) {

    suspend fun addEvent(
        clientId: String,
        iCalRawData: String
    ): ResponseResultItem? {
        var searchResult: CalDavSearchResult? = null
        uid?.let {
            val searchOperation = CalDAVSearchOperation(context, account, domainFactory)
            // searchItemByUid can yield null, which also leads to the fallback folder below.
            searchResult = searchOperation.searchItemByUid(it)
        }

        // A missing credential throws here, outside the try block, so the caller gets an exception
        // rather than null.
        val credential = account.toDavCredential(domainFactory) ?: throw NPDebug.shouldNotBeHere()
        val resourceManager = domainFactory.createDavResourceManager(credential)
        val mailboxRepository = domainFactory.mailboxRepository
        // Without a found item, fall back to the account's mailbox of type 65
        val davFolder = searchResult?.davFolder ?: mailboxRepository.getMailboxByAccountIdAndType(account.id,
            65).toDavFolder()
        val syncer = resourceManager.createCalDavSyncer(davFolder, account.getSyncRangeDays())
        val notifier = CommandNotifier.NoNotifier
        val job = JobICalendarRawDataToCalDAV(context, notifier, domainFactory, clientId, searchResult, iCalRawData, syncer)
        try {
            val status = job.run(account)
            // Only 0 counts as success; any other status, for example 1, falls through to return
            // null.
            if (status == 0) {
                // resultItem can be null even after status 0, and then null is returned.
                return job.resultItem?.also {
                    it.mailBoxId = davFolder.mailBoxId
                }
            }
        } catch (e: Exception) {
            // Exceptions thrown by the job are logged and swallowed, so a failed run returns null.
            LogTimber.wtf(e)
        }

        return null
    }

    /**
     * Follows the same path as addEvent, but hands the job an ICalEasEvent instead of raw
     * iCalendar text.
     */
    suspend fun addExceptionEvent(
        clientId: String,
        iCalEasEvent: ICalEasEvent
    ): ResponseResultItem? {
        var searchResult: CalDavSearchResult? = null
        uid?.let {
            val searchOperation = CalDAVSearchOperation(context, account, domainFactory)
            searchResult = searchOperation.searchItemByUid(it)
        }

        val credential = account.toDavCredential(domainFactory) ?: throw NPDebug.shouldNotBeHere()
        val resourceManager = domainFactory.createDavResourceManager(credential)
        val mailboxRepository = domainFactory.mailboxRepository
        // Without a found item, fall back to the account's mailbox of type 65
        val davFolder = searchResult?.davFolder ?: mailboxRepository.getMailboxByAccountIdAndType(account.id,
            65).toDavFolder()
        val syncer = resourceManager.createCalDavSyncer(davFolder, account.getSyncRangeDays())
        val notifier = CommandNotifier.NoNotifier
        val job = JobICalEasExceptionEventToCalDAV(
            context,
            notifier,
            domainFactory,
            clientId,
            searchResult,
            iCalEasEvent,
            syncer
        )
        try {
            val status = job.run(account)
            if (status == 0) {
                return job.resultItem?.also {
                    it.mailBoxId = davFolder.mailBoxId
                }
            }
        } catch (e: Exception) {
            LogTimber.wtf(e)
        }

        return null
    }
}
