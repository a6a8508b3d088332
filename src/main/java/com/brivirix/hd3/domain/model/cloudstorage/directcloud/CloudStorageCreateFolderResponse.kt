/*
 * Holds the name, node and path that come back when a folder is created.
 */
package com.brivirix.hd3.domain.model.cloudstorage.directcloud

data class CloudStorageCreateFolderResponse(
        val name: String,
        val node: String,
        val path: String
)
