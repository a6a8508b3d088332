/*
 * Starts a vendor server for a test and saves an account registered through it. Closing stops only
 * the server; the saved account stays.
 */
package com.rework.replacement

import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import so.rework.app.desktop.DesktopApplication

/**
 * A test's vendor replacement: started, the app's endpoint setting pointed at it, and a workspace
 * account ([email]) registered with the platform and saved, as the program's setup does.
 */
class VendorReplacement(val email: String = "owner@workspace.example") : AutoCloseable {
    val server = VendorServer().start()
    val app = RuntimeEnvironment.getApplication() as DesktopApplication
    val factory: DomainFactory get() = app.domainFactory
    val account: AccountEntity

    init {
        runBlocking { app.startJob.join() }
        // The endpoint must point at the server before the nFAL manager registers the account.
        factory.preferenceRepository.defaultNfalUrl = server.url
        val accounts = factory.accountRepository
        account = accounts.createEmptyAccount().apply {
            emailAddress = email
            displayName = "Owner"
        }
        // The receive host auth is fetched or made before registration, so the returned token has
        // a place to go. The account is saved once, with both the token and the value set.
        val hostAuth = accounts.getOrCreateHostAuthRecv(account)
        val registered = factory.nFALManager.registerNFAL(account)
        hostAuth.nfalToken = registered.toToken()
        account.nfalValue = registered.value
        accounts.save(account)
    }

    override fun close() = server.close()
}
