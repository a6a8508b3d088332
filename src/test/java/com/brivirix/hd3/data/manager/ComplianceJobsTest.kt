/*
 * Exercises the compliance side of the app. A VendorServer holds per-user compliance settings, and
 * setUp saves an account whose receive host points at it. The tests read the resulting
 * restrictions back through complianceManager and securityPolicyManager. Settings arrive by three
 * routes: the server download, managed app restrictions delivered through RestrictionsManager, and
 * a personal app configuration bundle. Each test checks that the account's sync switches or
 * passcode policy follow them.
 */
package com.brivirix.hd3.data.manager

import android.content.Context
import android.content.RestrictionsManager
import android.os.Bundle
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.platform.cypher.SecureString
import com.rework.replacement.VendorServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import so.rework.app.desktop.DesktopApplication

@RunWith(RobolectricTestRunner::class)
class ComplianceJobsTest {
    private val app = RuntimeEnvironment.getApplication() as DesktopApplication
    private val factory get() = app.domainFactory
    private val email = "restricted@example.test"
    private lateinit var server: VendorServer
    private lateinit var account: AccountEntity

    @Before
    fun setUp() {
        runBlocking { app.startJob.join() }
        server = VendorServer().start()
        val accounts = factory.accountRepository
        account = accounts.createEmptyAccount().apply { emailAddress = email }
        accounts.getOrCreateHostAuthRecv(account).apply {
            // The port is cut out of the server URL: a URL ending in :8123/ gives 8123/ after the
            // last colon, then 8123 once the slash is trimmed.
            setConnection("eas", "127.0.0.1", server.url.substringAfterLast(':').trim('/').toInt(), 0)
            // The compliance entries are stored against this password; the refusal test stores a
            // different one.
            setLogin(email, SecureString("secret".toCharArray()))
        }
        accounts.save(account)
    }

    @After
    fun tearDown() = server.close()

    @Test
    fun aComplianceFileFromTheServerSetsTheAccountsRestrictions() {
        // Only calendar sync is turned off, so email must still be allowed; the other keys feed
        // the passcode length and attachment size checks below.
        server.compliance.put(email, "secret", mapOf("AllowCalendarSync" to false, "AppPasswordEnable" to 1, "AppPasswordMinLength" to 6, "UserDownloadableAttachmentsMaxSize" to 2048))

        val result = factory.complianceManager.downloadCompliance(email, null)

        assertTrue(result.isSuccess)
        val allowed = factory.complianceManager.getAllowSyncOption(account)
        assertFalse(allowed.calendar)
        assertTrue(allowed.email)
        assertEquals(6, factory.complianceManager.getCompliance(email)!!.getPasswordMinLength())
        assertEquals(2048, factory.complianceManager.getUserDownloadableAttachmentsMaxSize(email))
    }

    @Test
    fun aWrongSignInGetsNoComplianceFile() {
        server.compliance.put(email, "other", mapOf("AllowCalendarSync" to false))
        val result = factory.complianceManager.downloadCompliance(email, null)
        // The stored password does not match the account's, so the result carries the HTTP 401
        // status as its error and holds no compliance.
        assertEquals(401, result.error)
        assertNull(result.compliance)
    }

    @Test
    fun aChangedAppConfigurationIsApplied() {
        // Both app-configuration tests make the account the master account before configuring.
        factory.complianceRepository.masterEmail = email
        val restrictions = shadowOf(app.getSystemService(Context.RESTRICTIONS_SERVICE) as RestrictionsManager)
        // Each call replaces the whole bundle, so the host, server and user keys are repeated
        // every time and only AllowContactsSync differs.
        fun configure(allowContacts: Boolean) {
            restrictions.setApplicationRestrictions(Bundle().apply {
                putString("AppServiceHost", "mail.example.test")
                putString("AppEnterpriseServerAddr", "https://enterprise.example.test")
                putString("UserEmail", email)
                putString("UserName", email)
                putBoolean("AllowContactsSync", allowContacts)
            })
            factory.appRestrictionManager.onRestrictionChanged()
        }

        configure(allowContacts = false)
        assertFalse(factory.complianceManager.getAllowSyncOption(account).contacts)
        // getSupportRestriction is expected true once a configuration has been applied.
        assertTrue(factory.complianceManager.getSupportRestriction())

        // A second configuration must override the first and turn contacts sync back on.
        configure(allowContacts = true)
        assertTrue(factory.complianceManager.getAllowSyncOption(account).contacts)
    }

    @Test
    fun aPolicyRequiringAPasscodeIsStoredAndReportedActive() {
        factory.appConfigManager.updatePersonalAppConfig(Bundle().apply {
            putInt("AppPasswordEnable", 1)
            putInt("AppPasswordMinLength", 4)
        })
        // setAccountPasscodePolicy returns true and writes a policy row for the account, which is
        // read back below.
        assertTrue(factory.securityPolicyManager.setAccountPasscodePolicy(account, factory.appConfigManager.getAppConfig()))

        val stored = runBlocking { factory.policyRepository.findPolicyByAccountId(account.id) }!!
        assertTrue(stored.hasPasscode())
        assertEquals(4, stored.passwordMinLength)
        // The stored policy reports inactive until a password is set and passwordUse is switched
        // on, after which it reports active.
        assertFalse(factory.securityPolicyManager.isActive(stored))
        factory.policyRepository.passwordManager.setPassword("1234")
        factory.policyRepository.policyPreference.passwordUse = true
        assertTrue(factory.securityPolicyManager.isActive(stored))
    }

    @Test
    fun theMasterAccountTakesAnAppConfigurationThatNamesNoAddress() {
        factory.complianceRepository.masterEmail = email
        // This bundle has no UserEmail or UserName, and the test expects it to apply to the master
        // account anyway.
        factory.appConfigManager.updatePersonalAppConfig(Bundle().apply {
            putString("AppServiceHost", "mail.example.test")
            putString("AppEnterpriseServerAddr", "https://enterprise.example.test")
            putBoolean("AllowContactsSync", false)
        })

        assertFalse(factory.complianceManager.getAllowSyncOption(account).contacts)
        assertTrue(factory.complianceManager.getAllowSyncOption(account).email)
    }
}
