/*
 * Models one file entry and exposes it through the CloudFile interface, with each override reading
 * one constructor field directly. file_seq serves as the identifier, and every value, including
 * size, stays a String.
 */
package com.brivirix.hd3.domain.model.cloudstorage.directcloud

import com.brivirix.hd3.domain.model.cloudstorage.CloudFile
import com.rework.foundation.platform.Parcelable

data class CloudStorageFile(
        val datetime: String,
        val name: String,
        val file_seq: String,
        val creator: String,
        val extension: String,
        val size: String,
        val sizetext: String): Parcelable, CloudFile {
    /**
     * Each override is declared nullable, but each one here returns a non-null constructor field.
     */
    override val fileId: String
        get() = file_seq

    override val fileName: String?
        get() = name

    override val fileExtension: String?
        get() = extension

    override val fileSizeText: String?
        get() = sizetext

    override val fileSize: String?
        get() = size

    override val fileDateTimeText: String?
        get() = datetime

    override val fileCreator: String?
        get() = creator

}
