/*
 * Maps a path to a MIME type through the platform probe, then MimeTable by file name.
 */
package com.brivirix.hd3.domain.extension

import com.brivirix.hd3.domain.utils.MimeTable
import java.nio.file.Files
import java.nio.file.Path

fun Path.toContentType(): String {
    return runCatching {
        val contentType = Files.probeContentType(this)

        if (contentType.isNullOrEmpty()) {
            return@runCatching MimeTable.getMimeType(fileName.toString())
        }

        contentType
    }.getOrNull() ?: "application/octet-stream"
}
