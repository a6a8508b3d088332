/*
 * Declares LDAP directory access: looking up recipients by email, reading server configurations by
 * account or by flags, and downloading raw results from an LDAP URL.
 */
package com.brivirix.hd3.domain.repository

import com.brivirix.hd3.domain.entity.EasRecipientEntity
import com.brivirix.hd3.domain.entity.LDAPContactEntity
import com.brivirix.hd3.domain.entity.LDAPServerConfigEntity
import com.brivirix.hd3.domain.exception.InvalidUriException

import java.io.IOException
import java.util.HashMap

interface LDAPRepository {

    /**
     * emailAddresses may be null, and savedRecipientMap is passed as a mutable HashMap next to the
     * address list.
     */
    fun getRecipientInfoByEmailSearch(
        accountId: Long,
        emailAddresses: List<String>?,
        savedRecipientMap: HashMap<String, EasRecipientEntity>
    ): List<EasRecipientEntity>

    fun createEmptyLDAPContact(): LDAPContactEntity

    fun getLDAPSettings(): List<LDAPServerConfigEntity>

    fun getLDAPSettings(accountId: Long): List<LDAPServerConfigEntity>

    fun getLDAPSettingsByFlags(flags: Int): List<LDAPServerConfigEntity>

    /**
     * Both downloadUrl overloads declare IOException and InvalidUriException for Java callers and
     * may return null; the second also takes an explicit server configuration.
     */
    @Throws(IOException::class, InvalidUriException::class)
    fun downloadUrl(ldapURL: String, attributesStr: Array<String>?): ByteArray?

    @Throws(IOException::class, InvalidUriException::class)
    fun downloadUrl(ldapURL: String, config: LDAPServerConfigEntity, attributesStr: Array<String>?): ByteArray?
}
