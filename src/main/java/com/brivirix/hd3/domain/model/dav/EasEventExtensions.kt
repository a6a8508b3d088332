/*
 * Maps EAS busy-status and access-level codes to CalendarContract event constants, with unmatched
 * codes falling back to busy and default access.
 */
package com.brivirix.hd3.domain.model.dav

import android.provider.CalendarContract.Events

internal fun Int.convertEasBustStatus(): Int {
    return when(this) {
        // Only 0 means tentative; 1 and every other code mean busy.
        0 -> Events.AVAILABILITY_TENTATIVE
        1 -> Events.AVAILABILITY_BUSY
        else -> Events.AVAILABILITY_BUSY
    }
}

internal fun Int.convertEasAccessLevel(): Int {
    return when(this) {
        1 -> Events.ACCESS_PUBLIC
        2 -> Events.ACCESS_PRIVATE
        3 -> Events.ACCESS_DEFAULT
        else -> Events.ACCESS_DEFAULT
    }
}
