/*
 * Downloads the calendar events in a time window from a CalDAV server for one local mailbox.
 * Construction resolves the account's DAV credential and creates a single resource manager,
 * failing at once if there is no credential. queryInstanceBetween looks up the mailbox, skips
 * local birthday and anniversary calendars, queries the server for the window and wraps each
 * fetched item with its folder, server id, etag, schedule tag and data.
 */
package com.brivirix.hd3.api.imap.handler

import android.util.Log

import com.brivirix.hd3.api.imap.extension.toDavCredential
import com.brivirix.hd3.api.imap.extension.toDavFolder
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.debug.NPDebug
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.repository.MailboxRepository
import com.rework.foundation.service.calcarddav.manager.DavResourceManager

class CalDavQueryEventsOperation(
    private val account: AccountEntity,
    private val domainFactory: DomainFactory
) {
    companion object {
        const val TAG = "CalDavQuery"
    }

    val mailboxRepository: MailboxRepository = domainFactory.mailboxRepository
    val davResourceManager: DavResourceManager

    init {
        val credential = account.toDavCredential(
            domainFactory
        ) ?: throw NPDebug.shouldNotBeHere()
        davResourceManager = domainFactory.createDavResourceManager(credential)
    }

    suspend fun queryInstanceBetween(
        mailboxId: Long,
        startMillis: Long,
        endMillis: Long,
    ): List<CalDavSearchResult> {
        val startTime = System.currentTimeMillis()
        val searchResult = mutableListOf<CalDavSearchResult>()
        // An unknown mailbox id skips the query, so the result is an empty list and the timing is
        // still logged.
        val mailBox = mailboxRepository.getMailbox(mailboxId)

        if (mailBox != null) {
            if (MailboxEntity.isLocalBirthdayCalendar(mailBox.flags2) ||
                MailboxEntity.isLocalAnniversaryCalendar(mailBox.flags2)
            ) {
                // This early return skips the timing log.
                return emptyList()
            }

            val folder = mailBox.toDavFolder()
            val results = davResourceManager.queryCalendarQueryBetween(folder, startMillis, endMillis)
            // Results are added one for one, in the order the server query returned them.
            results.forEach {
                searchResult.add(CalDavSearchResult(mailBox.toDavFolder(), it.serverId, it.eTag, it.scheduleTag, it.data))
            }
        }

        val endTime = System.currentTimeMillis()
        val executionTime = endTime - startTime
        // The measured time covers the mailbox lookup as well as the server query.
        Log.d(TAG, "queryInstanceBetween(download) execution time: $executionTime ms")

        return searchResult
    }

    fun julianDayToMillis(julianDay: Long): Long {
        // Julian day number of the Unix epoch
        val unixEpochJulianDay = 2440587.5
        // Long minus Double yields a Double. For example, 2440588 gives 0.5 days, which is 43,200
        // seconds and 43,200,000 ms, so whole day numbers fall at noon UTC.
        val seconds = (julianDay - unixEpochJulianDay) * 86400
        // toLong truncates toward zero, dropping fractional milliseconds.
        return (seconds * 1000).toLong()
    }
}
