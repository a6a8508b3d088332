/*
 * Holds a decoded thumbnail download reply; Moshi maps each JSON key to its field, and only
 * success is non-nullable.
 */
package com.brivirix.hd3.api.dcloud.model

import com.squareup.moshi.Json

data class DownloadThumbnailResponse(
    @Json(name = "success") val success: Boolean,
    @Json(name = "download_url") val download_url: String?,
    @Json(name = "all") val all: String?,
    @Json(name = "result_code") val result_code: String?
)
