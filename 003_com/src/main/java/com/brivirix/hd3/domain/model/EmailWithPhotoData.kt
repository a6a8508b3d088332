package com.brivirix.hd3.domain.model

import android.graphics.Bitmap as ImageBitmap

/**
 * Photo may be null, and replacePhoto stays true unless set otherwise.
 */
data class EmailWithPhotoData(
    val data: EmailAddressWithPhoto,
    val photo: ImageBitmap? = null,
    val replacePhoto: Boolean = true,
)
