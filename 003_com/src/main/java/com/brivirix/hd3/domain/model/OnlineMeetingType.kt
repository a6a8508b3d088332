package com.brivirix.hd3.domain.model

/**
 * The online meeting services. Stored by ordinal (ConferenceEntryPoint, OnlineMeetingAccount), so
 * the order of the entries must not change.
 */
enum class OnlineMeetingType {
    Zoom,
    GotoMeeting,
    Webex,
    Hangout,
    Teams,
}
