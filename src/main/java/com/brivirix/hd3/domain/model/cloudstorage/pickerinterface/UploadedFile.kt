/*
 * Name and size of an uploaded file, both kept as strings.
 */
package com.brivirix.hd3.domain.model.cloudstorage.pickerinterface

data class UploadedFile(
    val fileName: String,
    val fileSize: String
)
