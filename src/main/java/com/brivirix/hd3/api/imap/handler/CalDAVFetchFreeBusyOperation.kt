package com.brivirix.hd3.api.imap.handler

import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.api.imap.extension.toDavCredential
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.debug.NPDebug
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.repository.MailboxRepository
import com.rework.foundation.model.calcarddav.FreeBusyItem
import com.rework.foundation.service.calcarddav.manager.DavResourceManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext

/**
 * Fetches free/busy data from CalDAV servers for attendee availability lookup.
 */
class CalDAVFetchFreeBusyOperation(
    private val account: AccountEntity,
    private val domainFactory: DomainFactory
) {
    val mailboxRepository: MailboxRepository = domainFactory.mailboxRepository
    val davResourceManager: DavResourceManager

    /**
     * Construction throws when the account yields no DAV credential.
     */
    init {
        val credential = account.toDavCredential(domainFactory)

        if (credential == null) {
            throw NPDebug.shouldNotBeHere()
        }
        davResourceManager = domainFactory.createDavResourceManager(credential)
    }

    /**
     * Fetch free/busy for a list of attendees within a time range.
     * @param attendeeList List of email addresses to query
     * @param startMillis Start of the time range in milliseconds
     * @param endMillis End of the time range in milliseconds
     * @return Map of email address to list of free/busy items
     */
    suspend fun fetchFreeBusy(
        attendeeList: List<String>,
        startMillis: Long,
        endMillis: Long
    ): Map<String, List<FreeBusyItem>> {
        return withContext(Dispatchers.IO) {
            // A missing CalDAV URL throws for the whole call, outside the per-attendee catch
            // below.
            val userUrl = account.connectedDavInfo?.calDav?.url
                ?: throw NPDebug.shouldNotBeHere()

            // Each attendee is queried in parallel. A duplicate address keeps only the last result
            // in the map.
            attendeeList.map { email ->
                async {
                    try {
                        val responses = davResourceManager.fetchFreeBusy(
                            userUrl = userUrl,
                            attendee = email,
                            startMillis = startMillis,
                            endMillis = endMillis
                        )
                        // Only the first response's items are used; no response gives an empty
                        // list.
                        email to (responses.firstOrNull()?.items ?: emptyList())
                    } catch (e: Exception) {
                        // One attendee's failure is logged and returns an empty list, so the
                        // others still return.
                        LogTimber.tag(TAG).w(e, "Failed to fetch freebusy for: %s", email)
                        email to emptyList<FreeBusyItem>()
                    }
                }
            }.awaitAll().toMap()
        }
    }

    companion object {
        const val TAG = "CalDavFreeBusy"
    }
}
