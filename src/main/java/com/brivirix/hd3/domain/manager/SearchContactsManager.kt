/*
 * Declares the contact-lookup contract: suspending searches return nullable EmailAddressWithPhoto
 * results, favorites lookup runs without suspending, and a flag reports local-search support.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.model.EmailAddressWithPhoto

interface SearchContactsManager {
    /**
     * Callers may omit accountId, which then defaults to -1L, and withGal, which defaults to
     * false.
     */
    suspend fun searchContact(
        filter: String,
        accountId: Long = -1L,
        withGal: Boolean = false
    ): List<EmailAddressWithPhoto>?

    val supportLocalSearch : Boolean

    suspend fun internalContactChecker(accountEmail: String, targetEmail: String): Boolean?
    suspend fun internalSearchContact(
        accountEmail: String,
        targetEmail: String
    ): EmailAddressWithPhoto?

    fun searchFavoritesContacts(accountId: Long): List<EmailAddressWithPhoto>
    suspend fun searchGal(filter: String, accountId: Long): List<EmailAddressWithPhoto>?
}
