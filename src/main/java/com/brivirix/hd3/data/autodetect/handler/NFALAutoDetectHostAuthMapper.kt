/*
 * Builds an unsaved host auth from one autodetected server entry. It fills the connection, the
 * login and, for OAuth2, the auth type on a fresh entity from the repository.
 */
package com.brivirix.hd3.data.autodetect.handler

import com.brivirix.hd3.domain.entity.HostAuthEntity
import com.brivirix.hd3.domain.model.nfal.NFALAutoDetectAuthType
import com.brivirix.hd3.domain.model.nfal.NFALAutoDetectHostAuth
import com.brivirix.hd3.domain.model.nfal.NFALAutoDetectSocketType
import com.brivirix.hd3.domain.model.nfal.NFALAutoDetectUserName
import com.brivirix.hd3.domain.repository.HostAuthRepository

/**
 * A new, unsaved host auth for one detected server: [protocol] on hostName:port, ssl (flag 1) or
 * STARTTLS (flag 2), logging in with the e-mail address or, when the server asks for a user
 * name, its local part; OAuth2 servers get the bearer scheme.
 */
internal fun NFALAutoDetectHostAuth.toHostAuth(
    hostAuthRepository: HostAuthRepository,
    email: String,
    protocol: String
): HostAuthEntity {
    val hostAuth = hostAuthRepository.createEmptyHostAuth()
    // Any socket type other than SSL gets flag 2.
    val securityFlags = if (socketType == NFALAutoDetectSocketType.SSL) 1 else 2
    hostAuth.setConnection(protocol, hostName, port, securityFlags)
    // substringBefore keeps the whole address when it has no '@'.
    hostAuth.setLogin(if (userName == NFALAutoDetectUserName.UserName) email.substringBefore('@') else email)
    if (authType == NFALAutoDetectAuthType.OAuth2) {
        hostAuth.type = HostAuthEntity.OAUTH_SCHEME
    }
    return hostAuth
}
