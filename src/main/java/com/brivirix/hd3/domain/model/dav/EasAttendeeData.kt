/*
 * Mutable attendee record whose companion builds required attendees, taking the display name from
 * the given name or, when that is null or empty, from the email.
 */
package com.brivirix.hd3.domain.model.dav

data class EasAttendeeData(
    var name: String?,
    var email: String?,
    var relationShip: Int,
    var attendeeType: Int,
    var attendeeStatus: Int
) {

    companion object {
        // relationship 1, type 1, status 0
        fun createRequiredAttendee(name: String?, email: String?): EasAttendeeData {
            // An empty name falls back to the email, so "user@host" with no name yields the name
            // "user".
            return if (name.isNullOrEmpty()) {
                EasAttendeeData(extractName(email), email, 1, 1, 0)
            } else {
                EasAttendeeData(extractName(name), email, 1, 1, 0)
            }
        }

        fun extractName(name: String?): String {
            if (name == null) {
                return ""
            }

            // Only the part before the first @ is kept; a null input gives an empty string.
            return if (name.contains("@")) {
                return name.substringBefore("@")
            } else {
                return name
            }
        }
    }
}
