/*
 * Models a chat attachment stored remotely, parcelable for passing between Android components and
 * exposing key as distinctKey for de-duplication. Two derived flags classify it from fileType, a
 * MIME string, and from whether fileLink is set.
 */
package com.brivirix.hd3.domain.model.chat

import android.net.Uri
import com.rework.foundation.model.browse.Distinctable
import com.rework.foundation.platform.IgnoredOnParcel
import com.rework.foundation.platform.Parcelable
import com.rework.foundation.platform.Parcelize

@Parcelize
data class ChatRemoteFile(
    val key: String,

    val fileName: String,

    val fileSize: Int,

    val contentUri: Uri?,

    val previewContentUri: Uri?,

    // file mimeType
    val fileType: String,

    val dimension: String?,

    val verify: String?,

    val sender: String? = null,

    val chatRoomId: Long? = null,

    val updateTime: Long? = null,

    val parent: ChatFileParent? = null,

    val replaceFileKey: String? = null,

    val fileLink: String? = null,

    val storageProvider: String? = null
) : Parcelable, Distinctable<String> {

    @IgnoredOnParcel
    override val distinctKey: String = key

    val isViewAbleType: Boolean
        get() {
            return when {
                // A linked non-SVG image is not viewable here, but image/gif still passes on the
                // next branch even with fileLink set.
                fileLink.isNullOrEmpty() && fileType.startsWith("image") && fileType != "image/svg+xml" -> true
                fileType == "image/gif" -> true
                fileType.startsWith("video") -> true
                else -> false
            }
        }

    val isFileLink: Boolean
        get() = fileLink.isNullOrEmpty().not()
}
