/*
 * Pairs a file name with the IFile whose contents get uploaded.
 */
package com.brivirix.hd3.domain.model.cloudstorage

import com.brivirix.hd3.domain.platform.cypher.file.IFile

data class UploadFile(
  val fileName: String,
  val file: IFile
)
