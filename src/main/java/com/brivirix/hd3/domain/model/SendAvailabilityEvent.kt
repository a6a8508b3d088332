/*
 * Holds a start and end time as Long values, marked Parcelable.
 */
package com.brivirix.hd3.domain.model

import com.rework.foundation.platform.Parcelable

data class SendAvailabilityEvent(
    val startTime: Long,
    val endTime: Long
) : Parcelable
