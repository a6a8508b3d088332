/*
 * Bundles a DriveUploadFile with the node string it is sent with.
 */
package com.brivirix.hd3.domain.model.cloudstorage.directcloud

import com.brivirix.hd3.domain.model.drive.DriveUploadFile

data class DriveUploadFileRequest(
    val node: String,
    val uploadFile: DriveUploadFile
)
