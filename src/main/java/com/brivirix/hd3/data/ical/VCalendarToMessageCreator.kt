/*
 * Builds the mail that answers a meeting invitation. createMessageForEntity chooses the answer and
 * the method. iCalendar turns the event into one VEVENT that names the organizer and this user as
 * the only attendee. The result travels as a calendar attachment on a new, already read message to
 * the organizer. Nothing is stored here: the caller gets the message, or null.
 */
package com.brivirix.hd3.data.ical

import com.brivirix.hd3.data.model.ICalEvent
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MessageEntity
import java.net.URI
import java.util.UUID
import net.fortuna.ical4j.model.Date
import net.fortuna.ical4j.model.DateTime
import net.fortuna.ical4j.model.component.VEvent
import net.fortuna.ical4j.model.parameter.PartStat
import net.fortuna.ical4j.model.property.Attendee
import net.fortuna.ical4j.model.property.Comment
import net.fortuna.ical4j.model.property.DtEnd
import net.fortuna.ical4j.model.property.DtStamp
import net.fortuna.ical4j.model.property.DtStart
import net.fortuna.ical4j.model.property.Location
import net.fortuna.ical4j.model.property.Organizer
import net.fortuna.ical4j.model.property.RRule
import net.fortuna.ical4j.model.property.Sequence
import net.fortuna.ical4j.model.property.Summary
import net.fortuna.ical4j.model.property.Uid

/**
 * The mail that answers a meeting: to its organizer, with the answer (message flag 64 accepted,
 * 128 declined, 256 tentative) as the iCalendar REPLY, or COUNTER when the meeting carries a
 * proposed new time (original start set), in a text/calendar attachment.
 */
class VCalendarToMessageCreator(private val factory: DomainFactory) {
    fun createMessageForEntity(
        event: ICalEvent,
        messageFlag: Int,
        isInviteMeeting: Boolean,
        uid: String?,
        account: AccountEntity,
        specifiedAttendee: String?,
        extraText: String?,
    ): MessageEntity? {
        val organizer = event.organizer ?: return null
        // A given attendee address wins over the account's; with neither there is no one to answer
        // as, so the result is null.
        val self = specifiedAttendee ?: account.emailAddress ?: return null
        // Any flag other than 64 or 128 answers Tentative, so 256 and also 0 both give TENTATIVE.
        val (word, partStat) = when (messageFlag) {
            64 -> "Accepted" to PartStat.ACCEPTED
            128 -> "Declined" to PartStat.DECLINED
            else -> "Tentative" to PartStat.TENTATIVE
        }
        val method = if (event.originalDtStart != null) "COUNTER" else "REPLY"
        // The passed uid wins over the event's own; with neither, no message is made.
        val ics = iCalendar(event, uid ?: event.uid ?: return null, organizer, self, partStat, method, extraText)
        val subject = "$word: ${event.title ?: ""}"
        return factory.messageRepository.createEmptyMessage().apply {
            from = self
            fromAddress = self
            to = organizer
            this.subject = subject
            text = extraText ?: subject
            flags = messageFlag
            timeStamp = System.currentTimeMillis()
            // A fresh Message-ID on the domain part after '@' of the sender's address; an address
            // without '@' is used whole as that domain.
            messageId = "<${UUID.randomUUID()}@${self.substringAfter('@')}>"
            flagRead = true
            flagLoaded = 1
            flagAttachment = true
            attachments = listOf(calendarAttachment(factory.attachmentRepository, account, ics, method, "meeting"))
        }
    }

    private fun iCalendar(event: ICalEvent, uid: String, organizer: String, self: String, partStat: PartStat, method: String, comment: String?): String {
        // All-day events get date-only values; everything else, including an unknown isAllDay,
        // gets UTC date-times.
        fun date(millis: Long) = if (event.isAllDay == true) Date(millis) else DateTime(millis).apply { isUtc = true }
        val vEvent = VEvent().apply {
            properties.add(Uid(uid))
            properties.add(DtStamp(DateTime(System.currentTimeMillis())))
            properties.add(DtStart(date(event.dtstart)))
            // An end of 0 or less means none, and no DTEND is written.
            if (event.dtend > 0) properties.add(DtEnd(date(event.dtend)))
            event.rule?.let { properties.add(RRule(it)) }
            // SEQUENCE is the event's number, or 0 when it is missing or not an integer, e.g.
            // "2a".
            properties.add(Sequence(event.sequence?.toIntOrNull() ?: 0))
            event.title?.let { properties.add(Summary(it)) }
            event.location?.let { properties.add(Location(it)) }
            properties.add(Organizer(URI("mailto", organizer, null)))
            properties.add(Attendee(URI("mailto", self, null)).apply { parameters.add(partStat) })
            comment?.let { properties.add(Comment(it)) }
        }
        return iCalendarText("Meeting response", method, vEvent)
    }
}
