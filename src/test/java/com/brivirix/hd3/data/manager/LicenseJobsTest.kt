/*
 * Checks licensing and billing when nothing has been paid for. setUp waits for startup, starts a
 * VendorServer, points the licence URL at it, sets the owner address and clears any kept licence.
 * Each test therefore starts from an empty cache against a server that, as the tests expect,
 * refuses the licence. The billing test builds BillingStandIn directly and records listener
 * callbacks in Listener.
 */
package com.brivirix.hd3.data.manager

import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.exception.PaymentErrorType
import com.brivirix.hd3.domain.exception.PaymentException
import com.brivirix.hd3.domain.manager.BillingManager
import com.brivirix.hd3.domain.manager.BillingResultListener
import com.brivirix.hd3.domain.model.payment.GooglePurchasesData
import com.brivirix.hd3.domain.model.payment.PaymentStatus
import com.rework.replacement.BillingStandIn
import com.rework.replacement.VendorServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import so.rework.app.desktop.DesktopApplication

@RunWith(RobolectricTestRunner::class)
class LicenseJobsTest {
    private val app = RuntimeEnvironment.getApplication() as DesktopApplication
    private val factory get() = app.domainFactory
    private lateinit var server: VendorServer

    @Before
    fun setUp() {
        runBlocking { app.startJob.join() }
        server = VendorServer().start()
        // Set before any licence call, so every check in these tests is made against this server's
        // URL.
        factory.preferenceRepository.defaultNfalUrl = server.url
        factory.complianceRepository.masterEmail = "owner@example.test"
        // Clears any licence kept by an earlier test, so checkLicenseWithCache cannot answer from
        // it.
        factory.licenseManager.clearLicense()
    }

    @After
    fun tearDown() = server.close()

    @Test
    fun theLicenceServiceRefusesAndTheAppActsUnlicensed() {
        val license = factory.licenseManager.checkLicenseWithCache()
        assertFalse(license.isLicensed)
        assertEquals(PaymentStatus.Expired, license.status)
        assertFalse(runBlocking { factory.licenseManager.isLicensed() })
        assertFalse(factory.licenseManager.canRegisterAccountSilentMode())
        // checkPayment must throw with error type Inactive; reaching fail means it returned
        // normally.
        try {
            factory.licenseManager.checkPayment()
            fail("the licence service refused")
        } catch (e: PaymentException) {
            assertEquals(PaymentErrorType.Inactive, e.errorType)
        }
    }

    @Test
    fun noOwnerAndNoAnswerAreUnlicensedToo() {
        // With no owner address the check is unlicensed even though the server is up.
        factory.complianceRepository.clearMasterEmail()
        assertFalse(factory.licenseManager.checkLicenseWithCache().isLicensed)
        factory.complianceRepository.masterEmail = "owner@example.test"
        // With the server closed no answer comes back, and the result is still unlicensed rather
        // than an exception.
        server.close()
        assertFalse(factory.licenseManager.checkLicenseWithCache().isLicensed)
        // A fresh server is started so that tearDown has an open one to close.
        server = VendorServer().start()
    }

    @Test
    fun billingReportsUnpaid() = runBlocking {
        val listener = Listener()
        // createBillingManager needs a FragmentActivity, which can't be made here (androidx.activity is not on the
        // class path), so the stand-in it hands out is made as it makes it.
        val billing: BillingManager = BillingStandIn(factory, listener)
        // checkPurchases is expected to return null when nothing was bought.
        assertNull(billing.checkPurchases())
        billing.buyNow()
        assertTrue(listener.buyFailed)
        // Acknowledging an order yields a result whose responseCode the test expects to be 8.
        assertEquals(8, billing.acknowledgePurchase(GooglePurchasesData(orderId = "order-1"))?.responseCode)
    }

    /**
     * Ignores every callback except onBuyNowFailed, which it records for the buyNow check.
     */
    private class Listener : BillingResultListener {
        var buyFailed = false
        override fun showLoading() {}
        override fun onSuccess(ownerEmail: String, purchase: GooglePurchasesData) {}
        override fun onFail() {}
        override fun alreadySubscribe() {}
        override fun getCurrentAccount(): AccountEntity? = null
        override fun onBuyNowFailed() {
            buyFailed = true
        }
        override fun onAcknowledgePurchaseFailed(responseCode: Int) {}
    }
}
