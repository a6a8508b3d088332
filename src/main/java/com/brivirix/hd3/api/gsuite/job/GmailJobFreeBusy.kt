/*
 * Queries Google Calendar free/busy for a set of calendar ids over a time range and builds a
 * merged free/busy string for each calendar. runInternal parses the start and end strings with
 * parse3339 and sends one freebusy query covering all filters. For each returned calendar it adds
 * a FreeBusyData entry to result with the address and a status. Successful calendars also get the
 * slot string. Calendars that come back null or report errors get SERVER_ERROR and no slot string.
 */
package com.brivirix.hd3.api.gsuite.job

import android.content.Context

import com.google.api.client.util.DateTime
import com.google.api.services.calendar.model.FreeBusyRequest
import com.google.api.services.calendar.model.FreeBusyRequestItem
import com.google.common.collect.Lists
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.base.protocol.namespace.ResolveRecipients.StatusElement
import com.brivirix.hd3.api.gsuite.exception.GoogleResponseException
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.model.FreeBusyResult
import com.brivirix.hd3.domain.utils.mime.mail.AuthenticationFailedException
import com.brivirix.nfm.Time

import java.io.IOException

class GmailJobFreeBusy(
    context: Context,
    notifier: CommandNotifier,
    private val filters: Array<String>,
    private val startTime: String,
    private val endTime: String,
    factory: DomainFactory
) : AbstractJob(context, notifier, factory) {

    /**
     * Entries are added to this result during runInternal; callers read it after the job
     * completes.
     */
    val result = FreeBusyResult()

    override fun isRetry(): Boolean = false

    @Throws(
        IOException::class,
        AuthenticationFailedException::class,
        GoogleResponseException::class
    )
    override suspend fun runInternal(account: AccountEntity): Int {

        val service = this.createCalendar(account)
        val freeBusyRequest = FreeBusyRequest()

        val freeBusyRequestItems = Lists.newArrayList<FreeBusyRequestItem>()
        for (filter in filters) {
            val item = FreeBusyRequestItem()
            item.id = filter
            freeBusyRequestItems.add(item)
        }

        val beginTime = Time().also { it.parse3339(startTime) }
        val endTime = Time().also { it.parse3339(this.endTime) }

        freeBusyRequest.items = freeBusyRequestItems
        freeBusyRequest.timeMax = DateTime(endTime.toMillis(true))
        freeBusyRequest.timeMin = DateTime(beginTime.toMillis(true))

        // A null response returns 65568 without adding any entries. A response with no calendars
        // returns 0, also with none.
        val response = service.freebusy().query(freeBusyRequest).execute()
        if (response != null) {
            val calendar = response.calendars
            if (calendar != null && !calendar.isEmpty()) {
                val emails = calendar.keys
                for (email in emails) {
                    val freeBusyCalendar = calendar[email]
                    val freeBusyData = FreeBusyResult.FreeBusyData()
                    freeBusyData.put("to", email)

                    if (freeBusyCalendar == null) {
                        freeBusyData.put("status", StatusElement.SERVER_ERROR.value())
                        result.addFreeBusyData(freeBusyData)
                        continue
                    }

                    val busyList = freeBusyCalendar.busy.orEmpty()
                    // A calendar that reports errors is also reported as SERVER_ERROR; one with no
                    // busy periods is reported as all free.
                    if (!freeBusyCalendar.errors.isNullOrEmpty()) {
                        freeBusyData.put("status", StatusElement.SERVER_ERROR.value())
                        result.addFreeBusyData(freeBusyData)
                        continue
                    }

                    freeBusyData.put("status", StatusElement.SUCCESS.value())

                    // One character per 30-minute slot: '2' busy, '0' free
                    val freebusy = StringBuilder()
                    // temp is a separate copy of the start, so stepping it does not move
                    // beginTime, which every later calendar in the loop still needs.
                    val temp = Time().also { it.set(beginTime) }

                    val timeStopL: Long = endTime.toMillis(true)
                    var timeL: Long = beginTime.toMillis(true)

                    // The do-while always writes at least one slot, and its condition includes a
                    // slot that starts exactly at the end time. For 09:00 to 10:00 the slots start
                    // at 09:00, 09:30 and 10:00, giving three characters such as "020".
                    do {
                        var busy = false
                        for (e in busyList) {
                            val busyStartL = e.start.value
                            val busyEndL = e.end.value
                            // A slot is busy when its 30-minute span overlaps the half-open [start,
                            // end), so a busy period of 09:10 to 09:20 marks the 09:00 slot.
                            if (busyStartL < timeL + 30 * 60 * 1000L && timeL < busyEndL) {
                                busy = true
                                break
                            }
                        }

                        if (busy) {
                            freebusy.append('2')
                        } else {
                            freebusy.append('0')
                        }

                        temp.minute += 30
                        timeL = temp.toMillis(true)
                    } while (timeL <= timeStopL)
                    freeBusyData.put("mergedFreeBusy", freebusy.toString())

                    result.addFreeBusyData(freeBusyData)
                }
            }
        } else {
            return 65568
        }

        return 0
    }
}
