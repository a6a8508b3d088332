/*
 * Declares task reminder defaults and two date computations, one from a recurrence rule that may
 * yield null.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.status.ui.AutoReminder
import com.brivirix.nfm.Time

interface TaskReminderManager {

    val defaultReminderTime: Int

    val autoReminder: AutoReminder

    fun calculateStartDateByRRule(startDate: Long, dueDate: Long, rrule: String?): Long?

    fun processDefaultReminder(startDate: Long, dueDate: Long): Time
}
