/*
 * Reads the parts of a meeting mail's iCalendar that the screens need, once parseICal has built it
 * with ical4j. Each reader takes the first VEVENT and returns null rather than throwing when
 * something is missing.
 */
package com.brivirix.hd3.data.ical

import java.io.StringReader
import net.fortuna.ical4j.data.CalendarBuilder
import net.fortuna.ical4j.model.Calendar
import net.fortuna.ical4j.model.Component
import net.fortuna.ical4j.model.Parameter
import net.fortuna.ical4j.model.Property
import net.fortuna.ical4j.model.component.VEvent
import net.fortuna.ical4j.model.parameter.Cn
import net.fortuna.ical4j.model.parameter.SentBy
import net.fortuna.ical4j.model.property.Attendee

/** What the meeting screens read from a meeting mail's iCalendar. */
object ICalendarHelper {
    /** The calendar of [data], or null when it isn't iCalendar. */
    fun parseICal(data: String): Calendar? = runCatching { CalendarBuilder().build(StringReader(data)) }.getOrNull()

    /** A counter-proposal's new start and end in milliseconds (METHOD:COUNTER), else null. */
    fun takeNewTimePropose(calendar: Calendar?): LongArray? {
        // A null calendar or method fails the comparison, so the result is null.
        if (!calendar?.method?.value.equals("COUNTER", ignoreCase = true)) return null
        val event = calendar?.getComponent<VEvent>(Component.VEVENT) ?: return null
        val start = event.startDate?.date?.time ?: return null
        // The end comes from DTEND or, when that is missing, from DURATION. With neither, the end
        // equals the start.
        return longArrayOf(start, event.getEndDate(true)?.date?.time ?: start)
    }

    /**
     * Who sent the meeting on behalf of whom: the SENT-BY address of the organizer (or else of an
     * attendee) and the name, or address, of the one it was sent for. Null when no one was.
     */
    fun takeBehalfOf(calendar: Calendar?): Array<String>? {
        val event = calendar?.getComponent<VEvent>(Component.VEVENT) ?: return null
        // The organizer is checked first, then the attendees in their order, and the first one
        // with SENT-BY wins.
        val people = listOfNotNull(event.organizer) + event.properties.getProperties<Attendee>(Property.ATTENDEE)
        for (person in people) {
            val sentBy = person.getParameter<SentBy>(Parameter.SENT_BY)?.value ?: continue
            // Without CN the principal is the address, stripped of a mailto: prefix in lower or
            // upper case.
            val principal = person.getParameter<Cn>(Parameter.CN)?.value ?: person.value.removePrefix("mailto:").removePrefix("MAILTO:")
            return arrayOf(sentBy.removePrefix("mailto:").removePrefix("MAILTO:"), principal)
        }
        return null
    }
}
