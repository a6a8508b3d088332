/*
 * Chooses which time a to-do shows, decoded from an ordinal.
 */
package com.brivirix.hd3.domain.status.ui

enum class ViewToDoTimesAs {
    StartDueDate,
    ReminderTime;

    companion object {
        @JvmStatic
        fun of(value: Int): ViewToDoTimesAs {
            // There is no negative fallback here, so any index outside 0..1 throws.
            return values()[value]
        }

        @JvmStatic
        fun of(value: String): ViewToDoTimesAs {
            return values()[value.toInt()]
        }
    }
}
