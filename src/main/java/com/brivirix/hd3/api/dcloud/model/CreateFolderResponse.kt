/*
 * Moshi reads a folder-creation reply here; name, node and path are declared non-null, unlike all
 * and result_code.
 */
package com.brivirix.hd3.api.dcloud.model

import com.squareup.moshi.Json

data class CreateFolderResponse(
    @Json(name = "success") val success: Boolean,
    @Json(name = "name") val name: String,
    @Json(name = "node") val node: String,
    @Json(name = "path") val path: String,
    @Json(name = "all") val all: String?,
    @Json(name = "result_code") val result_code: String?)
