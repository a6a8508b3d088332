/*
 * Groups availability events with a single time zone ID, marked Parcelable.
 */
package com.brivirix.hd3.domain.model

import com.rework.foundation.platform.Parcelable

data class SendAvailabilityItems(
    val items: List<SendAvailabilityEvent>,
    val timeZoneId: String
) : Parcelable
