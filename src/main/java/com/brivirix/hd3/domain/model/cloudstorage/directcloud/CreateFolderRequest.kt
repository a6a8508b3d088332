/*
 * Pairs the node and the name used in a folder creation request.
 */
package com.brivirix.hd3.domain.model.cloudstorage.directcloud

data class CreateFolderRequest(
    val node: String,
    val name: String
)
