/*
 * Contract for a memory cache of global address list lookups keyed by GlobalAddressItemKey. A
 * lookup returns a list or null, and putItem reports its outcome as a Boolean.
 */
package com.brivirix.hd3.domain.repository

import com.brivirix.hd3.domain.model.EmailAddressWithPhoto
import com.brivirix.hd3.domain.model.GlobalAddressItemKey

interface MemoryGlobalAddressListRepository {
    fun findItem(searchKey: GlobalAddressItemKey): List<EmailAddressWithPhoto>?

    fun putItem(searchKey: GlobalAddressItemKey, item: EmailAddressWithPhoto): Boolean

    fun clear()
}
