/*
 * Pairs an online-meeting type with its result as one parcelable value.
 */
package com.brivirix.hd3.domain.model

import com.rework.foundation.platform.Parcelable

data class OnlineMeetingInfo(
    val type: OnlineMeetingType,
    val result: com.brivirix.hd3.domain.model.OnlineMeetingResult
) : Parcelable
