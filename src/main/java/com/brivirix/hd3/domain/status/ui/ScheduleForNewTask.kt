/*
 * Default schedule choices for new tasks, decoded from ordinals; a negative value means NoDate.
 */
package com.brivirix.hd3.domain.status.ui

enum class ScheduleForNewTask {
    Today,
    Tomorrow,
    ThisWeek,
    NextWeek,
    NoDate,
    ThisWeekend;

    companion object {
        @JvmStatic
        fun of(value: Int) : ScheduleForNewTask {
            if (value < 0) {
                return NoDate
            }
            // Decoding depends on declaration order: ThisWeekend is index 5, so inserting entries
            // earlier changes what existing indexes decode to.
            return values()[value]
        }

        @JvmStatic
        fun of(value: String) : ScheduleForNewTask {
            return values()[value.toInt()]
        }
    }
}
