/*
 * Encodes a string's UTF-8 bytes as URL-safe Base64 with no line breaks.
 */
@file:JvmName("PrimaryMessageIdKt")

package com.brivirix.hd3.domain.model

import android.util.Base64

internal fun String.toBase64Encode(): String {
    return Base64.encodeToString(this.encodeToByteArray(), Base64.URL_SAFE or Base64.NO_WRAP)
}
