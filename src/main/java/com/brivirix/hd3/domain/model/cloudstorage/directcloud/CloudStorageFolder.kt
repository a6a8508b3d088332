/*
 * Describes one folder in the cloud listing and lets callers use it as a CloudFile, where
 * folderNode returns node and fileId returns dir_seq.
 */
package com.brivirix.hd3.domain.model.cloudstorage.directcloud

import com.brivirix.hd3.domain.model.cloudstorage.CloudFile
import com.rework.foundation.platform.Parcelable

data class CloudStorageFolder(
    val datetime: String,
    val name: String,
    val dir_seq: String,
    val parent_node: String?,
    val node: String,
    val type: String
) : Parcelable, CloudFile {
    /**
     * Values expected in type; the constructor does not check them.
     */
    companion object {
        const val TYPE_MY_BOX = "my"
        const val TYPE_SHARED = "shared"
    }

    override val folderNode: String?
        get() = node

    override val fileId: String
        get() = dir_seq
}
