/*
 * Holds one page of file entries: the total count, a last-page flag and a list that may be null.
 */
package com.brivirix.hd3.domain.model.cloudstorage.directcloud

data class CloudStorageFileList(
        val total: Int,
        val lastpage: Boolean,
        val fileList: List<CloudStorageFile>?
)
