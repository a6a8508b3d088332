/*
 * Parcelable menu entry holding an id and integer string and image resource ids.
 */
package com.brivirix.hd3.domain.model

import com.rework.foundation.platform.Parcelable

data class EmailMenuItem(
    val id: Int,
    val nameStrId: Int,
    val imageResourceId: Int
) : Parcelable
