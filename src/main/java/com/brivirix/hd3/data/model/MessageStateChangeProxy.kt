/*
 * Presents one recorded change to a message's local state as a MessageStateChangeEntity, reading
 * the wrapped row on every access rather than copying its values. Each old and new pair is folded
 * into one answer: a new value equal to the old one comes back as VALUE_UNCHANGED or null. Callers
 * and hasChange can therefore test one sentinel instead of comparing pairs, while the old values
 * and realNewFlagFavorite stay raw.
 */
package com.brivirix.hd3.data.model

import app.rendavan.desktop.schema.MessageStateChange
import com.brivirix.hd3.domain.entity.MessageStateChangeEntity
import com.brivirix.hd3.domain.entity.MessageStateChangeEntity.Companion.VALUE_UNCHANGED

/**
 * One MessageStateChange row as a [MessageStateChangeEntity]. A value counts as changed when its
 * new value is set and differs from the old one; draftFlags bit 1 marks a changed draft, bit 2 a
 * change of its default properties only.
 */
class MessageStateChangeProxy(private val row: MessageStateChange) : MessageStateChangeEntity {
    override val messageId: Long get() = row.messageKey
    override val mailboxId: Long get() = row.mailboxKey
    override val oldFlagRead: Int get() = row.oldFlagRead.toInt()
    /**
     * Equal old and new read states give VALUE_UNCHANGED; for example, old 0 and new 1 give 1,
     * while old 1 and new 1 give VALUE_UNCHANGED.
     */
    override val newFlagRead: Int get() = if (row.newFlagRead == row.oldFlagRead) VALUE_UNCHANGED else row.newFlagRead.toInt()
    override val oldFlagFavorite: Int get() = row.oldFlagFavorite.toInt()
    /**
     * Unlike the read state, an unchanged favorite value is still reported when any flag time was
     * set, so an edit to the times alone carries the current favorite state with it.
     */
    override val newFlagFavorite: Int
        get() = if (row.newFlagFavorite == row.oldFlagFavorite && !isFlagTimeChanged) VALUE_UNCHANGED else row.newFlagFavorite.toInt()
    /**
     * The stored new favorite value, without the folding applied above.
     */
    override val realNewFlagFavorite: Int get() = row.newFlagFavorite.toInt()
    override val newFlagSubject: String? get() = row.newFlagSubject
    override val oldFlagSubject: String? get() = row.oldFlagSubject
    override val newFlagType: String? get() = row.newFlagType
    override val oldFlagType: String? get() = row.oldFlagType
    override val flagStartTime: Long get() = row.flagStartTime
    override val flagDueTime: Long get() = row.flagDueTime
    override val flagCompleteTime: Long get() = row.flagCompleteTime
    override val flagReminder: Long get() = row.flagReminder
    /**
     * Null when the category text is the same on both sides, including when both are null.
     */
    override val newCategory: String? get() = if (row.newCategory == row.oldCategory) null else row.newCategory
    override val oldCategory: String? get() = row.oldCategory
    override val serverId: String? get() = row.messageServerId
    override val isFlagSubjectChanged: Boolean get() = row.newFlagSubject != null && row.newFlagSubject != row.oldFlagSubject
    override val isFlagTypeChanged: Boolean get() = row.newFlagType != null && row.newFlagType != row.oldFlagType
    /**
     * True when any of the four flag times holds something other than VALUE_UNCHANGED, meaning at
     * least one time was recorded with the change; newFlagFavorite depends on it.
     */
    override val isFlagTimeChanged: Boolean
        get() = row.flagStartTime != VALUE_UNCHANGED.toLong() || row.flagDueTime != VALUE_UNCHANGED.toLong() ||
            row.flagCompleteTime != VALUE_UNCHANGED.toLong() || row.flagReminder != VALUE_UNCHANGED.toLong()
    override val isDraftChanged: Boolean get() = row.draftFlags and 1L != 0L
    override val isDraftDefaultPropertyOnlyChanged: Boolean get() = row.draftFlags and 2L != 0L
    /**
     * The row keeps the references as newline-separated text and empty pieces are dropped, so
     * "a\n\nb\n" gives [a, b] and a null column gives an empty list.
     */
    override val draftDeletedAttFileReferences: List<String>
        get() = row.fileReference?.split('\n')?.filter { it.isNotEmpty() } ?: emptyList()
    override val tryCount: Int get() = row.tryCount.toInt()

    /**
     * True when anything in the row still differs from what the server has.
     */
    val hasChange: Boolean
        get() = newFlagRead != VALUE_UNCHANGED || newFlagFavorite != VALUE_UNCHANGED || newCategory != null ||
            isFlagSubjectChanged || isFlagTypeChanged || isDraftChanged || isDraftDefaultPropertyOnlyChanged
}
