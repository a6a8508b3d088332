/*
 * Pairs an IFile with a display name and an Int size that defaults to zero.
 */
package com.brivirix.hd3.domain.model.drive

import com.brivirix.hd3.domain.platform.cypher.file.IFile

data class DriveUploadFile(
    val displayName: String,
    val file: IFile,
    val size: Int = 0,
)
