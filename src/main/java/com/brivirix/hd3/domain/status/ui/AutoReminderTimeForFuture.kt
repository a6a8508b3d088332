/*
 * Lists reminder timing choices for future items in ordinal order, from Off to WeekBefore.
 */
package com.brivirix.hd3.domain.status.ui

enum class AutoReminderTimeForFuture {
    Off,
    Auto,
    DayBefore,
    WeekBefore,
}
