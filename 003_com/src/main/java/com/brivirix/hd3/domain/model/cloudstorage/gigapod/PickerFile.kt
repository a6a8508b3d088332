package com.brivirix.hd3.domain.model.cloudstorage.gigapod

import com.brivirix.hd3.domain.model.cloudstorage.CloudFile
import com.rework.foundation.platform.Parcelable

/**
 * Size and datetime are kept as the text received.
 */
data class PickerFile(
    val id: String,
    val name: String,
    val size: String,
    val sizetext: String,
    val datetime: String,
    val extension: String,
) : Parcelable, CloudFile {

    override fun getFileId(): String {
        return id
    }

    override fun getFileName(): String? {
        return name
    }

    override fun getFileExtension(): String? {
        return extension
    }

    override fun getFileSizeText(): String? {
        return sizetext
    }

    override fun getFileSize(): String? {
        return size
    }

    override fun getFileDateTimeText(): String? {
        return datetime
    }

    /**
     * No creator is stored, so this always returns null.
     */
    override fun getFileCreator(): String? {
        return null
    }
}
