/*
 * Runs against the DesktopApplication that Robolectric starts and inspects its list of start
 * messages and its DomainFactoryImpl. The tests check the order of the start steps and that a
 * stored account gets a sync engine. They also check that the storage-encryption policy moves the
 * app onto the encrypted database file, and that a failed transaction is rolled back. Each test
 * first joins startJob so that the start has finished before anything is read.
 */
package com.brivirix.hd3.data

import androidx.datastore.preferences.core.booleanPreferencesKey
import com.brivirix.hd3.domain.preference.settings.SettingsDataStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import so.rework.app.desktop.DesktopApplication

@RunWith(RobolectricTestRunner::class)
class StartAppTest {
    private val app = RuntimeEnvironment.getApplication() as DesktopApplication
    /**
     * This is a getter rather than a stored value, so it reads domainFactory again each time it is
     * used.
     */
    private val factory get() = app.domainFactory as DomainFactoryImpl

    @Test
    fun startOpensTheDatabaseAndReportsEachStep() {
        runBlocking { app.startJob.join() }
        // Only the steps after "domain factory" are kept. Each is cut at its first colon and
        // before " failed", so a step that failed still counts under its own name.
        val steps = app.started.dropWhile { it != "domain factory" }.drop(1).map { it.substringBefore(':').substringBefore(" failed") }
        assertEquals(listOf("master key", "database", "preferences", "app config", "analytics", "sync engines"), steps)
        assertTrue(app.started.contains("database: plain (office-mail.db)"))
        assertFalse(factory.databaseManager.isEncryption())
    }

    @Test
    fun startStartsTheSyncEngineOfEachStoredAccount() = runBlocking {
        app.startJob.join()
        val accounts = factory.accountRepository
        accounts.save(accounts.createEmptyAccount().apply { emailAddress = "start@example.test"; displayName = "Start" })
        // The start is run again after the account is saved, and the last "sync engines" entry is
        // the one from this second run.
        factory.onStartApp()
        assertEquals("sync engines: 1 account(s)", app.started.last { it.startsWith("sync engines") })
    }

    @Test
    fun storageEncryptionPolicyMovesTheStartToTheEncryptedDatabase() = runBlocking {
        app.startJob.join()
        // Turning on this policy key is what makes the next onStartApp switch to the encrypted
        // file.
        SettingsDataStore.create(app, "Policy").put(booleanPreferencesKey("pref_password_encryption_storage"), true)
        try {
            factory.onStartApp()
            assertTrue(factory.databaseManager.isEncryption())
            assertTrue(app.getDatabasePath("secure-office-mail.db").exists())
            assertFalse(app.getDatabasePath("office-mail.db").exists())
            assertEquals("database: encrypted (secure-office-mail.db)", app.started.last { it.startsWith("database") })
        } finally {
            // The policy is switched off and the plain database restored even when an assertion
            // fails, so the tests that follow start on the plain file again.
            SettingsDataStore.create(app, "Policy").put(booleanPreferencesKey("pref_password_encryption_storage"), false)
            factory.databaseManager.changeToPlainDatabase()
        }
    }

    @Test
    fun aTransactionThatFailsLeavesNothingBehind() {
        runBlocking { app.startJob.join() }
        val logos = factory.database.companyLogoQueries
        // executeTranslation returns true when its block finishes, and the insert stays.
        assertTrue(factory.executeTranslation { logos.insert("kept.example", "/kept.png", "etag", null) })
        // When the block throws, executeTranslationSync returns false instead of passing the
        // exception on, and the insert made before the throw is rolled back.
        assertFalse(factory.executeTranslationSync {
            logos.insert("dropped.example", "/dropped.png", "etag", null)
            throw IllegalStateException("fails halfway")
        })
        assertEquals("/kept.png", logos.findCompanyLogoPath("kept.example").executeAsOneOrNull()?.filePath)
        assertEquals(null, logos.findCompanyLogoPath("dropped.example").executeAsOneOrNull())
    }
}
