/*
 * Two SQL-backed address stores: suggestions searched as a recipient is typed, and each account's
 * recent outgoing contacts. addItems only gathers parsed addresses into the caller's set and
 * writes nothing; insertSuggestContacts stores such a set in one transaction. Recent contacts are
 * upserted with the current time and read back up to a fixed limit.
 */
package com.brivirix.hd3.data.repository

import com.brivirix.hd3.data.database.RendaVanDatabase
import com.brivirix.hd3.data.model.RecentOutgoingContactProxy
import com.brivirix.hd3.data.model.SuggestContactProxy
import com.brivirix.hd3.domain.entity.MessageEntity
import com.brivirix.hd3.domain.entity.RecentOutgoingContactsEntity
import com.brivirix.hd3.domain.entity.SuggestContactEntity
import com.brivirix.hd3.domain.repository.RecentOutgoingContactsRepository
import com.brivirix.hd3.domain.repository.SuggestRepository
import com.brivirix.hd3.domain.utils.mime.mail.Address
import java.util.HashSet

/**
 * The addresses offered while a recipient is typed: each address mail was sent to (or came
 * from), ranked by how often.
 */
class SuggestRepositoryImpl(private val database: RendaVanDatabase) : SuggestRepository {
    private val queries get() = database.suggestContactQueries

    override fun insertSuggestContacts(accountKey: Long, suggestContacts: HashSet<Address>) = queries.transaction {
        // Addresses with a null or empty address part are skipped. Each upsert passes 0 as its
        // last argument.
        suggestContacts.filter { !it.address.isNullOrEmpty() }.forEach {
            queries.upsert(accountKey, it.personal, it.address, 0)
        }
    }

    /** A message being sent adds its recipients, one received its sender. */
    override fun addItems(suggestContacts: HashSet<Address>, msg: MessageEntity, fromCompose: Boolean) {
        // Each field may hold several addresses; all of them are parsed into the set.
        val fields = if (fromCompose) listOf(msg.to, msg.cc, msg.bcc) else listOf(msg.from)
        fields.forEach { suggestContacts.addAll(Address.parse(it)) }
    }

    /** Nothing for an empty filter. */
    override fun searchSuggestContacts(filter: String): List<SuggestContactEntity> =
        if (filter.isBlank()) emptyList() else queries.search(filter.trim(), LIMIT).executeAsList().map(SuggestContactProxy::from)

    override fun removeSuggestContact(email: String) {
        queries.deleteByEmail(email)
    }

    override fun searchEmail(email: String): List<SuggestContactEntity> =
        queries.selectByEmail(email).executeAsList().map(SuggestContactProxy::from)

    private companion object {
        // Search returns at most 50 suggestions.
        const val LIMIT = 50L
    }
}

/**
 * The addresses each account has sent to, newest first: the favourites offered before anything
 * is typed.
 */
class RecentOutgoingContactsRepositoryImpl(private val database: RendaVanDatabase) : RecentOutgoingContactsRepository {
    private val queries get() = database.recentOutgoingContactsQueries

    override fun addContacts(accountId: Long, contacts: Set<String>) = queries.transaction {
        // The whole batch shares one timestamp. Each string may hold several addresses, and each
        // of them is upserted.
        val now = System.currentTimeMillis()
        contacts.flatMap { Address.parse(it).toList() }.forEach { queries.upsert(accountId, it.personal, it.address, now) }
    }

    /**
     * The account id goes to the query as given, null included.
     */
    override fun getContacts(accountId: Long?): List<RecentOutgoingContactsEntity> =
        queries.selectRecent(accountId, LIMIT).executeAsList().map(RecentOutgoingContactProxy::from)

    private companion object {
        // At most 20 recent contacts are returned.
        const val LIMIT = 20L
    }
}
