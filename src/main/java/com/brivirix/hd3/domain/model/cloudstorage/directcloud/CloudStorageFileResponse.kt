/*
 * Carries a download URL for a single file, which may be null.
 */
package com.brivirix.hd3.domain.model.cloudstorage.directcloud

data class CloudStorageFileResponse(
        val downloadUrl: String?
)
