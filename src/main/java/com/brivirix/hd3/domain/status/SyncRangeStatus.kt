/*
 * Holds ordinal filter codes 0 to 8. Codes 1 through 7 widen the look-back window in order, from
 * one day to six months.
 */
package com.brivirix.hd3.domain.status

object SyncRangeStatus {
    // Value constants
    const val FILTER_NONE = 0
    const val FILTER_1_DAY_BACK = 1
    const val FILTER_3_DAY_BACK = 2
    const val FILTER_1_WEEK_BACK = 3
    const val FILTER_2_WEEK_BACK = 4
    const val FILTER_1_MONTH_BACK = 5
    const val FILTER_3_MONTH_BACK = 6
    const val FILTER_6_MONTH_BACK = 7
    const val FILTER_INCOMPLETE = 8
}
