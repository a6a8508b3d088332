/*
 * Wraps a list of remote chat files and answers questions about it: whether it is empty, whether
 * any file has a link, and whether more than one file is viewable. It also builds a string key for
 * the whole set.
 */
package com.brivirix.hd3.domain.model.chat

import com.rework.foundation.platform.IgnoredOnParcel
import com.rework.foundation.platform.Parcelable

data class ChatFileList(val files: List<ChatRemoteFile>) : Parcelable {

    fun hasChatFile(): Boolean {
        return files.isNotEmpty()
    }

    fun isEmpty(): Boolean {
        return files.isEmpty()
    }

    @IgnoredOnParcel
    val resultKey: String
        get() {
            // An empty list gets the fixed key "empty" rather than the empty string that the join
            // would produce.
            if (files.isEmpty()) {
                return "empty"
            }

            return getFileKey(files)
        }

    fun hasChatFileLinks(): Boolean {
        return files.isNotEmpty() && files.any { it.fileLink != null }
    }

    val file: ChatRemoteFile
        get() {
            // Throws IndexOutOfBoundsException on an empty list, so check hasChatFile first.
            return files[0]
        }

    fun multiFiles(): Boolean {
        val viewFiles = files.filter { it.isViewAbleType }
        return viewFiles.size > 1
    }

    companion object {
        val empty = ChatFileList(emptyList())

        /**
         * The files' keys joined with ",", in list order: equal for the same files.
         */
        fun getFileKey(files: List<ChatRemoteFile>): String = files.joinToString(",") { it.key }
    }

}
