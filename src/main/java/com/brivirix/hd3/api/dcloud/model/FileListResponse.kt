/*
 * Holds a decoded file list reply; Moshi maps the JSON key lastpage to lastPage and every other
 * key to the field of the same name.
 */
package com.brivirix.hd3.api.dcloud.model

import com.squareup.moshi.Json

data class FileListResponse(
    @Json(name = "success") val success: Boolean,
    @Json(name = "total") val total: Int?,
    @Json(name = "lastpage") val lastPage: Boolean?,
    @Json(name = "lists") val lists: List<FileResponse>?,
    @Json(name = "all") val all: String?,
    @Json(name = "result_code") val result_code: String?
)
