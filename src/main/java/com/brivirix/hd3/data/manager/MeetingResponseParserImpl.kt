/*
 * Parses the raw mail into a MIME message, collects its viewable and attachment parts, and takes
 * the first text/calendar part. The iCalendar text must carry METHOD REPLY and a VEVENT with a
 * UID. The PARTSTAT of the event's first ATTENDEE picks the code.
 */
package com.brivirix.hd3.data.manager

import com.brivirix.hd3.data.ical.ICalendarHelper
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.meeting.MeetingResponseParser
import com.brivirix.hd3.domain.utils.mime.MimeUtility
import com.brivirix.hd3.domain.utils.mime.mail.Part
import java.io.InputStream
import net.fortuna.ical4j.model.Component
import net.fortuna.ical4j.model.Parameter
import net.fortuna.ical4j.model.component.VEvent
import net.fortuna.ical4j.model.parameter.PartStat
import net.fortuna.ical4j.model.property.Attendee

/**
 * Reads an attendee's answer to a meeting from the mail that carries it: the UID of the meeting
 * and the response (1 accepted, 2 tentative, 3 declined) of the iCalendar REPLY in its
 * text/calendar part. Null for a mail without such a reply.
 */
class MeetingResponseParserImpl(private val factory: DomainFactory) : MeetingResponseParser {
    override fun parseMeetingMail(inputStream: InputStream): Pair<String, Int>? {
        val message = factory.createMimeMessage(inputStream)
        val viewables = ArrayList<Part>()
        val attachments = ArrayList<Part>()
        MimeUtility.collectParts(message, viewables, attachments)
        // Viewable parts are searched before attachments, so an inline calendar wins over an
        // attached one.
        val text = (viewables + attachments).firstOrNull { it.isMimeType("text/calendar") }?.let(MimeUtility::getTextFromPart) ?: return null
        val calendar = ICalendarHelper.parseICal(text) ?: return null
        // equals on a null method gives false, so a calendar without METHOD is rejected.
        if (!calendar.method?.value.equals("REPLY", ignoreCase = true)) return null
        val event = calendar.getComponent<VEvent>(Component.VEVENT) ?: return null
        val uid = event.uid?.value ?: return null
        // Only the first ATTENDEE is read, even when the reply lists several.
        val partStat = event.properties.getProperty<Attendee>("ATTENDEE")?.getParameter<PartStat>(Parameter.PARTSTAT)
        // NEEDS-ACTION, DELEGATED or a missing PARTSTAT give null, not a code.
        val response = when (partStat) {
            PartStat.ACCEPTED -> 1
            PartStat.TENTATIVE -> 2
            PartStat.DECLINED -> 3
            else -> return null
        }
        return uid to response
    }
}
