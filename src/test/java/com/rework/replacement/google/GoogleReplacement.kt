/*
 * Starts a Google server for one address and signs in to get an access and a refresh token. It
 * then saves a Gmail account that carries those tokens. Tests use the account and the factory, and
 * closing the replacement stops the server.
 */
package com.rework.replacement.google

import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.HostAuthEntity
import com.brivirix.hd3.domain.entity.consts.AccountProtocolType
import com.brivirix.hd3.domain.platform.cypher.toSecureString
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import so.rework.app.desktop.DesktopApplication

/**
 * A test's Google replacement: started, and a Gmail account ([email]) saved that is signed in to
 * it (its tokens in the receive host auth), whose host auth address points at it and that keeps
 * the protocol version the engine's validation answers.
 */
class GoogleReplacement(val email: String = "user@gmail.example") : AutoCloseable {
    val server = GoogleServer(email).start()
    val app = RuntimeEnvironment.getApplication() as DesktopApplication
    val factory: DomainFactory get() = app.domainFactory
    val account: AccountEntity

    init {
        runBlocking { app.startJob.join() }
        // signIn returns the access token first and the refresh token second.
        val (access, refresh) = server.signIn()
        account = factory.accountRepository.createEmptyAccount().apply {
            emailAddress = email
            displayName = "Gmail User"
            protocolType = AccountProtocolType.PROTOCOL_TYPE_GMAIL
            hostAuthRecv = factory.hostAuthRepository.createEmptyHostAuth().apply {
                setConnection(AccountProtocolType.GMAIL_PROTOCOL, server.rootUrl, -1, 1)
                setLogin(email)
                // setAuthExtra takes the refresh token before the access token, the reverse of
                // signIn's order.
                setAuthExtra(HostAuthEntity.OAUTH_SCHEME, refresh.toSecureString(), access.toSecureString())
            }
            // As the setup does, the account keeps the protocol version its engine's check answers.
            protocolVersion = factory.getOrCreateEngine(AccountProtocolType.GMAIL_PROTOCOL)
                .validate(AccountProtocolType.GMAIL_PROTOCOL, hostAuthRecv!!, 0)!!.protocolVersion
            factory.accountRepository.save(this)
        }
    }

    override fun close() = server.close()
}
