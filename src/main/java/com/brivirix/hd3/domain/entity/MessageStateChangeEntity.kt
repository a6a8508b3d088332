/*
 * Describes one change to a message's state. Read and favorite values are kept as old and new
 * pairs, and realNewFlagFavorite sits beside the new favorite. It also holds the follow-up flag
 * subject, type and times, the categories, and draft edits with their removed attachment
 * references, plus the server id, a retry count and booleans that mark which parts changed.
 */
package com.brivirix.hd3.domain.entity

interface MessageStateChangeEntity {
    val messageId: Long
    val mailboxId: Long

    val oldFlagRead: Int
    val newFlagRead: Int

    val oldFlagFavorite: Int
    val newFlagFavorite: Int
    val realNewFlagFavorite: Int

    val newFlagSubject: String?
    val oldFlagSubject: String?

    val newFlagType: String?
    val oldFlagType: String?

    val flagStartTime: Long
    val flagDueTime: Long
    val flagCompleteTime: Long
    val flagReminder: Long

    val newCategory: String?
    val oldCategory: String?

    val serverId: String?

    val isFlagSubjectChanged: Boolean
    val isFlagTypeChanged: Boolean

    val isFlagTimeChanged: Boolean
    val isDraftChanged: Boolean
    val isDraftDefaultPropertyOnlyChanged: Boolean
    val draftDeletedAttFileReferences: List<String>

    val tryCount: Int
    companion object {
        const val VALUE_UNCHANGED = -1
    }
}
