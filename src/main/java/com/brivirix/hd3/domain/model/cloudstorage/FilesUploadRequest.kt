/*
 * Pairs a node string with the list of files to upload.
 */
package com.brivirix.hd3.domain.model.cloudstorage

data class FilesUploadRequest(
  val node: String,
  val uploadFileList: List<UploadFile>
)
