/*
 * Reads one Credential row into a CredentialEntity. The access and refresh tokens are wrapped as
 * SecureString, so the entity holds them in that form rather than as String fields. There is no
 * toRow, so this class only carries data out of the table.
 */
package com.brivirix.hd3.data.model

import app.rendavan.desktop.schema.Credential
import com.brivirix.hd3.domain.entity.CredentialEntity
import com.brivirix.hd3.domain.entity.Entity
import com.brivirix.hd3.domain.platform.cypher.SecureString
import com.brivirix.hd3.domain.platform.cypher.toSecureString

/**
 * Mutable holder of one Credential row implementing [CredentialEntity].
 */
class CredentialProxy : CredentialEntity {
    override var id: Long = Entity.NO_ID
    override var providerId: String? = null
    override var accessToken: SecureString? = null
    override var refreshToken: SecureString? = null
    override var expiration: Long = 0

    companion object {
        @JvmStatic
        fun from(row: Credential): CredentialProxy = CredentialProxy().also {
            it.id = row._id
            it.providerId = row.providerId
            // The safe call keeps a missing token null instead of wrapping anything.
            it.accessToken = row.accessToken?.toSecureString()
            it.refreshToken = row.refreshToken?.toSecureString()
            it.expiration = row.expiration
        }
    }
}
