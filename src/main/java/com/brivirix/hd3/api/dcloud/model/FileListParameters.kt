/*
 * Groups inputs for a file list query; all fields are nullable, and only node has no default.
 */
package com.brivirix.hd3.api.dcloud.model

data class FileListParameters(
    val node: String?,
    val sort: String? = null,
    val limit: Int? = null,
    val offset: Int? = null,
    val lang: String? = null
)
