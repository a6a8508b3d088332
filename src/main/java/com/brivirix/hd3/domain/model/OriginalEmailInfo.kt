/*
 * Immutable pair of two non-null names that implements Parcelable.
 */
package com.brivirix.hd3.domain.model

import com.rework.foundation.platform.Parcelable

data class OriginalEmailInfo(
    val fromName: String,
    val recipientName: String
) : Parcelable
