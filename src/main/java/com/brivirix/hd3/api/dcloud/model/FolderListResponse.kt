/*
 * Maps JSON keys through Moshi; only success is non-null, so lists, all and result_code need null
 * checks.
 */
package com.brivirix.hd3.api.dcloud.model

import com.squareup.moshi.Json

data class FolderListResponse(
    @Json(name = "success") val success: Boolean,
    @Json(name = "lists") val lists: List<FolderResponse>?,
    @Json(name = "all") val all: String?,
    @Json(name = "result_code") val result_code: String?
)
