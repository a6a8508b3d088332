/*
 * Holds a JSON reply that describes an uploaded file, which Moshi maps through the @Json names.
 */
package com.brivirix.hd3.api.dcloud.model

import com.squareup.moshi.Json

/**
 * Only success is non-nullable; file_seq, size and each text field may be null, so check them
 * before use.
 */
data class UploadFileResponse(
        @Json(name = "success")
        val success: Boolean,
        @Json(name = "file_seq")
        val file_seq: Int?,
        @Json(name = "name")
        val name: String?,
        @Json(name = "extension")
        val extension: String?,
        @Json(name = "size")
        val size: Int?,
        @Json(name = "sizetext")
        val sizetext: String?,
        @Json(name = "all")
        val all: String?,
        @Json(name = "result_code")
        val result_code: String?
)
