/*
 * Maps reminder methods between an integer code and a name, with both lookups falling back to
 * Popup for null or unknown input.
 */
package com.brivirix.hd3.domain.model.event

enum class EventReminderMethod(val reminderName: String, val value: Int) {
    Popup("popup", 1),
    Email("email", 2);

    companion object {
        @JvmStatic
        fun of(value: Int?): EventReminderMethod {
            return when (value) {
                Popup.value -> Popup
                Email.value -> Email
                else -> Popup
            }
        }

        @JvmStatic
        fun of(value: String?): EventReminderMethod {
            return when {
                // The match ignores case, so "EMAIL" and "Email" both resolve; a null value
                // matches neither.
                Popup.reminderName.equals(value, true) -> Popup
                Email.reminderName.equals(value, true) -> Email
                else -> Popup
            }
        }
    }
}
