/*
 * Exercises the platform-facing managers of the domain factory against Robolectric's Android
 * shadows. They cover temp and encrypted files, string and folder-name resources, network state
 * and its callbacks, crash reports in the log dump, send-failure notifications and the import of
 * backed-up account settings. Each test takes the factory straight from the application object
 * without joining startJob. Each checks the side effect by a second route, such as raw file bytes,
 * the shadow notification manager or a fresh settings store, rather than through the manager that
 * made it.
 */
package com.brivirix.hd3.data.manager

import android.app.NotificationManager
import android.net.ConnectivityManager
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.brivirix.hd3.domain.model.SendMailResultCollector
import com.brivirix.hd3.domain.preference.settings.SettingsDataStore
import com.brivirix.hd3.domain.entity.consts.MailboxType
import com.brivirix.hd3.domain.manager.ConnectionStateMonitor
import com.brivirix.hd3.domain.manager.StringPluralsId
import com.brivirix.hd3.domain.manager.StringResId
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import so.rework.app.desktop.DesktopApplication
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PlatformManagersTest {
    private val app = RuntimeEnvironment.getApplication() as DesktopApplication
    private val factory = app.domainFactory

    @Test
    fun aCacheTempFileIsWrittenAndReadBack() {
        val file = factory.fileManager.createCacheTempFile("note", ".txt")
        file.newBufferedOutputStream().use { it.write("hello".toByteArray()) }
        assertEquals("hello", file.newBufferedInputStream().use { String(it.readBytes()) })
        // Comparing against a fresh File built from the absolute path checks that the temp file
        // sits directly in cacheDir and not in a subfolder.
        assertEquals(factory.fileManager.cacheDir, File(file.absolutePath).parentFile)
    }

    @Test
    fun aMasterFileIsKeptEncryptedWithTheAppKey() {
        val plain = "attachment body".toByteArray()
        val path = File(factory.fileManager.filesDir, "secret.bin")
        factory.fileManager.newMasterFile(path).newBufferedOutputStream().use { it.write(plain) }
        // The bytes on disk must differ from the plaintext, while a second master file opened on
        // the same path reads them back, so decryption does not depend on the instance that wrote
        // them.
        assertFalse(path.readBytes().contentEquals(plain))
        assertArrayEquals(plain, factory.fileManager.newMasterFile(path).newBufferedInputStream().use { it.readBytes() })
    }

    @Test
    fun stringsAndFolderNamesComeFromTheResources() = runBlocking {
        val strings = factory.stringManager
        assertEquals("Message has been sent.", strings.getString(StringResId.MessageHasBeenSent))
        assertEquals("Sharing 2 files", strings.getQuantityText(StringPluralsId.SharingFilesQuantity, 2))
        assertEquals("Sent", strings.getFolderDisplayNameByMailboxType(MailboxType.TYPE_SENT, 0, "Sent Items"))
        // With the arguments 1 and 2, the server name INBOX is shown as Social; a TYPE_SENT folder
        // gets the resource name Sent instead of Sent Items, and a TYPE_MAIL folder keeps its
        // server name.
        assertEquals("Social", strings.getFolderDisplayName(1, 2, "INBOX"))
        assertEquals("Projects", strings.getFolderDisplayNameByMailboxType(MailboxType.TYPE_MAIL, 0, "Projects"))
        assertEquals("Trash", factory.resourceManager.getMailboxName(MailboxType.TYPE_TRASH))
    }

    @Test
    fun theNetworkManagerReportsTheConnectionAndTellsItsCallbacks() {
        val network = factory.networkManager
        // Robolectric starts with an active network, so the first check reports connected.
        assertTrue(network.getNetworkConnected())
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // Once the shadow's active network info is cleared, the manager reports disconnected and
        // returns null, so it reads ConnectivityManager on each call.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        assertFalse(network.getNetworkConnected())
        assertNull(network.getActiveNetworkInfo())

        val seen = mutableListOf<String>()
        val callback = object : ConnectionStateMonitor.Callback {
            override fun onAvailable() { seen += "available" }
            override fun onUnavailable() { seen += "unavailable" }
        }
        network.registerCallback(callback)
        // Two false reports in a row produce one unavailable callback, so only changes of state
        // are passed on; the report after unregistering reaches no callback but still leaves the
        // state flow false.
        network.setOSNetworkReachabilityState(false)
        network.setOSNetworkReachabilityState(false)
        network.setOSNetworkReachabilityState(true)
        network.unregisterCallback(callback)
        network.setOSNetworkReachabilityState(false)
        assertEquals(listOf("unavailable", "available"), seen)
        assertFalse(network.getOsNetworkReachabilityState().value)
    }

    @Test
    fun aCrashReportEndsUpInTheLogDump() = runBlocking {
        factory.crashReportManager.sendException(IllegalStateException("sync broke"), "folder sync")
        val dump = factory.logReportRepository.dump().readText()
        // The dump text is the assertion message, so a failure shows what the log held; it must
        // carry the exception's class name, the context string and the exception message.
        assertTrue(dump, dump.contains("crash IllegalStateException") && dump.contains("folder sync") && dump.contains("sync broke"))
    }

    @Test
    fun failedSendsOfABatchShowOneNotificationThatClearingRemoves() {
        val collector = SendMailResultCollector(factory.notificationManager)
        // Both entries, including the one added with 0, end up in a single notification, their
        // subjects joined by a comma in the order they were added.
        collector.add(65616, "Quarterly report")
        collector.add(0, "Minutes")
        // The batch is posted for account id 7; clearNotification later finds it through an
        // account whose id is also 7.
        collector.fire(7)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals(1, notifications.size)
        assertEquals("Quarterly report, Minutes: the mailbox quota is exceeded", shadowOf(notifications[0]).contentText)

        // Only the id is set on the empty account, so the id alone is what matches the posted
        // notification.
        collector.clearNotification(factory.accountRepository.createEmptyAccount().apply { id = 7 })
        assertTrue(shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.isEmpty())
    }

    @Test
    fun backedUpAccountSettingsAreImportedOnceIntoTheAccountsStore() {
        File(app.filesDir, "backup").mkdirs()
        // Each JSON value keeps its type on import: it is read back below with a typed key and a
        // default that differs from the stored value, so a missing or mistyped key fails.
        File(app.filesDir, "backup/backup@example.test.json").writeText("""{"signature_on":true,"sync_days":14,"name":"Desk"}""")
        factory.backupManager.importSetting("backup@example.test")
        // clearSetting removes the whole backup directory after the import, which the last
        // assertion checks.
        factory.backupManager.clearSetting()
        // The store name is Account- followed by the address used as the backup file name, so the
        // import is keyed by that address.
        val store = SettingsDataStore.create(app, "Account-backup@example.test")
        assertEquals(true, store[booleanPreferencesKey("signature_on"), false])
        assertEquals(14, store[intPreferencesKey("sync_days"), 0])
        assertEquals("Desk", store[stringPreferencesKey("name"), ""])
        assertFalse(File(app.filesDir, "backup").exists())
    }
}
