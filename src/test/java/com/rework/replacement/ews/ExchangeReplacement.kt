/*
 * Starts an EWS server that knows the user and a colleague, then saves an EWS account whose
 * receive host auth points at it. Tests drive the account through the app's factory and call
 * awaitSync to let a sync that was started finish. Closing stops only the server.
 */
package com.rework.replacement.ews

import com.brivirix.hd3.data.manager.JobWorkerManagerImpl
import com.brivirix.hd3.data.manager.SyncJobCreatorImpl
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.consts.AccountProtocolType
import com.brivirix.hd3.domain.platform.cypher.toSecureString
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import so.rework.app.desktop.DesktopApplication

/**
 * A test's EWS replacement: started with the user [email] and a colleague, and an EWS account of
 * the user saved whose host auth points at it (signing in with [password]).
 */
class ExchangeReplacement(val email: String = "tester@example.test", password: String = "tester") : AutoCloseable {
    val colleague = "colleague@example.test"
    val server = EwsServer(mapOf(email to "tester", colleague to "colleague")).start()
    val app = RuntimeEnvironment.getApplication() as DesktopApplication
    val factory: DomainFactory get() = app.domainFactory
    val account: AccountEntity

    init {
        // The factory is used only after the application's start job has ended.
        runBlocking { app.startJob.join() }
        account = factory.accountRepository.createEmptyAccount().apply {
            emailAddress = email
            displayName = "Tester"
            protocolType = AccountProtocolType.PROTOCOL_TYPE_EWS
            hostAuthRecv = factory.hostAuthRepository.createEmptyHostAuth().apply {
                // The server URL stands where a host name would go, with -1 as the port and 0 as
                // the flags.
                setConnection(AccountProtocolType.EWS_PROTOCOL, server.url, -1, 0)
                setLogin(email, password.toSecureString())
            }
            factory.accountRepository.save(this)
        }
    }

    /** Waits (10 s at most) for the account's background sync, which a folder sync starts, to end. */
    fun awaitSync() {
        val jobs = factory.jobWorkerManager as JobWorkerManagerImpl
        val until = System.currentTimeMillis() + 10_000
        // Polls every 20 ms while the sync job is scheduled, and returns at once if none is.
        // Reaching the limit returns quietly without failing, so the caller's own checks must show
        // whether the sync ran.
        while (jobs.isScheduled(SyncJobCreatorImpl.syncKey(account.id)) && System.currentTimeMillis() < until) Thread.sleep(20)
    }

    override fun close() = server.close()
}
