/*
 * Groups inputs for a file download request; flag_direct defaults to "Y" and lang to null.
 */
package com.brivirix.hd3.api.dcloud.model

data class FileDownloadParameters (
    val node: String,
    val name: String,
    val file_seq: String,
    val flag_direct: String = "Y",
    val lang: String? = null
)
