/*
 * Wraps an optional CloudStorageFile for the picker. The base class gets the file's name and
 * datetime, or empty strings when file is null, plus false. The overridden name and datetime are
 * passed in separately, so they can differ from the file's own.
 */
package com.brivirix.hd3.domain.model.cloudstorage.directcloud

import com.brivirix.hd3.domain.model.cloudstorage.CloudFile
import com.brivirix.hd3.domain.model.cloudstorage.pickerinterface.BasePickerFile
import com.rework.foundation.platform.Parcelable

data class DirectCloudPickerFile(
    override val name : String,
    override val datetime: String,
    val folderNode: String?,
    val file: CloudStorageFile?,
    val thumbNail: String?
) : BasePickerFile(file?.name ?: "", file?.datetime ?: "", false), Parcelable {

    /**
     * Returns null when no file is wrapped, as for a folder-only entry.
     */
    override fun getCloudFile(): CloudFile? {
        return file
    }

}
