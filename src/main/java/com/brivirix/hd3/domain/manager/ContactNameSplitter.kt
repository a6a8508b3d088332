/*
 * Fills in display name and sort key on contact entities or virtual contacts, and reads an
 * entity's display name.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.entity.ContactEntity
import com.brivirix.hd3.domain.model.virtual.Contact

interface ContactNameSplitter {
    fun setDisplayNameAndSortKey(entity: ContactEntity)

    fun setDisplayNameAndSortKey(contact: Contact)

    fun getDisplayName(entity: ContactEntity): String?
}
