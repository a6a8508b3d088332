/*
 * Runs a text search over the events of one calendar, optionally limited to a time window, and
 * turns every page of results into AirSync add elements collected in eventItems. runInternal
 * builds a calendar client and loads the account's event colours. It then pages through the events
 * list request, following the page token until the server returns none. Each page goes to
 * performLoopInternal, which passes the events, that page's time zone and default reminders to
 * EventToEasConverter and takes the add commands from the result. Callers read eventItems after
 * the job has run.
 */
package com.brivirix.hd3.api.gsuite.job

import android.content.Context

import com.google.api.client.googleapis.json.GoogleJsonResponseException
import com.google.api.client.util.DateTime
import com.google.api.client.util.Lists
import com.google.api.services.calendar.model.Event
import com.google.api.services.calendar.model.EventReminder
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.AddElement
import com.brivirix.hd3.api.gsuite.exception.GoogleResponseException
import com.brivirix.hd3.api.gsuite.model.CalendarId
import com.brivirix.hd3.api.gsuite.worker.conveter.EventToEasConverter
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.debug.NPDebug
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.EventColorEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.repository.CalendarRepository

import java.io.IOException

class GmailJobSearchEvent(
    context: Context,
    notifier: CommandNotifier,
    private val factory: DomainFactory,
    private val mailbox: MailboxEntity,
    private val filter: String,
    private val startMillis: Long,
    private val endMillis: Long,
) : AbstractJob(context, notifier, factory) {

    private val calendarRepository: CalendarRepository = factory.calendarRepository
    private var isRetry = false
    override fun isRetry(): Boolean = isRetry

    /**
     * Gathers the converted adds of every page in page order; it is filled only during
     * runInternal.
     */
    val eventItems = mutableListOf<AddElement>()

    override suspend fun runInternal(account: AccountEntity): Int {
        val calendar = createCalendar(account)
        val colors = calendarRepository.getEventColors(account)

        try {
            // The mailbox server id must parse as a CalendarId; if it does not,
            // NPDebug.shouldNotBeHere() is thrown before any request is made.
            val calendarId = CalendarId.create(mailbox.serverId) ?: throw NPDebug.shouldNotBeHere()
            val list = calendar.events().list(calendarId.id)
            list.showDeleted = true
            // At most 250 events come back per request; the rest arrive through nextPageToken.
            list.maxResults = 250
            // -1 means no lower bound (and likewise no upper bound below); any other value becomes
            // a DateTime with a time zone shift of 0 minutes.
            if (startMillis != -1L) list.timeMin = DateTime(startMillis, 0)
            if (endMillis != -1L) list.timeMax = DateTime(endMillis, 0)
            list.q = filter

            do {
                val result = list.execute()
                var events = result.items
                // A page without items becomes an empty list, so the converter never receives
                // null.
                if (events == null || events.isEmpty()) events = Lists.newArrayList()
                val nextPageToken = result.nextPageToken
                var timeZone = result.timeZone
                val defaultReminders = result.defaultReminders
                this.eventItems += performLoopInternal(
                    timeZone,
                    defaultReminders,
                    events,
                    colors
                )
                // Setting the token before the loop test makes the next execute() fetch the
                // following page; a null or empty token ends the loop.
                list.pageToken = nextPageToken
            } while (!nextPageToken.isNullOrEmpty())


        } catch (e: GoogleJsonResponseException) {
            // Google JSON errors pass through unchanged, while other I/O failures are wrapped in
            // GoogleResponseException.
            throw e
        } catch (e: IOException) {
            throw GoogleResponseException(e)
        }

        return 1
    }

    private fun performLoopInternal(
        timeZone: String,
        defaultReminders: List<EventReminder>,
        events: List<Event>,
        colors: Map<Int, EventColorEntity>
    ): List<AddElement> {

        // The page's events are passed as adds only; the empty change and delete lists and false
        // make up the rest of the converter call.
        var addItems = Lists.newArrayList(events)
        val converter = EventToEasConverter(
            timeZone,
            defaultReminders,
            colors,
            factory,
            mailbox.serverId
        )
        val syncElement = converter.execute(
            addItems,
            emptyList(),
            emptyList(),
            false
        )
        // Only the adds of the first collection are kept; a missing level anywhere in this chain
        // yields an empty list.
        return syncElement.mCollections?.mCollection?.firstOrNull()?.mCommands?.mAdd?.toList() ?: emptyList()
    }
}
