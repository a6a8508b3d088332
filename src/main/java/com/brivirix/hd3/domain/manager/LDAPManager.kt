/*
 * Fetches an LDAP URL's result as nullable raw bytes, with or without an explicit server config.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.entity.LDAPServerConfigEntity

interface LDAPManager {

    fun downloadUrl(ldapURL: String, attributesStr: Array<String?>?): ByteArray?

    fun downloadUrl(ldapURL: String, config: LDAPServerConfigEntity, attributesStr: Array<String?>?): ByteArray?

}
