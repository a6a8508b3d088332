/*
 * Declares building IMAP ID values as bytes from user, host and capabilities, and finding an OAuth
 * provider by id.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.model.OAuthProvider

interface VendorPolicyManager {

    fun generateImapIdValues(userName: String, host: String?, capabilities: String?): ByteArray?

    fun findOAuthProvider(providerId: String): OAuthProvider?
}
