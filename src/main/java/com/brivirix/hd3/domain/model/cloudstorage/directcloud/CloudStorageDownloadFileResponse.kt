/*
 * Wraps a single Android Uri as the result of a file download.
 */
package com.brivirix.hd3.domain.model.cloudstorage.directcloud

import android.net.Uri

data class CloudStorageDownloadFileResponse(
        val uri: Uri
)
