/*
 * Maps two contact-suggestion tables, SuggestContact and RecentOutgoingContacts, to their domain
 * entities. Each from copies a row once into a mutable data class, so later changes to the proxy
 * do not reach the row.
 */
package com.brivirix.hd3.data.model

import app.rendavan.desktop.schema.RecentOutgoingContacts
import app.rendavan.desktop.schema.SuggestContact
import com.brivirix.hd3.domain.entity.RecentOutgoingContactsEntity
import com.brivirix.hd3.domain.entity.SuggestContactEntity

/**
 * One SuggestContact row as a [SuggestContactEntity].
 */
data class SuggestContactProxy(
    override var accountKey: Long,
    override var personal: String?,
    override var emailAddress: String?,
    override var vip: Boolean,
    override var rank: Int,
    override var replyFlag: Int,
) : SuggestContactEntity {
    companion object {
        /**
         * vip reads as true for any nonzero value, and rank and replyFlag narrow from Long to Int.
         */
        fun from(row: SuggestContact) =
            SuggestContactProxy(row.accountKey, row.personal, row.emailAddress, row.vip != 0L, row.rank.toInt(), row.replyFlag.toInt())
    }
}

/**
 * One RecentOutgoingContacts row as a [RecentOutgoingContactsEntity].
 */
data class RecentOutgoingContactProxy(
    override var rawId: Long,
    override var accountId: Long,
    override var displayName: String?,
    override var emailAddress: String?,
    override var timestamp: Long,
) : RecentOutgoingContactsEntity {
    companion object {
        /**
         * The row's _id becomes rawId.
         */
        fun from(row: RecentOutgoingContacts) =
            RecentOutgoingContactProxy(row._id, row.accountId, row.displayName, row.emailAddress, row.timestamp)
    }
}
