/*
 * Extends Entity with a provider id, SecureString access and refresh tokens, and a numeric
 * expiration.
 */
package com.brivirix.hd3.domain.entity

import com.brivirix.hd3.domain.platform.cypher.SecureString

interface CredentialEntity: Entity {

    var providerId: String?
    var accessToken: SecureString?
    var refreshToken: SecureString?
    var expiration: Long
}
