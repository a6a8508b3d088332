/*
 * Builds an unsent meeting message from a stored event. It derives the uid, attendees and
 * organizer, picks the subject word and METHOD from the flag bits and chooses recipients. It then
 * fills a VEVENT, renders it with iCalendarText and attaches it through calendarAttachment, which
 * writes the text to a temporary file. The attendee helper maps stored attendee columns to
 * iCalendar parameters. Nothing is sent or stored here; the caller gets the message entity.
 */
package com.brivirix.hd3.data.ical

import android.net.Uri
import com.brivirix.hd3.data.TempDirectory
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.AttachmentEntity
import com.brivirix.hd3.domain.entity.AttendeeEntity
import com.brivirix.hd3.domain.entity.MessageEntity
import com.brivirix.hd3.domain.entity.consts.EmailFlags
import com.brivirix.hd3.domain.entity.consts.ExchangeCalendarContract.AttendeesColumns.Companion.ATTENDEE_STATUS_ACCEPTED
import com.brivirix.hd3.domain.entity.consts.ExchangeCalendarContract.AttendeesColumns.Companion.ATTENDEE_STATUS_DECLINED
import com.brivirix.hd3.domain.entity.consts.ExchangeCalendarContract.AttendeesColumns.Companion.ATTENDEE_STATUS_TENTATIVE
import com.brivirix.hd3.domain.entity.consts.ExchangeCalendarContract.AttendeesColumns.Companion.RELATIONSHIP_ORGANIZER
import com.brivirix.hd3.domain.entity.consts.ExchangeCalendarContract.AttendeesColumns.Companion.TYPE_OPTIONAL
import com.brivirix.hd3.domain.entity.consts.ExchangeCalendarContract.AttendeesColumns.Companion.TYPE_RESOURCE
import com.brivirix.hd3.domain.model.event.EventWithSub
import com.brivirix.hd3.domain.repository.AttachmentRepository
import com.brivirix.hd3.domain.repository.MessageRepository
import java.io.File
import java.net.URI
import java.util.UUID
import net.fortuna.ical4j.model.Calendar
import net.fortuna.ical4j.model.Date
import net.fortuna.ical4j.model.DateTime
import net.fortuna.ical4j.model.component.VEvent
import net.fortuna.ical4j.model.parameter.Cn
import net.fortuna.ical4j.model.parameter.CuType
import net.fortuna.ical4j.model.parameter.PartStat
import net.fortuna.ical4j.model.parameter.Role
import net.fortuna.ical4j.model.parameter.Rsvp
import net.fortuna.ical4j.model.property.Attendee
import net.fortuna.ical4j.model.property.CalScale
import net.fortuna.ical4j.model.property.Description
import net.fortuna.ical4j.model.property.DtEnd
import net.fortuna.ical4j.model.property.DtStamp
import net.fortuna.ical4j.model.property.DtStart
import net.fortuna.ical4j.model.property.Duration
import net.fortuna.ical4j.model.property.Location
import net.fortuna.ical4j.model.property.Method
import net.fortuna.ical4j.model.property.Organizer
import net.fortuna.ical4j.model.property.ProdId
import net.fortuna.ical4j.model.property.RRule
import net.fortuna.ical4j.model.property.RecurrenceId
import net.fortuna.ical4j.model.property.Status
import net.fortuna.ical4j.model.property.Summary
import net.fortuna.ical4j.model.property.Uid
import net.fortuna.ical4j.model.property.Version

/**
 * The mail that a stored event sends: its invitation (message flag FLAG_OUTGOING_MEETING_INVITE,
 * iCalendar REQUEST) or cancellation (FLAG_OUTGOING_MEETING_CANCEL, CANCEL) to its attendees, or
 * to [specifiedAttendee] alone, or the user's answer (ACCEPT, DECLINE or TENTATIVE, REPLY) to its
 * organizer; the iCalendar is a text/calendar attachment and [extraText] leads the body.
 */
