/*
 * Declares vCard writing for one contact in a given version and reading text into contacts, both
 * nullable.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.entity.ContactEntity

interface VCardParserManager {

    fun writeVCard(contact: ContactEntity, version: VCardVersion): String?

    fun readVCard(data: String): List<ContactEntity>?
}
