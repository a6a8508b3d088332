/*
 * Works out sync timing from an account's PeakSchedule rows. current finds the window that covers
 * a given moment, matching on the weekday and the minute of the day. getCurrentSyncInterval and
 * getCurrentEndTimeSchedule build on it, and getCurrentStartTimeSchedule looks ahead at every
 * window in the coming week. isManualMode and isPushMode resolve a scheduled account (-3) through
 * SyncProfile, which is built on this repository.
 */
package com.brivirix.hd3.data.repository

import app.rendavan.desktop.schema.PeakSchedule
import com.brivirix.hd3.data.database.RendaVanDatabase
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.PeakScheduleEntity
import com.brivirix.hd3.domain.model.SyncProfile
import com.brivirix.hd3.domain.repository.PeakScheduleRepository
import com.brivirix.nfm.Time

/**
 * An account's peak-time schedules (PeakSchedule rows: a weekday and a window of minutes of the
 * day with its sync interval). Outside every window the account has no scheduled interval
 * (TIME_NONE). An account whose sync interval is -3 follows its schedule; -1 is manual, -2 push.
 */
class PeakScheduleRepositoryImpl(private val database: RendaVanDatabase) : PeakScheduleRepository {

    private fun schedules(accountId: Long) = database.peakScheduleQueries.selectByAccountKey(accountId).executeAsList()

    /**
     * Gives the minute of the day, so 13:45 gives 825.
     */
    private fun minuteOf(time: Time) = (time.hour * 60 + time.minute).toLong()

    /**
     * The window's end is exclusive. For a window of 540 to 1020 (9:00 to 17:00), 16:59 is inside
     * it and 17:00 is not. When windows overlap, the first row returned wins.
     */
    private fun current(accountId: Long, time: Time): PeakSchedule? = schedules(accountId).firstOrNull {
        it.peakDay == time.weekDay.toLong() && minuteOf(time) in it.startTime until it.endTime
    }

    /** The instant [minute] of the day [days] days after [time]'s day. */
    private fun at(time: Time, days: Int, minute: Long): Long =
        Time(time).apply { monthDay += days; hour = 0; this.minute = minute.toInt(); second = 0 }.toMillis(false)

    /**
     * Reads the current time on every call, so the result changes as windows open and close.
     */
    override fun getCurrentSyncInterval(accountId: Long): Int =
        current(accountId, Time().apply { setToNow() })?.interval?.toInt() ?: PeakScheduleEntity.TIME_NONE.toInt()

    /** The end of the window [nowTime] is in, or -1 outside every window. */
    override fun getCurrentEndTimeSchedule(accountId: Long, nowTime: Time, curTime: String, curDay: String): Long =
        current(accountId, nowTime)?.let { at(nowTime, 0, it.endTime) } ?: -1L

    /** The start of the next window within a week of [nowTime], or -1 when there is none. */
    override fun getCurrentStartTimeSchedule(accountId: Long, nowTime: Time, curTime: String, curDay: String): Long =
        schedules(accountId).map {
            // Counts the days until the window's weekday. For a window on day 1 seen on day 5, (1
            // - 5 + 7) % 7 = 3 days ahead.
            val days = ((it.peakDay - nowTime.weekDay + 7) % 7).toInt()
            // A window later today counts for today. One that has already started, or starts this
            // very minute, counts for the same weekday a week later (7 days). The earliest of all
            // these instants wins.
            at(nowTime, if (days == 0 && it.startTime <= minuteOf(nowTime)) 7 else days, it.startTime)
        }.minOrNull() ?: -1L

    /**
     * With -3, the mode comes from the interval of the window in effect now. Outside every window,
     * that interval is TIME_NONE, so the account is then neither manual nor push.
     */
    override fun isManualMode(account: AccountEntity): Boolean = when (account.syncInterval) {
        -1 -> true
        -3 -> SyncProfile(this, account.id).currentSyncInterval == -1
        else -> false
    }

    override fun isPushMode(account: AccountEntity): Boolean = when (account.syncInterval) {
        -2 -> true
        -3 -> SyncProfile(this, account.id).currentSyncInterval == -2
        else -> false
    }
}
