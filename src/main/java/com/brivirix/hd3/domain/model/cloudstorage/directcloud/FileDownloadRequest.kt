/*
 * Carries the values for one file download; flag_direct defaults to Y.
 */
package com.brivirix.hd3.domain.model.cloudstorage.directcloud

data class FileDownloadRequest(
    val node: String,
    val name: String,
    val file_seq: String,
    val flag_direct: String = "Y"
)
