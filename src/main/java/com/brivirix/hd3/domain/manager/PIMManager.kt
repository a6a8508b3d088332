/*
 * Declares PIM data upkeep per account: deleting data, creating system calendar and contacts
 * operations and a Nine calendar operation, and three outcomes for a PIMItemMoveEntity move, plus
 * a fetch into a destination mailbox.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.entity.PIMItemMoveEntity

interface PIMManager {

    /**
     * Takes plain account fields rather than an AccountEntity, so it can be called when only those
     * values are at hand.
     */
    fun deleteAccountPIMData(
        accountId: Long,
        emailAddress: String,
        accountType: String,
        shareFlags: Int
    )

    fun createSystemCalendarOperations(account: AccountEntity): PIMOperations

    fun createSystemContactsOperation(account: AccountEntity): PIMOperations

    fun createNineCalendarOperation(account: AccountEntity): PIMOperations

    /**
     * This, deleteInvalidSrcId and successMoveItem are alternative endings for one
     * PIMItemMoveEntity; only this one takes the source mailbox.
     */
    fun remediationMoveItem(
        accountName: String,
        accountType: String,
        pimMove: PIMItemMoveEntity,
        srcMailbox: MailboxEntity
    )

    fun deleteInvalidSrcId(
        accountName: String,
        accountType: String,
        pimMove: PIMItemMoveEntity
    )

    /**
     * dstMsgId is the destination message id; it is the one value this ending adds.
     */
    fun successMoveItem(
        accountName: String,
        accountType: String,
        pimMove: PIMItemMoveEntity,
        dstMsgId: String
    )

    /**
     * Keyed by account and destination mailbox ids instead of entities.
     */
    fun fetchItemIfNeed(
        item: PIMItemMoveEntity,
        accountId: Long,
        dstMailboxId: Long
    )
}
