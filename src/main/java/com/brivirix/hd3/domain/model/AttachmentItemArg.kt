/*
 * Bundles an attachment with save and share flags plus optional account, chat room, conversation
 * and file context, all Parcelable.
 */
package com.brivirix.hd3.domain.model

import android.net.Uri
import com.brivirix.hd3.domain.model.chat.ChatFileParent
import com.rework.foundation.platform.Parcelable

data class AttachmentItemArg(
    val attachment: AttachmentContract,
    val allowSaved: Boolean,
    val allowShared: Boolean,

    val accountUri: Uri? = null,
    val accountKey: Long = -1L,
    val chatRoomId: Long = -1L,
    val conversationId: String? = null,
    val showFileKey: String? = null,
    val showAttachmentId: Long = -1L,
    val roomTitle: String? = null,
    val fileParent: ChatFileParent? = null,

    val remoteFileDataList: List<AttachmentUiData>? = null,
): Parcelable
