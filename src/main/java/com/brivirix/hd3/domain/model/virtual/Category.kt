/*
 * Holds one category or label as an immutable value and maps its system-label sync id onto a
 * numeric mailbox folder type.
 */
package com.brivirix.hd3.domain.model.virtual

import com.brivirix.hd3.domain.model.SystemLabel

data class Category(
    val name: String? = null,
    val color: Int = 0,
    val textColor: Int = 0,
    val id: Long = 0,
    val deleted: Boolean = false,
    val checked: Boolean = false,
    val selected: Boolean = false,
    val accountKey: Long = 0L,
    val order: Int = 0,
    val accountUri: String? = null,
    val syncId: String? = null,
    val mailboxKey: Long = 0,
) {

    /**
     * A category counts as a label only when it is tied to a mailbox; the default key of 0 means
     * it is not.
     */
    val isLabel get() = mailboxKey > 0

    // Maps a system label to its mailbox folder type, or -1 if none matches
    fun toFolderType(): Int = when (syncId) {
        SystemLabel.Inbox.value -> 1
        SystemLabel.Sent.value -> 4
        SystemLabel.Junk.value -> 6
        SystemLabel.Trash.value -> 5
        SystemLabel.Draft.value -> 2
        SystemLabel.Important.value -> 28
        SystemLabel.Archive.value -> 16
        else -> -1
    }
}
