/*
 * Describes messages held for later sending, the paged queries that list them (optionally filtered
 * by status) and the counts per status.
 */
package com.rework.foundation.model.schedulesend

enum class ScheduledEmailStatus {
    Scheduled,
    Sending,
    Sent,
    Failed,
    Canceled
}

/** A message the send server holds until [scheduledTime]. */
data class ScheduledEmail(
    val emailId: String,
    val senderEmail: String,
    val subject: String?,
    val scheduledTime: Long,
    val status: ScheduledEmailStatus,
)

/** One page request of scheduled messages, optionally of one [status]. */
data class ScheduledEmailListQuery(
    val status: ScheduledEmailStatus? = null,
    val page: Int = 0,
    val limit: Int = 30,
)

/**
 * One page of scheduled messages; hasNext says whether the next page number would return more.
 */
data class ScheduledEmailListResult(val emails: List<ScheduledEmail>, val hasNext: Boolean)

/** How many scheduled messages are in each status. */
data class EmailStatusCounts(val counts: Map<ScheduledEmailStatus, Int> = emptyMap())
