/*
 * Maps a Google Calendar conference entry point to a ConferenceEntryPoint by translating its type
 * string and picking a meeting provider from text in the URI.
 */
package com.brivirix.hd3.api.gsuite.extension

import com.google.api.services.calendar.model.EntryPoint
import com.brivirix.hd3.domain.model.OnlineMeetingType
import com.brivirix.hd3.domain.model.event.ConferenceEntryPoint
import com.brivirix.hd3.domain.model.event.EntryPointType
import java.util.Locale

fun EntryPoint.toConversationItem(): ConferenceEntryPoint? {
    // An unrecognised or null type string makes the whole conversion return null.
    val entryPointType = when (this.entryPointType) {
        "more" -> EntryPointType.More
        "video" -> EntryPointType.Video
        "phone" -> EntryPointType.Phone
        else -> return null
    }

    // Stays Hangout when uri is null or matches no fragment. Checks run in order on the lowercased
    // text, so an upper-case .ZOOM.US host still gives Zoom.
    var type = OnlineMeetingType.Hangout
    uri?.let {
        if (it.lowercase(Locale.ROOT).contains("meet.goto.com")) {
            type = OnlineMeetingType.GotoMeeting
        } else if (it.lowercase(Locale.ROOT).contains(".zoom.us")) {
            type = OnlineMeetingType.Zoom
        } else if (it.lowercase(Locale.ROOT).contains(".webex.com")) {
            type = OnlineMeetingType.Webex
        }
    }

    return ConferenceEntryPoint(
        entryPointType,
        uri,
        pin,
        regionCode,
        label,
        meetingCode,
        password,
        uri,
        type
    )
}
