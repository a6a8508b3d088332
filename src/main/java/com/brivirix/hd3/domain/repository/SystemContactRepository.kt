/*
 * Declares read access to system contacts: listing all of them, filtering by a query string, and
 * loading one contact by id with a nullable result.
 */
package com.brivirix.hd3.domain.repository

import com.brivirix.hd3.domain.entity.ContactEntity
import com.brivirix.hd3.domain.model.contact.SystemContactListItem

interface SystemContactRepository {

    fun getContacts(): List<SystemContactListItem>

    fun findContacts(query: String): List<SystemContactListItem>

    fun getContact(contactId: Long): ContactEntity?
}
