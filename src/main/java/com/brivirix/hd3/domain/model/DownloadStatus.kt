/*
 * Holds a downloaded count and a total count, both plain Ints.
 */
package com.brivirix.hd3.domain.model

data class DownloadStatus (
        val downloaded: Int,
        val total: Int
)
