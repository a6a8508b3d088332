/*
 * Parses iCalendar text into ICalVEvent objects for a given owner, grouping recurrence exceptions
 * under their master event. parseToVEventItems turns the string into a stream and hands it to
 * loadFromICalendarData for ical4j parsing. It then makes three passes over the VEVENTs: one picks
 * a master per UID, one picks an exception per UID and RECURRENCE-ID, and one attaches the
 * exceptions to their masters. Exceptions whose UID has no master get a synthetic master built
 * from one of them. Parse failures surface as IOException.
 */
package com.brivirix.hd3.data.ical.parser

import android.content.Context

import com.brivirix.hd3.LogTimber

import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.util.LinkedHashMap
import java.util.UUID

import net.fortuna.ical4j.data.CalendarBuilder
import net.fortuna.ical4j.data.CalendarParserFactory
import net.fortuna.ical4j.data.ContentHandlerContext
import net.fortuna.ical4j.data.ParserException
import net.fortuna.ical4j.data.UnfoldingReader
import net.fortuna.ical4j.model.Calendar
import net.fortuna.ical4j.model.Component
import net.fortuna.ical4j.model.component.VEvent
import net.fortuna.ical4j.model.property.DateProperty
import net.fortuna.ical4j.model.property.Uid

import org.apache.commons.io.IOUtils

class ICalParser(
    val context: Context,
    val icaData: String,
    val owner: String
) {

    /**
     * Returns null only when loadFromICalendarData yields no calendar, and parse errors propagate
     * as IOException.
     */
    fun parseToVEventItems(): List<ICalVEvent>? {
        val stream = ByteArrayInputStream(icaData.toByteArray())

        try {
            // Parse calendar
            val calendar = loadFromICalendarData(stream) ?: return null
            val vEvents = calendar.getComponents<VEvent>(Component.VEVENT)

            // Assign UIDs if they don't have one
            for (vEvent in vEvents) {
                // Events without a UID get a random one so that every event has a key in the maps
                // below. The UID is added to the parsed event itself.
                if (vEvent.uid == null) {
                    val uid = Uid(UUID.randomUUID().toString())
                    vEvent.properties.add(uid)
                }
            }

            // Collect main events. Apparently you can have multiple with the same UID (not a
            // master with exceptions) so we will pick the most recent one by SEQUENCE
            val mainEvents: MutableMap<String?, VEvent> = LinkedHashMap()
            for (ve in vEvents) {
                val uid = ve.uid.value
                val seq = ve.sequence
                val seqNum = seq?.sequenceNo ?: 0
                if (ve.recurrenceId == null) {
                    val prev = mainEvents[uid]
                    // The earlier entry is kept when it has no SEQUENCE or a higher one; otherwise
                    // the later one wins, so equal numbers resolve to the last one seen. Example:
                    // SEQUENCE 1 then 2 keeps the second, while 2 then 1 keeps the first.
                    if (prev != null && (prev.sequence == null || seqNum < prev.sequence!!.sequenceNo)) {
                        continue
                    }
                    mainEvents[uid] = ve
                }
            }

            // Assign main event exceptions
            val exceptions: MutableMap<String?, MutableMap<String?, VEvent?>?> = LinkedHashMap()
            for (ve in vEvents) {
                if (ve.recurrenceId != null) {
                    val uid = ve.uid.value
                    val seq = ve.sequence
                    val seqNum = seq?.sequenceNo ?: 0
                    val exdate = exceptions[uid]
                    if (exdate == null) {
                        exceptions[uid] = LinkedHashMap()
                    }
                    val rid = ve.recurrenceId.value
                    // Exceptions are deduplicated per UID and RECURRENCE-ID value, using the same
                    // SEQUENCE rule as the main events.
                    val prev: VEvent? = exceptions[uid]!![rid]
                    if (prev != null && (prev.sequence == null
                        || seqNum < prev.sequence!!.sequenceNo)
                    ) {
                        continue
                    }
                    exceptions[uid]!![rid] = ve
                }
            }

            // Try to marry up the exceptions with the correct main events
            val parsedEvents: MutableList<ICalVEvent> = ArrayList()
            for ((uid, me) in mainEvents) {
                val parsedEvent = ICalVEvent.toICalVEvent(me, owner)
                // Removing the UID here leaves only exceptions with no master in the map for the
                // orphan loop below.
                val exMap = exceptions.remove(uid)
                if (exMap != null) {
                    parsedEvent.exceptions.addAll(
                        exMap.values.mapNotNull { input ->
                            ICalVEvent.toICalVEvent(input!!, owner)
                        }
                    )
                }
                for (exEvent in parsedEvent.exceptions) {
                    // Exceptions without a SUMMARY inherit the master's, and each one records
                    // whether its master is all-day.
                    exEvent.summary = exEvent.summary ?: parsedEvent.summary
                    exEvent.originalAllDay =
                        ICalDateUtils.isAllDay(parsedEvent.dtStart as DateProperty)
                }
                parsedEvents.add(parsedEvent)
            }

            // For whatever exceptions are left without an associated main event we generate
            // a fake main event that acts as the container
            for ((uid, faPar) in exceptions) {
                LogTimber.tag(TAG).v("UID $uid doesn't have a main event but only exceptions: $faPar")
                val fakeMainEvent =
                    ICalVEvent.toICalVEvent(faPar!!.values.first()!!, owner)
                fakeMainEvent.setFakeMainEvent()
                fakeMainEvent.exceptions.addAll(
                    faPar.values.mapNotNull { input: VEvent? ->
                        val event = ICalVEvent.toICalVEvent(input!!, owner)
                        // Here the summary is not filled from the master; only the all-day flag is
                        // set.
                        event.originalAllDay = ICalDateUtils.isAllDay(
                            fakeMainEvent.dtStart.let {
                                it as DateProperty
                            }
                        )
                        event
                    }
                )

                parsedEvents.add(fakeMainEvent)
            }
            return parsedEvents
        } finally {
            // closeQuietly ignores close errors so they cannot mask the returned result or an
            // exception already in flight.
            IOUtils.closeQuietly(stream)
        }
    }

    private fun loadFromICalendarData(data: InputStream): Calendar? {
        val chandler = ContentHandlerContext()
        val tzRegistry = AndroidCompatTimeZoneRegistry.Factory().createRegistry()
        try {
            // UnfoldingReader joins folded content lines before the parser reads them.
            val reader = UnfoldingReader(
                InputStreamReader(data), true
            )
            val builder =
                CalendarBuilder(CalendarParserFactory.getInstance().get(), chandler, tzRegistry)
            return builder.build(reader)
        } catch (e: ParserException) {
            throw IOException("Couldn't parse iCalendar", e)
        } catch (e2: IllegalArgumentException) {
            throw IOException("iCalendar contains invalid value", e2)
        }
    }

    companion object {
        const val TAG = "ICalendarParser"
    }
}
