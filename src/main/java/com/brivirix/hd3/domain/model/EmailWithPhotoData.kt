/*
 * Pairs an email address entry with an optional bitmap photo.
 */
package com.brivirix.hd3.domain.model

import android.graphics.Bitmap

data class EmailWithPhotoData(
    val data: EmailAddressWithPhoto,
    val photo: Bitmap? = null,
    val replacePhoto: Boolean = true,
)
