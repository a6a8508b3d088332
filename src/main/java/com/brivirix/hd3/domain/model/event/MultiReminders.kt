/*
 * Groups Reminder entries with a useDefault flag, defaulting to false and empty.
 */
package com.brivirix.hd3.domain.model.event

import com.rework.foundation.platform.Parcelable

data class MultiReminders(
    var useDefault: Boolean = false,
    var reminders: List<Reminder> = emptyList()
) : Parcelable
