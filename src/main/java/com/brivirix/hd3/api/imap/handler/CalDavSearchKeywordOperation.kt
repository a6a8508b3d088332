/*
 * Runs keyword searches for calendar events over CalDAV for one account. Construction resolves the
 * account's DAV credential and builds the resource manager that every search uses. search gathers
 * the account's calendar mailboxes, filters and orders them, then calls searchEvent once per
 * mailbox and joins the hits in that order. Julian-day bounds are turned into epoch milliseconds
 * before they reach the server query.
 */
package com.brivirix.hd3.api.imap.handler

import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.api.imap.extension.toDavCredential
import com.brivirix.hd3.api.imap.extension.toDavFolder
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.debug.NPDebug
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.repository.MailboxRepository
import com.rework.foundation.service.calcarddav.manager.DavResourceManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CalDavSearchKeywordOperation constructor(
    private val account: AccountEntity,
    private val domainFactory: DomainFactory,
) {
    companion object {
        const val TAG = "CalDavSearch"
    }

    val mailboxRepository: MailboxRepository = domainFactory.mailboxRepository

    val davResourceManager: DavResourceManager

    init {
        // A missing credential ends construction with the thrown error, so any built instance has
        // a resource manager.
        val caldavCredential = account.toDavCredential(domainFactory) ?: throw NPDebug.shouldNotBeHere()
        davResourceManager = domainFactory.createDavResourceManager(caldavCredential)
    }

    suspend fun searchEvent(
        mailboxId: Long,
        keyword: String,
        startJulianDay: Long?,
        endJulianDay: Long?,
    ): List<CalDavSearchResult> {
        val searchResult = mutableListOf<CalDavSearchResult>()

        // An unknown mailbox id gives an empty list rather than an error.
        val mailBox = mailboxRepository.getMailbox(mailboxId) ?: return searchResult

        // Local birthday and anniversary calendars never yield hits here, even when search keeps
        // them because they are visible.
        if (MailboxEntity.isLocalBirthdayCalendar(mailBox.flags2) ||
            MailboxEntity.isLocalAnniversaryCalendar(mailBox.flags2)) {
            return emptyList()
        }

        // Null bounds stay null and are passed to the server query as they are.
        val startMillis = startJulianDay?.let { julianDayToMillis(it) }
        val endMillis = endJulianDay?.let { julianDayToMillis(it) }
        val folder = mailBox.toDavFolder()
        val results = davResourceManager.searchCalDavItemByKeyword(
            folder,
            startMillis,
            endMillis,
            keyword,
        )

        results.forEach {
            LogTimber.tag(TAG).i("searchCalDavItems result: %s", it.toString())

            searchResult.add(
                CalDavSearchResult(
                    mailBox.toDavFolder(),
                    it.serverId,
                    it.eTag,
                    it.scheduleTag,
                    it.data
                )
            )
        }

        return searchResult
    }

    /**
     * Runs on the IO dispatcher, and start and end are handed to searchEvent as Julian days.
     */
    suspend fun search(keyword: String, start: Long, end: Long): List<CalDavSearchResult> = withContext(Dispatchers.IO) {
        val searchResult = mutableListOf<CalDavSearchResult>()

        val mailboxs = mailboxRepository.getMailboxReference(
            account.id,
            2
        )!!

        // Birthday, anniversary and shared calendars are dropped only when hidden, and every other
        // mailbox is kept whatever its visibility.
        val calendarMailBoxs = mailboxs.filterNot {
            if (MailboxEntity.isLocalBirthdayCalendar(it.flags2) ||
                MailboxEntity.isLocalAnniversaryCalendar(it.flags2) ||
                MailboxEntity.isSharedCalendar(it.shareFlags)) {
                // shared 이면, visible 인지 아닌지 확인.
                !it.flagVisible
            } else {
                false
            }
        }.sortedByDescending { // type 65 mailboxes come first
            // Sorting a Boolean in descending order puts true first, and because the sort is
            // stable the other mailboxes keep their repository order.
            it.type == 65
        }

        for (mailBox in calendarMailBoxs) {
            val results = searchEvent(mailBox.id, keyword, start, end)
            searchResult.addAll(results)
        }

        searchResult
    }

    /**
     * 2440587.5 is the Julian date of the Unix epoch, so 2440588 gives 0.5 days, which is 43200
     * seconds or 43200000 ms (noon UTC of the epoch day), and toLong truncates any fraction.
     */
    fun julianDayToMillis(julianDay: Long): Long {
        val unixEpochJulianDay = 2440587.5
        val seconds = (julianDay - unixEpochJulianDay) * 86400
        return (seconds * 1000).toLong()
    }
}