class InviteEmailManager(
    private val factory: DomainFactory,
    private val messageRepository: MessageRepository,
    private val attachmentRepository: AttachmentRepository,
) {
    /** Null when the event has no uid, the account no address, or the mail no one to go to. */
    fun createMessageForEntity(
        entity: EventWithSub,
        messageFlag: Int,
        isInviteMeeting: Boolean,
        uid: String?,
        account: AccountEntity,
        specifiedAttendee: String?,
        extraText: String?,
    ): MessageEntity? {
        val event = entity.event
        // The sender is the account's address, and without one no message is built.
        val self = account.emailAddress ?: return null
        // The uid is taken in order: the argument, then customUid, then syncData2, then uid2445.
        val eventUid = uid ?: event.customUid ?: event.syncData2 ?: event.uid2445 ?: return null
        // Attendees leave out the organizer's own row and anyone without an address.
        val attendees = entity.attendeeList.filter { it.attendeeRelationship != RELATIONSHIP_ORGANIZER && !it.attendeeEmail.isNullOrEmpty() }
        // The organizer falls back to the organizer attendee row, then to the user.
        val organizer = event.organizer
            ?: entity.attendeeList.firstOrNull { it.attendeeRelationship == RELATIONSHIP_ORGANIZER }?.attendeeEmail ?: self
        val cancel = messageFlag and EmailFlags.FLAG_OUTGOING_MEETING_CANCEL != 0
        // Answer bits are tested in the order accept, decline, tentative, and the first set one
        // decides. Example: ACCEPT yields the subject "Accepted: " plus the title, and METHOD
        // REPLY.
        val (word, answer) = when {
            messageFlag and EmailFlags.FLAG_OUTGOING_MEETING_ACCEPT != 0 -> "Accepted: " to PartStat.ACCEPTED
            messageFlag and EmailFlags.FLAG_OUTGOING_MEETING_DECLINE != 0 -> "Declined: " to PartStat.DECLINED
            messageFlag and EmailFlags.FLAG_OUTGOING_MEETING_TENTATIVE != 0 -> "Tentative: " to PartStat.TENTATIVE
            cancel -> "Canceled: " to null
            else -> "" to null
        }
        // An answer bit wins over the cancel bit, so a flag with both makes a REPLY.
        val method = if (answer != null) "REPLY" else if (cancel) "CANCEL" else "REQUEST"
        val recipients = when {
            // A reply goes to the organizer only. specifiedAttendee narrows an invite or
            // cancellation to one address; otherwise it goes to every attendee but the user,
            // compared ignoring case.
            method == "REPLY" -> listOf(organizer)
            specifiedAttendee != null -> listOf(specifiedAttendee)
            else -> attendees.mapNotNull { it.attendeeEmail }.filterNot { it.equals(self, ignoreCase = true) }
        }
        // An invite whose only attendee is the user ends here with no message.
        if (recipients.isEmpty()) return null

        val vEvent = VEvent().apply {
            // An all-day event uses DATE values; other events use DATE-TIME in UTC.
            fun date(millis: Long) = if (event.allDay == 1) Date(millis) else DateTime(millis).apply { isUtc = true }
            properties.add(Uid(eventUid))
            // DTSTAMP is the moment the message is built.
            properties.add(DtStamp(DateTime(System.currentTimeMillis())))
            event.dtStart?.let { properties.add(DtStart(date(it))) }
            // A positive DTEND wins; otherwise the stored DURATION is written as it is. With
            // neither, the event carries no end.
            event.dtEnd?.takeIf { it > 0 }?.let { properties.add(DtEnd(date(it))) }
                ?: event.duration?.let { properties.add(Duration().apply { value = it }) }
            event.rrule?.let { properties.add(RRule(it)) }
            // A positive original instance time sets RECURRENCE-ID, so the mail concerns that one
            // occurrence.
            event.originalInstanceTime?.takeIf { it > 0 }?.let { properties.add(RecurrenceId(date(it))) }
            event.title?.let { properties.add(Summary(it)) }
            event.eventLocation?.let { properties.add(Location(it)) }
            (extraText ?: event.description)?.let { properties.add(Description(it)) }
            if (cancel) properties.add(Status.VEVENT_CANCELLED)
            // The three-argument URI gives mailto: followed by the address, with illegal
            // characters quoted.
            properties.add(Organizer(URI("mailto", organizer, null)))
            if (method == "REPLY") {
                // A reply lists only the user as attendee, carrying the answer as PARTSTAT.
                properties.add(Attendee(URI("mailto", self, null)).apply { parameters.add(answer) })
            } else {
                // RSVP is asked only in invites that aren't cancellations.
                attendees.forEach { properties.add(attendee(it, isInviteMeeting && !cancel)) }
            }
        }
        val ics = iCalendarText("Meeting invitation", method, vEvent)
        val subject = word + (event.title ?: "")
        return messageRepository.createEmptyMessage().apply {
            accountKey = account.id
            from = self
            fromAddress = self
            to = recipients.joinToString(",")
            this.subject = subject
            // DESCRIPTION takes extraText in place of the description, but the body joins both
            // with a blank line between them. With neither, the body is the subject.
            text = listOfNotNull(extraText, event.description).joinToString("\n\n").ifEmpty { subject }
            flags = messageFlag
            timeStamp = System.currentTimeMillis()
            // A fresh Message-ID: a random UUID, then '@', then the part of the user's address
            // after '@'.
            messageId = "<${UUID.randomUUID()}@${self.substringAfter('@')}>"
            this.uid = eventUid
            flagRead = true
            flagLoaded = 1
            flagAttachment = true
            // The only attachment is the iCalendar, kept in a file named invite-<uuid>.ics.
            attachments = listOf(calendarAttachment(attachmentRepository, account, ics, method, "invite"))
        }
    }

    /** An attendee with its role, kind, name and answer; asked to answer when [rsvp]. */
    private fun attendee(attendee: AttendeeEntity, rsvp: Boolean) = Attendee(URI("mailto", attendee.attendeeEmail, null)).apply {
        // TYPE_OPTIONAL maps to OPT-PARTICIPANT, a resource to NON-PARTICIPANT with
        // CUTYPE=RESOURCE, and any other type to REQ-PARTICIPANT.
        parameters.add(
            when (attendee.attendeeType) {
                TYPE_OPTIONAL -> Role.OPT_PARTICIPANT
                TYPE_RESOURCE -> Role.NON_PARTICIPANT
                else -> Role.REQ_PARTICIPANT
            }
        )
        if (attendee.attendeeType == TYPE_RESOURCE) parameters.add(CuType.RESOURCE)
        attendee.attendeeName?.let { parameters.add(Cn(it)) }
        // The stored status becomes PARTSTAT, and any other value, unknown ones included, becomes
        // NEEDS-ACTION.
        parameters.add(
            when (attendee.attendeeStatus) {
                ATTENDEE_STATUS_ACCEPTED -> PartStat.ACCEPTED
                ATTENDEE_STATUS_DECLINED -> PartStat.DECLINED
                ATTENDEE_STATUS_TENTATIVE -> PartStat.TENTATIVE
                else -> PartStat.NEEDS_ACTION
            }
        )
        if (rsvp) parameters.add(Rsvp.TRUE)
    }
}

