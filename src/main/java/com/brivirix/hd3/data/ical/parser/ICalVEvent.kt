/*
 * Holds one VEVENT as plain fields for the converters. The companion's toICalVEvent copies an
 * ical4j VEvent's known properties into those fields and keeps every other property, in order, in
 * backupProperties. It fills neither exceptions, method, requestUpdate nor originalAllDay, which
 * stay at their defaults. EasToICalConvertor fills the same fields from the calendar's side.
 */
package com.brivirix.hd3.data.ical.parser

import java.net.URI
import net.fortuna.ical4j.model.Property
import net.fortuna.ical4j.model.component.VAlarm
import net.fortuna.ical4j.model.component.VEvent
import net.fortuna.ical4j.model.property.Attendee
import net.fortuna.ical4j.model.property.Clazz
import net.fortuna.ical4j.model.property.Comment
import net.fortuna.ical4j.model.property.DtEnd
import net.fortuna.ical4j.model.property.DtStart
import net.fortuna.ical4j.model.property.Duration
import net.fortuna.ical4j.model.property.ExDate
import net.fortuna.ical4j.model.property.ExRule
import net.fortuna.ical4j.model.property.Organizer
import net.fortuna.ical4j.model.property.RDate
import net.fortuna.ical4j.model.property.RRule
import net.fortuna.ical4j.model.property.RecurrenceId
import net.fortuna.ical4j.model.property.Status
import net.fortuna.ical4j.model.property.Transp

/**
 * One VEVENT as the iCalendar converters read and write it: its properties, its exceptions (the
 * VEVENTs of the same UID with a RECURRENCE-ID) and the properties that no field holds
 * ([backupProperties], written back unchanged).
 */
class ICalVEvent(var uid: String?, var owner: String?) {
    var summary: String? = null
    var description: String? = null
    var location: String? = null
    var dtStart: DtStart? = null
    var dtEnd: DtEnd? = null
    var dtStamp: Long? = null
    var duration: Duration? = null
    var recurrenceId: RecurrenceId? = null
    var sequence: Int? = null
    var classification: Clazz? = null
    /**
     * True (busy) unless TRANSP is TRANSPARENT, so an event without TRANSP counts as opaque.
     */
    var opaque: Boolean = true
    var color: String? = null
    var organizer: Organizer? = null
    var attendees: MutableList<Attendee>? = null
    var comment: Comment? = null
    var status: Status? = null
    var url: URI? = null
    var rRules: MutableList<RRule>? = null
    var rDates: MutableList<RDate>? = null
    var exRules: MutableList<ExRule>? = null
    var exDates: MutableList<ExDate>? = null
    var categories: MutableList<String>? = null
    var backupProperties: MutableList<Property>? = null
    var alarms: MutableList<VAlarm>? = null
    var method: String? = null
    var requestUpdate: Boolean = false
    var originalAllDay: Boolean? = null
    /**
     * Always present and empty until a caller adds exceptions; EasToICalConvertor fills it from
     * the EAS exceptions.
     */
    val exceptions: MutableList<ICalVEvent> = mutableListOf()

    /** Set on a container made for exceptions whose main event was not sent: it is not written itself. */
    var fakeMainEvent: Boolean = false
        /**
         * Only setFakeMainEvent can set it, and nothing here clears it.
         */
        private set

    fun setFakeMainEvent() {
        fakeMainEvent = true
    }

    companion object {
        /**
         * The names that have their own field; every other property goes to backupProperties.
         * COLOR is listed by its literal name.
         */
        private val KNOWN = setOf(
            Property.UID, Property.SUMMARY, Property.DESCRIPTION, Property.LOCATION, Property.DTSTART, Property.DTEND,
            Property.DTSTAMP, Property.DURATION, Property.RECURRENCE_ID, Property.SEQUENCE, Property.CLASS, Property.TRANSP,
            "COLOR", Property.ORGANIZER, Property.ATTENDEE, Property.COMMENT, Property.STATUS, Property.URL, Property.RRULE,
            Property.RDATE, Property.EXRULE, Property.EXDATE, Property.CATEGORIES
        )

        fun toICalVEvent(vEvent: VEvent, owner: String): ICalVEvent = ICalVEvent(vEvent.uid?.value, owner).apply {
            val properties = vEvent.properties
            summary = vEvent.summary?.value
            description = vEvent.description?.value
            location = vEvent.location?.value
            dtStart = vEvent.startDate
            // DTEND and DURATION are taken as they are; neither is computed from the other.
            dtEnd = vEvent.getProperty(Property.DTEND)
            dtStamp = vEvent.dateStamp?.date?.time
            duration = vEvent.getProperty(Property.DURATION)
            recurrenceId = vEvent.recurrenceId
            // SEQUENCE as a number, null when the VEVENT has none.
            sequence = vEvent.sequence?.sequenceNo
            classification = vEvent.classification
            opaque = vEvent.transparency?.value != Transp.TRANSPARENT.value
            // COLOR is read by name as a generic property and kept as its text.
            color = properties.getProperty<Property>("COLOR")?.value
            organizer = vEvent.organizer
            // The list fields are always non-null after this, and empty when the VEVENT has none
            // of that property.
            attendees = properties.getProperties<Attendee>(Property.ATTENDEE).toMutableList()
            comment = properties.getProperty(Property.COMMENT)
            status = vEvent.status
            url = vEvent.url?.uri
            rRules = properties.getProperties<RRule>(Property.RRULE).toMutableList()
            rDates = properties.getProperties<RDate>(Property.RDATE).toMutableList()
            exRules = properties.getProperties<ExRule>(Property.EXRULE).toMutableList()
            exDates = properties.getProperties<ExDate>(Property.EXDATE).toMutableList()
            // All CATEGORIES properties are flattened into one list of names.
            categories = properties.getProperties<net.fortuna.ical4j.model.property.Categories>(Property.CATEGORIES)
                .flatMap { it.categories.toList() }.toMutableList()
            backupProperties = properties.filter { it.name !in KNOWN }.toMutableList()
            // VALARM components are kept as ical4j objects.
            alarms = vEvent.alarms.toMutableList()
        }
    }
}
