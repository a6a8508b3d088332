/*
 * Importance codes rise as priority falls, from 0 for high to 2 for low.
 */
package com.brivirix.hd3.domain.status

object ImportanceStatus {
    const val HIGH_IMPORTANCE = 0
    const val NORMAL_IMPORTANCE = 1
    const val LOW_IMPORTANCE = 2
    const val IMPORTANCE = "importance"
}
