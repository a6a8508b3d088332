/*
 * Converts message priority between UI strings, where "1" is high and "3" low, and server
 * importance numbers, where 2 is high and 0 low.
 */
package com.brivirix.hd3.domain.entity.consts

object PriorityStatus {
    const val PRIORITY_LOW = "3"
    const val PRIORITY_NORMAL = "2"
    const val PRIORITY_HIGH = "1"

    const val PRIORITY_LOW_INT = 3
    const val PRIORITY_NORMAL_INT = 2
    const val PRIORITY_HIGH_INT = 1

    /**
     * Any other string, including null, maps to normal, 1.
     */
    @JvmStatic
    fun toServerValue(priority: String?): Int {
        return if (PRIORITY_HIGH == priority) {
            2
        } else if (PRIORITY_LOW == priority) {
            0
        } else {
            1
        }
    }

    /**
     * Unknown importance values fall back to normal.
     */
    @JvmStatic
    fun toUiValue(importance: Int): String {
        return when (importance) {
            2 -> PRIORITY_HIGH
            0 -> PRIORITY_LOW
            else -> PRIORITY_NORMAL
        }
    }
}
