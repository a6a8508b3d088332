/*
 * Folder entry mapped from JSON by Moshi; parent_node alone may be null, and every other field is
 * a required String.
 */
package com.brivirix.hd3.api.dcloud.model

import com.squareup.moshi.Json

data class FolderResponse(
    @Json(name = "datetime") val datetime: String,
    @Json(name = "dir_seq") val dir_seq: String,
    @Json(name = "name") val name: String,
    @Json(name = "node") val node: String,
    @Json(name = "parent_node") val parent_node: String?,
    @Json(name = "type") val type: String
)
