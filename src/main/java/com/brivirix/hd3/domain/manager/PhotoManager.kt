/*
 * Declares the contract for photo bytes keyed by email address: read one photo, fetch photos for a
 * mailbox, replace a photo from string or byte data, and clear one cached entry or the whole
 * cache.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.entity.MailboxEntity

interface PhotoManager {
    fun getPhoto(emailAddress: String): ByteArray?

    fun downloadPhotos(mailbox: MailboxEntity)

    fun updateAccountPhoto(emailAddress: String, photoData: String?): String?

    fun updateAccountPhoto(emailAddress: String, photoData: ByteArray?): String?

    fun clearCachePhoto(emailAddress: String)

    fun clearCache()
}
