/*
 * Wraps one file entry whose fields are all plain strings and exposes it through the CloudFile
 * properties; each getter returns one constructor value unchanged.
 */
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

    /**
     * Unlike the nullable overrides below, fileId is declared non-null, and it reads the required
     * id value.
     */
    override val fileId: String get() {
        return id
    }

    override val fileName: String? get() {
        return name
    }

    override val fileExtension: String? get() {
        return extension
    }

    override val fileSizeText: String? get() {
        return sizetext
    }

    /**
     * Returns the raw size string as given, without parsing or checking it.
     */
    override val fileSize: String? get() {
        return size
    }

    override val fileDateTimeText: String? get() {
        return datetime
    }

    /**
     * No creator is stored, so this always returns null.
     */
    override val fileCreator: String? get() {
        return null
    }
}
