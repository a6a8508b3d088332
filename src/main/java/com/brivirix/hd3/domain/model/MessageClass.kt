/*
 * Every entry except None is a meeting message, so a new Event kind counts as one automatically.
 */
package com.brivirix.hd3.domain.model

/**
 * What kind of meeting message a conversation's message is, if any.
 */
enum class MessageClass {
    None,
    EventInvited,
    EventAccepted,
    EventTentative,
    EventDeclined,
    EventCanceled;

    /** Any kind of meeting message. */
    val isMeetingMail: Boolean get() = this != None
}
