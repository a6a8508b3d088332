/*
 * Checks the app update checker against a local vendor server that publishes mandatory and
 * optional versions. A version the user chose to skip is not offered by the automatic check, but a
 * manual check still offers it. A manual check with nothing newer reports that the app is up to
 * date.
 */
package com.brivirix.hd3.data.manager.vendor

import com.brivirix.hd3.domain.model.AppUpdateVersion
import com.rework.replacement.VendorServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import so.rework.app.desktop.BuildConfig
import so.rework.app.desktop.DesktopApplication

@RunWith(RobolectricTestRunner::class)
class AppUpdateCheckerTest {
    private val factory = (RuntimeEnvironment.getApplication() as DesktopApplication).domainFactory
    /**
     * Each test instance starts its own server. The init block points the update URL preference at
     * it before any check runs, and close stops it after the test.
     */
    private val server = VendorServer().start()

    init {
        factory.preferenceRepository.defaultNfalUrl = server.url
    }

    @After
    fun close() = server.close()

    @Test
    fun aSkippedVersionIsOfferedOnlyWhenTheUserAsks() = runBlocking {
        val checker = factory.appUpdateChecker
        server.update.publish(mandatory = "0.9", optional = "1.2.0")
        // The optional version is reported as the remote version here.
        assertEquals("1.2.0", checker.getRemoteAppVersion())
        factory.preferenceRepository.skipUpdateAppVersion = "1.2.0"
        // The skip preference makes the automatic check return false and leaves the update UI
        // empty.
        assertFalse(checker.updateCheck())
        assertNull(checker.showUpdateUi.value)

        checker.checkUpdateDialog(manual = true)
        // The manual check ignores the skip and offers the update, with the current version, the
        // remote version and the last check time.
        assertEquals(AppUpdateVersion(BuildConfig.VERSION_NAME, "1.2.0", factory.preferenceRepository.lastAppCheckUpdateTime), checker.showUpdateUi.value)
        assertNull(checker.showUpdateVersionUi.value)
    }

    @Test
    fun aManualCheckWithNothingNewerSaysTheAppIsUpToDate() = runBlocking {
        // The published version equals the build's own version, so no update is offered and the
        // up-to-date state is shown instead.
        server.update.publish(mandatory = null, optional = BuildConfig.VERSION_NAME)
        factory.appUpdateChecker.checkUpdateDialog(manual = true)
        assertNull(factory.appUpdateChecker.showUpdateUi.value)
        assertTrue(factory.appUpdateChecker.showUpdateVersionUi.value!!.isRecentUpdate())
    }
}
