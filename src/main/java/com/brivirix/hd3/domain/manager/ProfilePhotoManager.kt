/*
 * Declares suspending photo lookups that return bytes, or null when nothing is found, plus a
 * company-logo check and a member lookup that yields EmailAddressWithPhoto.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.model.EmailAddressWithPhoto

interface ProfilePhotoManager {

    /**
     * useCache defaults to true here and in loadAvatar, so callers that omit it pass true.
     */
    suspend fun loadProfilePhoto(emailAddress: String?, displayName: String?, useCache: Boolean = true): ByteArray?

    suspend fun loadProfileByService(photoKey: String?, url: String): ByteArray?

    suspend fun checkProfilePhotoIsCompanyLogo(emailAddress: String?, displayName: String?): Boolean

    suspend fun findMember(emailAddress: String): EmailAddressWithPhoto?

    suspend fun loadAvatar(emailAddress: String, displayName: String?, useCache: Boolean = true): ByteArray?

}
