/*
 * Holds two optional arrays and overrides equality, so two instances match only when each array is
 * null on both sides or holds equal elements.
 */
package com.brivirix.hd3.domain.model

data class VEventInfo(
    val newTimeProposeValues: LongArray?,
    val behalfInfo: Array<String>?,
) {
    // Arrays are compared by content, not by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as VEventInfo

        // A null array on one side and a non-null array on the other is unequal.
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

    override fun hashCode(): Int {
        // A null array contributes 0, so two instances with both arrays null hash to 0.
        var result = newTimeProposeValues?.contentHashCode() ?: 0
        result = 31 * result + (behalfInfo?.contentHashCode() ?: 0)
        return result
    }
}
