/*
 * Contract for per-account sync scheduling: the current sync interval, the start and end times of
 * the current schedule, and whether an account is in manual or push mode.
 */
package com.brivirix.hd3.domain.repository

import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.nfm.Time

interface PeakScheduleRepository {
    fun getCurrentSyncInterval(accountId: Long): Int
    fun getCurrentEndTimeSchedule(accountId: Long, nowTime: Time, curTime: String, curDay: String): Long
    fun getCurrentStartTimeSchedule(accountId: Long, nowTime: Time, curTime: String, curDay: String): Long
    fun isManualMode(account: AccountEntity): Boolean
    fun isPushMode(account: AccountEntity): Boolean
}
