/*
 * Writes go in per account as a set, so a call passes each distinct address string once. Reads can
 * cover one account or all of them.
 */
package com.brivirix.hd3.domain.repository

import com.brivirix.hd3.domain.entity.RecentOutgoingContactsEntity

interface RecentOutgoingContactsRepository {
    /**
     * Records the addresses (RFC 822 form) that the account has just sent to.
     */
    fun addContacts(accountId: Long, contacts: Set<String>)

    /**
     * The recent contacts of one account, or of all accounts when accountId is null, newest first.
     */
    fun getContacts(accountId: Long?): List<RecentOutgoingContactsEntity>
}
