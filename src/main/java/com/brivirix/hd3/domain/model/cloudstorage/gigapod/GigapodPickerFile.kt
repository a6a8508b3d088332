/*
 * Wraps an optional PickerFile together with a folder node and exposes it as a CloudFile.
 */
package com.brivirix.hd3.domain.model.cloudstorage.gigapod

import com.brivirix.hd3.domain.model.cloudstorage.CloudFile
import com.brivirix.hd3.domain.model.cloudstorage.pickerinterface.BasePickerFile
import com.rework.foundation.platform.Parcelable

data class GigapodPickerFile(
        override val name: String,
        override val datetime: String,
        val folderNode: String?,
        val file: PickerFile?
): BasePickerFile(file?.name ?: "", file?.datetime ?: "", false), Parcelable {

    /**
     * Returns null when file is null.
     */
    override fun getCloudFile(): CloudFile? {
        return file as CloudFile?
    }
}
