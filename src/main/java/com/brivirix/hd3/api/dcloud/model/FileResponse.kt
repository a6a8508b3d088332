/*
 * Holds one file entry read from JSON through Moshi key names; every value, including size and
 * datetime, is typed as String.
 */
package com.brivirix.hd3.api.dcloud.model

import com.squareup.moshi.Json

data class FileResponse(
    @Json(name = "file_seq") val fileSeq: String,
    @Json(name = "name") val name: String,
    @Json(name = "extension") val extension: String,
    @Json(name = "size") val size: String,
    @Json(name = "creator") val creator: String,
    @Json(name = "datetime") val datetime: String,
    @Json(name = "sizetext") val sizetext: String
)
