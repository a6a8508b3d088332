/*
 * Describes a file in cloud storage; implementers must supply fileId, and every other property
 * defaults to null unless overridden.
 */
package com.brivirix.hd3.domain.model.cloudstorage

interface CloudFile {
    val fileId: String
    val folderNode: String?
        get() = null
    val fileName: String?
        get() = null
    val fileExtension: String?
        get() = null
    val fileSizeText: String?
        get() = null
    val fileSize: String?
        get() = null
    val fileDateTimeText: String?
        get() = null
    val fileCreator: String?
        get() = null
}
