/*
 * Converts stored codes to auto reminder modes by ordinal position, from either an Int or a
 * numeric string.
 */
package com.brivirix.hd3.domain.status.ui

enum class AutoReminder {
    Off,
    // Basic on start date
    BasedOnStartDate,
    // Basic on due date
    BasedOnDueDate;

    companion object {
        @JvmStatic
        fun of(value: Int): AutoReminder {
            // Negative codes mean Off, and codes above 2 throw an index error.
            if (value < 0) {
                return Off
            }

            return values()[value]
        }

        @JvmStatic
        fun of(value: String): AutoReminder {
            // Parses the string as a decimal ordinal and indexes directly, without the
            // negative-value guard of the Int overload.
            return values()[Integer.parseInt(value)]
        }
    }
}
