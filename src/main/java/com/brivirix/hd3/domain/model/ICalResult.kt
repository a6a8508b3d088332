/*
 * Holds meeting info with optional method and flags; it counts as present only when non-empty.
 */
package com.brivirix.hd3.domain.model

data class ICalResult (
    var meetingInfo: MeetingInfo?,
    var method: String? = null,
    var flags: Int? = null
) {
    fun getRawMeetingInfo(): String? = meetingInfo?.value

    fun hasMeetingInfo(): Boolean = meetingInfo?.value?.isNotEmpty() ?: false
}
