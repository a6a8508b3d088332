/*
 * Reminder pairing a minimum alarm time with an integer method code.
 */
package com.brivirix.hd3.domain.model.dav

data class EasReminderData(
    val minAlarmTime: Int,
    val method: Int
)
