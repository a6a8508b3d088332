/*
 * Wraps one required node string; no other value is carried.
 */
package com.brivirix.hd3.api.dcloud.model

data class FileViewerParameters(
    val node: String
)
