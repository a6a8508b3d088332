/*
 * Tells whether a summary request is still pending from the time it was sent.
 */
package com.rework.foundation.model.ai

/** A summary request that is still running: it was sent less than [TIMEOUT_MILLIS] ago. */
data class AiLoading(val requestTime: Long) {
    companion object {
        const val TIMEOUT_MILLIS = 60_000L

        /** [requestTime] 0 (or null) means no request was sent. */
        fun createSummary(requestTime: Long?, now: Long): AiLoading? {
            if (requestTime == null || requestTime <= 0L) return null
            // A gap of 59_999 gives a loading value; 60_000, or a negative gap where now is behind
            // requestTime, gives null.
            return if (now - requestTime in 0 until TIMEOUT_MILLIS) AiLoading(requestTime) else null
        }
    }
}
