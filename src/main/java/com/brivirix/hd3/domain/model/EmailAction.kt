/*
 * Describes one change to apply to an email: a nullable field left null leaves that attribute
 * untouched, while the non-null Booleans default to false, meaning no archive, junk or category
 * action.
 */
package com.brivirix.hd3.domain.model

data class EmailAction(
    val read: Int? = null,
    val flagFavorite: Int? = null,
    val flagStartDate: Long? = null,
    val flagDueDate: Long? = null,
    val flagCompleteDate: Long? = null,
    val flagReminder: Long? = null,
    val categories: String? = null,
    val flagSubject: String? = null,
    val flagType: String? = null,
    val mailboxKey: Long? = null,
    val sourceMailboxKey: Long? = null,
    val flags2: Int? = null,
    val flags: Int? = null,
    val seen: Int? = null,
    val lastReplyTime: Long? = null,
    val inboxCategoryOption: Int? = null,
    val archiveAction: Boolean = false,
    val junkAction: Boolean = false,
    val notJunkAction: Boolean = false,
    val important: Boolean? = null,
    val userChangeCategory: Boolean = false
) {

    /**
     * True whenever any favorite value is given, zero included.
     */
    fun isFlaggedChange(): Boolean {
        return flagFavorite != null
    }

    /**
     * Any set target mailbox key, zero included, counts as a move.
     */
    fun isMoveAction(): Boolean {
        return mailboxKey != null
    }
}
