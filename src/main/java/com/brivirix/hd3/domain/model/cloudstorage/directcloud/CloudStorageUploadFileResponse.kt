/*
 * Holds the fields of an upload response: name, sequence, extension and size as number and text.
 */
package com.brivirix.hd3.domain.model.cloudstorage.directcloud

data class CloudStorageUploadFileResponse(
    val name: String,
    val file_seq: Int,
    val extension: String,
    val size: Int,
    val sizetext: String
)
