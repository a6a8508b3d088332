/*
 * Declares storage for suggested contacts. Address sets are inserted per account or added from a
 * message with a fromCompose flag. Entries can be searched by filter text or by email and removed
 * by email.
 */
package com.brivirix.hd3.domain.repository

import com.brivirix.hd3.domain.entity.MessageEntity
import com.brivirix.hd3.domain.entity.SuggestContactEntity
import com.brivirix.hd3.domain.utils.mime.mail.Address
import java.util.HashSet

interface SuggestRepository {
    /**
     * The parameter is a mutable java.util.HashSet, so each address appears at most once per call.
     */
    fun insertSuggestContacts(accountKey: Long, suggestContacts: HashSet<Address>)

    fun addItems(
        suggestContacts: HashSet<Address>,
        msg: MessageEntity,
        fromCompose: Boolean
    )

    fun searchSuggestContacts(filter: String): List<SuggestContactEntity>

    fun removeSuggestContact(email: String)

    fun searchEmail(email: String): List<SuggestContactEntity>
}
