/*
 * Photo with an optional Uri and optional raw bytes, whose equality and hash use the byte
 * contents.
 */
package com.brivirix.hd3.domain.model

import android.net.Uri

data class PhotoData(
    val uri: Uri?,
    val data: ByteArray?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PhotoData

        if (uri != other.uri) return false
        // Arrays compare by reference by default, so contentEquals checks the bytes; two null
        // arrays count as equal.
        if (data != null) {
            if (other.data == null) return false
            if (!data.contentEquals(other.data)) return false
        } else if (other.data != null) return false

        return true
    }

    override fun hashCode(): Int {
        var result = uri?.hashCode() ?: 0
        result = 31 * result + (data?.contentHashCode() ?: 0)
        return result
    }
}
