package com.brivirix.hd3.domain.model.chat

import android.net.Uri
import com.rework.foundation.platform.Parcelable
import com.rework.foundation.platform.Parcelize

@Parcelize
data class ChatPhoto(val file: Uri, val contentType: String, val fileName: String) : Parcelable {
    // Anything other than the empty photo counts as a change.
    val isChanged get() = this != empty

    // Neither empty nor none means there is a chat photo.
    fun hasChatPhoto() = this != empty && this != none

    companion object {
        val empty = ChatPhoto(Uri.EMPTY, "", "")

        /**
         * Differs from empty only in its strings, so it counts as changed while hasChatPhoto stays
         * false.
         */
        val none = ChatPhoto(Uri.EMPTY, "null", "null")
    }
}
