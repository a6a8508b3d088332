/*
 * Holds a cloud folder's node, type and permission flags; CloudFile reads it through fileId and
 * folderNode, which both return node.
 */
package com.brivirix.hd3.domain.model.cloudstorage.gigapod

import com.brivirix.hd3.domain.model.cloudstorage.CloudFile
import com.rework.foundation.platform.Parcelable

data class PickerFolder(
    val name: String,
    val node: String,
    val nodeh: String?,
    val type: String,

    val create: Boolean = true,
    val upload: Boolean = true,
    val download: Boolean = true,
    val link: Boolean = true
) : Parcelable, CloudFile {
    override val fileId: String get() {
        return node
    }

    override val folderNode: String? get() {
        return node
    }
}
