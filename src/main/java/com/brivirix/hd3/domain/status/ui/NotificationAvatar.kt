/*
 * Converts stored ordinals, given as an Int or a string, to the avatar shown on a notification.
 */
package com.brivirix.hd3.domain.status.ui

enum class NotificationAvatar {
    OrganizerPhoto,
    CalendarIcon,
    None;

    companion object {
        @JvmStatic
        fun of(value: Int): NotificationAvatar {
            // Negative values map to OrganizerPhoto, while 1 gives CalendarIcon and 2 gives None.
            if (value < 0) {
                return OrganizerPhoto
            }

            return values()[value]
        }

        @JvmStatic
        fun of(value: String): NotificationAvatar {
            return values()[Integer.parseInt(value)]
        }
    }
}
