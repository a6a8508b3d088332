/*
 * Describes one file entry read from JSON, with Moshi binding each property to its @Json key, and
 * presents it through CloudFile by forwarding each override to one of those properties.
 */
package com.brivirix.hd3.domain.model.cloudstorage.gigapod

import com.brivirix.hd3.domain.model.cloudstorage.CloudFile
import com.rework.foundation.platform.Parcelable
import com.squareup.moshi.Json

data class GigapodCloudFile(
    @Json(name = "id")
    val id: String,
    @Json(name = "name")
    val name: String,
    @Json(name = "size")
    val size: String,
    @Json(name = "sizetext")
    val sizetext: String,
    @Json(name = "apipath")
    val apipath: String?,
    @Json(name = "datetime")
    val datetime: String,
    @Json(name = "extention")
    val extension: String,
    @Json(name = "thumbnail")
    val thumbnail: Boolean,
    @Json(name = "linkcount")
    val linkcount: Int,
    @Json(name = "link")
    val link: Boolean,
    @Json(name = "ishistory")
    val isHistory: Boolean?
) : Parcelable, CloudFile {
    override val fileId: String
        get() = id

    override val fileName: String?
        get() = name

    override val fileExtension: String?
        get() = extension

    override val fileSizeText: String?
        get() = sizetext

    /**
     * The size is passed on as the raw string with no parsing, so callers that need a number must
     * convert it themselves.
     */
    override val fileSize: String?
        get() = size

    override val fileDateTimeText: String?
        get() = datetime

    /**
     * No property here supplies a creator, so this is always null.
     */
    override val fileCreator: String?
        get() = null
}
