/*
 * Pairs a reminder method with a minute count; both fields are mutable.
 */
package com.brivirix.hd3.domain.model.event

import com.rework.foundation.platform.Parcelable

data class Reminder(
    var type: EventReminderMethod,
    var minutes: Int
) : Parcelable
