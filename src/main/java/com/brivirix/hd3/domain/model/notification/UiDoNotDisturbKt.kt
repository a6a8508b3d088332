/*
 * Decides whether notifications should be held back right now, using the flag and today's hourly
 * schedule, and compares times as hour times 100 plus minute.
 */
@file:JvmName("UiDoNotDisturbKt")

package com.brivirix.hd3.domain.model.notification

import org.joda.time.DateTime

val UiDoNotDisturb.isAlwaysNotify: Boolean
    get() = !dndActive

val UiDoNotDisturb.isQuietTime: Boolean
    get() {
        if (!dndActive)
            return false

        if (schedules != null) {
            // A null or empty row list counts as having no schedule, so it is never quiet time.
            val rows = schedules.rows ?: return false
            if (rows.isEmpty()) return false
        } else {
            return false
        }

        val dateTime = DateTime.now()
        val curTime = convertDisturbTime(dateTime.hourOfDay, dateTime.minuteOfHour)
        val curDisturb = schedules.findDoNotDisturbDay(dateTime)

        // each entry marks one hour of the day as quiet
        curDisturb.forEachIndexed { index, b ->
            if (b) {
                val startTime = convertDisturbTime(index, 0)
                val endTime = convertDisturbTime(index, 59)

                // Example: at 14:30 curTime is 1430, which lies inside 1400..1459 only when entry
                // 14 is set.
                if (startTime <= curTime && curTime <= endTime) {
                    return true
                }
            }
        }


        return false
    }

/**
 * Example: 9:05 gives 905; ordering holds while minutes stay below 100.
 */
fun convertDisturbTime(hour: Int, minitue: Int): Int {
    return hour * 100 + minitue
}
