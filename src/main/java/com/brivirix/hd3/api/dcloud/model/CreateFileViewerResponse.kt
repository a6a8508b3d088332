/*
 * Moshi maps the viewer-creation JSON reply here; url, all and result_code may be null.
 */
package com.brivirix.hd3.api.dcloud.model

import com.squareup.moshi.Json

data class CreateFileViewerResponse(
    @Json(name = "success") val success: Boolean,
    @Json(name = "url") val url: String?,
    @Json(name = "all") val all: String?,
    @Json(name = "result_code") val result_code: String?)
