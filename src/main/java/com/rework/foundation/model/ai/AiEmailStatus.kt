/*
 * Stores a message's AI status as a fixed integer, and chooses whether tasks or events drive that
 * status.
 */
package com.rework.foundation.model.ai

/**
 * The AI status of a message, stored in the message row as [value]. [visible] statuses are the
 * ones a user filters by; an ignored item is never listed.
 */
enum class AiEmailStatus(val value: Int, val visible: Boolean = true) {
    /**
     * These numbers are what the message row holds, so each must keep its value for stored rows to
     * read back.
     */
    Requested(1),
    InProgress(2),
    Completed(3),
    Overdue(4),
    Ignore(5, visible = false),
    Calendar(6),
    PastCalendar(7);

    companion object {
        /** A stored 0 or null means the message has no status. */
        fun of(value: Long?): AiEmailStatus? = entries.firstOrNull { it.value.toLong() == value }
    }
}

/** Which kind of extracted item decides a message's status: its tasks or its events. */
enum class AiEmailStatusSelector {
    Task,
    Calendar;

    companion object {
        /**
         * Task is the selector used as the default.
         */
        val default: AiEmailStatusSelector = Task
    }
}
