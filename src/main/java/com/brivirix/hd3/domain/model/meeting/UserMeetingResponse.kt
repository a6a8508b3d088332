/*
 * Maps each meeting reply choice to its integer status code.
 */
package com.brivirix.hd3.domain.model.meeting

enum class UserMeetingResponse(val status: Int) {
    Accept(1),
    Tentative(2),
    Decline(3)
}
