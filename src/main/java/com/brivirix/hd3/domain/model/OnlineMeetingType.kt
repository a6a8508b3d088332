/*
 * No entry passes an iconUrl, so each keeps the empty default; names can differ from entries, e.g.
 * Hangout is Google Meet.
 */
package com.brivirix.hd3.domain.model

/**
 * The online meeting services. Stored by ordinal (ConferenceEntryPoint, OnlineMeetingAccount), so
 * the order of the entries must not change. serviceName and iconUrl name the service as a
 * Google Calendar add-on conference solution; an empty iconUrl sets no icon.
 */
enum class OnlineMeetingType(val serviceName: String, val iconUrl: String = "") {
    Zoom("Zoom"),
    GotoMeeting("GoTo Meeting"),
    Webex("Webex"),
    Hangout("Google Meet"),
    Teams("Microsoft Teams"),
}
