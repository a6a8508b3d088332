/*
 * Reminder states stored as plain values, not bits, so each reminder has exactly one of 0, 1 or 2.
 */
package com.brivirix.hd3.domain.entity.consts

object EmailReminderFlags {
    /**
     * All Reminder Scheduled
     */
    const val REMINDER_EXTRA_STATE_SCHEDULED: Int = 0

    /**
     * A new reminder starts as scheduled, value 0.
     */
    const val DEFAULT_REMINDER_EXTRA_STATE: Int = REMINDER_EXTRA_STATE_SCHEDULED

    const val REMINDER_EXTRA_STATE_FIRED: Int = 1

    const val REMINDER_EXTRA_STATE_DISMISSED: Int = 2
}
