/*
 * Groups inputs for a thumbnail download request; only node is non-null, and lang defaults to
 * null.
 */
package com.brivirix.hd3.api.dcloud.model

data class DownloadThumbnailsParameters(
    val node: String,
    val fileSeqs: String?,
    val lang: String? = null
)