/** The iCalendar text of a meeting mail: [event] under METHOD [method], from the product named [product]. */
internal fun iCalendarText(product: String, method: String, event: VEvent): String = Calendar().apply {
    // Example: the product "Meeting invitation" gives PRODID -//desktop core//Meeting
    // invitation//EN.
    properties.add(ProdId("-//desktop core//$product//EN"))
    properties.add(Version.VERSION_2_0)
    properties.add(CalScale.GREGORIAN)
    properties.add(Method(method))
    // toString renders the calendar as iCalendar text, with the event as its only component.
    components.add(event)
}.toString()

/** [ics] as the "invite.ics" text/calendar attachment of a mail of [account], kept in a temporary file [prefix]-(uuid).ics. */
internal fun calendarAttachment(attachments: AttachmentRepository, account: AccountEntity, ics: String, method: String, prefix: String): AttachmentEntity {
    // A random UUID gives each call its own file, and writeText stores the text as UTF-8.
    val file = File(TempDirectory.getTempDirectory(), "$prefix-${UUID.randomUUID()}.ics").apply { writeText(ics) }
    return attachments.createEmptyAttachment().apply {
        fileName = "invite.ics"
        // The METHOD goes into the MIME type too, e.g. text/calendar; method=REPLY.
        mimeType = "text/calendar; method=$method"
        // The size is the file's length in bytes, which can exceed the character count of
        // non-ASCII text.
        size = file.length()
        contentUri = Uri.fromFile(file).toString()
        accountKey = account.id
        uiState = 3
    }
}
