/*
 * Moshi reads a download reply, mapping JSON key download_url onto the nullable url property.
 */
package com.brivirix.hd3.api.dcloud.model

import com.squareup.moshi.Json

data class DownloadFileResponse(
    @Json(name = "success") val success: Boolean,
    @Json(name = "download_url") val url: String?,
    @Json(name = "all") val all: String?,
    @Json(name = "result_code") val result_code: String?)
