/*
 * Pairs a link URL with a file name, either of which may be null.
 */
package com.brivirix.hd3.domain.model.cloudstorage.directcloud

data class CloudStorageFileLinkResponse(
        val url: String?,
        val fileName: String?
)
