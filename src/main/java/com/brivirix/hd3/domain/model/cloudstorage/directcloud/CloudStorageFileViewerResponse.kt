/*
 * Carries the URL for viewing a file, which may be null.
 */
package com.brivirix.hd3.domain.model.cloudstorage.directcloud

data class CloudStorageFileViewerResponse(
        val url: String?
)
