/*
 * Parcelable arguments for Sori whose room id defaults to null when omitted.
 */
package com.brivirix.hd3.domain.model.chat

import com.rework.foundation.platform.Parcelable
import com.rework.foundation.platform.Parcelize

@Parcelize
data class SoriArgs(
    val roomId: String? = null,
) : Parcelable
