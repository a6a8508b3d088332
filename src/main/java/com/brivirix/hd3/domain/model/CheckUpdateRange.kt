/*
 * Holds a serializable start and end time in epoch milliseconds for update checks, with empty as
 * the unset value.
 */
package com.brivirix.hd3.domain.model

import java.util.Date
import kotlinx.serialization.Serializable

@Serializable
data class CheckUpdateRange(
    val startDate: Long,
    val endDate: Long,
) {
    /**
     * A zero on either bound counts as unset.
     */
    val isSet: Boolean
        get() = startDate != 0L && endDate != 0L

    fun isInRange(currentTimeMillis: Long): Boolean {
        // Both bounds are inclusive: with start 100 and end 200, both 100 and 200 are in range,
        // but 201 is not.
        if (currentTimeMillis < startDate) return false
        if (currentTimeMillis > endDate) return false
        return true
    }

    override fun toString(): String {
        val start = Date(startDate)
        val end  = Date(endDate)
        return "$start ~ $end".trimIndent()
    }

    companion object {
        val empty = CheckUpdateRange(0, 0)
    }
}
