/*
 * Bundles node, name and IFile; lang stays null unless supplied.
 */
package com.brivirix.hd3.api.dcloud.model

import com.brivirix.hd3.domain.platform.cypher.file.IFile

data class FileUploadParameters(
    val node: String,
    val name: String,
    val file: IFile,
    val lang: String? = null
)
