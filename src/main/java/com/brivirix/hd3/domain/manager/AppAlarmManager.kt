/*
 * Declares alarm scheduling keyed by AlarmType and a PendingIntent: exact, inexact and AllowWhite
 * variants, immediate execution and cancellation, plus per-account fallback and delayed-send
 * alarms.
 */
package com.brivirix.hd3.domain.manager

import android.app.PendingIntent
import com.brivirix.hd3.domain.entity.AccountEntity

interface AppAlarmManager {
    /**
     * delayTime is an Int here but a Long in delaySendAlarm, so callers may need to convert
     * between them.
     */
    fun setFallbackAlarm(account: AccountEntity, delayTime: Int)
    fun delaySendAlarm(account: AccountEntity, delayTime: Long)
    fun setExactAlarm(type: AlarmType, elapsedRealtime: Long, intent: PendingIntent)
    fun setAlarm(type: AlarmType, elapsedRealtime: Long, intent: PendingIntent)
    fun setExactAllowWhiteAlarm(type: AlarmType, elapsedRealtime: Long, intent: PendingIntent)
    fun cancel(intent: PendingIntent)
    fun executeJobNow(type: AlarmType, intent: PendingIntent)
    fun setAllowWhiteAlarm(type: AlarmType, elapsedRealtime: Long, intent: PendingIntent)
    /**
     * Lets callers check this before choosing one of the exact variants.
     */
    fun canScheduleExactAlarms(): Boolean

}
