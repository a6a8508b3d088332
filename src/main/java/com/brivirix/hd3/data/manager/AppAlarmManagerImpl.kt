/*
 * Schedules and cancels alarms through the platform AlarmManager and maps the app's AlarmType to
 * Android's constants. The two account helpers build a per-account broadcast PendingIntent and
 * pass it to the generic setters, which all take an absolute trigger time.
 */
package com.brivirix.hd3.data.manager

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.manager.AlarmType
import com.brivirix.hd3.domain.manager.AppAlarmManager

/** Alarms through Android's AlarmManager; an account's own alarms are app broadcasts carrying its id. */
class AppAlarmManagerImpl(private val context: Context) : AppAlarmManager {

    private val alarms get() = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    private fun AlarmType.toAndroid() = when (this) {
        AlarmType.RtcWakeUp -> AlarmManager.RTC_WAKEUP
    }

    /**
     * The request code and the action together identify the PendingIntent. Setting FALLBACK_SYNC
     * twice for account 7 reuses one intent, so AlarmManager replaces the first alarm, while
     * DELAY_SEND for account 7 stays separate. FLAG_UPDATE_CURRENT refreshes the accountId extra,
     * and toInt keeps only the low 32 bits of the id.
     */
    private fun accountIntent(action: String, account: AccountEntity): PendingIntent = PendingIntent.getBroadcast(
        context, account.id.toInt(),
        Intent("${context.packageName}.action.$action").setPackage(context.packageName).putExtra("accountId", account.id),
        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
    )

    /** The delays are in milliseconds from now. */
    override fun setFallbackAlarm(account: AccountEntity, delayTime: Int) =
        setAlarm(AlarmType.RtcWakeUp, System.currentTimeMillis() + delayTime, accountIntent("FALLBACK_SYNC", account))

    /**
     * The fallback alarm is inexact and may be deferred. This one is exact and fires even while
     * the device is idle in Doze.
     */
    override fun delaySendAlarm(account: AccountEntity, delayTime: Long) =
        setExactAllowWhiteAlarm(AlarmType.RtcWakeUp, System.currentTimeMillis() + delayTime, accountIntent("DELAY_SEND", account))

    /**
     * With RTC_WAKEUP the time argument is wall-clock epoch milliseconds, whatever the parameter
     * name says.
     */
    override fun setExactAlarm(type: AlarmType, elapsedRealtime: Long, intent: PendingIntent) =
        alarms.setExact(type.toAndroid(), elapsedRealtime, intent)

    override fun setAlarm(type: AlarmType, elapsedRealtime: Long, intent: PendingIntent) =
        alarms.set(type.toAndroid(), elapsedRealtime, intent)

    override fun setExactAllowWhiteAlarm(type: AlarmType, elapsedRealtime: Long, intent: PendingIntent) =
        alarms.setExactAndAllowWhileIdle(type.toAndroid(), elapsedRealtime, intent)

    override fun cancel(intent: PendingIntent) = alarms.cancel(intent)

    /**
     * Fires the intent at once; the alarm type is not used.
     */
    override fun executeJobNow(type: AlarmType, intent: PendingIntent) = intent.send()

    override fun setAllowWhiteAlarm(type: AlarmType, elapsedRealtime: Long, intent: PendingIntent) =
        alarms.setAndAllowWhileIdle(type.toAndroid(), elapsedRealtime, intent)

    override fun canScheduleExactAlarms(): Boolean = alarms.canScheduleExactAlarms()
}
