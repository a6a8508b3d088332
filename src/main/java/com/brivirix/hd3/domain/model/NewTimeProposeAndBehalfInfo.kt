/*
 * Holds an optional long array and an optional string array, and overrides equality and hashing so
 * instances compare by array contents rather than array identity.
 */
package com.brivirix.hd3.domain.model

public data class NewTimeProposeAndBehalfInfo(
    val newTimeProposeValues: LongArray?,
    val behalfInfo: Array<String?>?,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NewTimeProposeAndBehalfInfo) return false
        // For each field, two nulls count as equal, a null never matches a non-null array, and
        // non-null arrays must match element by element.
        if (newTimeProposeValues != null) {
            if (other.newTimeProposeValues == null) return false
            if (!newTimeProposeValues.contentEquals(other.newTimeProposeValues)) return false
        } else if (other.newTimeProposeValues != null) return false
        if (behalfInfo != null) {
            if (other.behalfInfo == null) return false
            if (!behalfInfo.contentEquals(other.behalfInfo)) return false
        } else if (other.behalfInfo != null) return false

        return true
    }

    /**
     * Matches equals: a null array contributes 0, so content-equal instances always hash alike.
     */
    override fun hashCode(): Int {
        var result = newTimeProposeValues?.contentHashCode() ?: 0
        result = 31 * result + (behalfInfo?.contentHashCode() ?: 0)
        return result
    }
}
