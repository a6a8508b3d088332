/*
 * Maps a reminder delay in minutes to a choice for today's items, where -1 means automatic and 0
 * means off.
 */
package com.brivirix.hd3.domain.status.ui

import com.brivirix.hd3.domain.debug.NPDebug

enum class AutoReminderTimeForToday(val time: Int) {
    Off(0),
    Auto(-1),
    Min10Later(10),
    Min30Later(30),
    Hour1Later(60),
    Hour2Later(60 * 2);

    companion object {
        @JvmStatic
        fun of(time: Int): AutoReminderTimeForToday {
            values().forEach {
                if (it.time == time) {
                    return it
                }
            }

            // A minute value that matches no entry, such as 45, reaches this throw instead of
            // returning a default.
            throw NPDebug.shouldNotBeHere()
        }
    }
}
