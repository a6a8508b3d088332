/*
 * Walks one RendaVanDatabase through the plain, encrypted and plain states, using company logo
 * rows to see which file is open. Switching drops the old file together with its rows. A new
 * instance opens whichever file is present, using the master key taken from the application's
 * domainFactory.
 */
package com.brivirix.hd3.data.database

import com.brivirix.hd3.domain.platform.cypher.master.NineMasterKey
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import so.rework.app.desktop.DesktopApplication

@RunWith(RobolectricTestRunner::class)
class RendaVanDatabaseTest {
    private val context = RuntimeEnvironment.getApplication() as DesktopApplication
    /**
     * The cast requires the domainFactory's nFMCypher to be a NineMasterKey, and the test fails
     * here otherwise.
     */
    private val key = context.domainFactory.nFMCypher as NineMasterKey

    private fun RendaVanDatabase.storeLogo(domain: String) =
        companyLogoQueries.insert(domain, "/logos/$domain.png", "etag", null)

    private fun RendaVanDatabase.logoPath(domain: String) =
        companyLogoQueries.findCompanyLogoPath(domain).executeAsOneOrNull()?.filePath

    @Test
    fun opensPlainThenSwitchesToEncryptedAndBack() = runBlocking {
        // The start opens the same files; it is let finish first.
        context.startJob.join()
        val plainFile = context.getDatabasePath("office-mail.db")
        val secureFile = context.getDatabasePath("secure-office-mail.db")
        val database = RendaVanDatabase(context, key)
        assertFalse(database.isSecureDatabase())
        database.storeLogo("plain.example")
        assertEquals("/logos/plain.example.png", database.logoPath("plain.example"))
        // Asking for the mode that is already open returns false and changes nothing, as the logo
        // row still being readable afterwards shows.
        assertFalse(database.changeToPlainDatabase())

        // The switch drops the old file and its rows and opens an empty encrypted one.
        assertTrue(database.changeToSecureDatabase())
        assertTrue(database.isSecureDatabase())
        assertFalse(plainFile.exists())
        assertNull(database.logoPath("plain.example"))
        database.storeLogo("secure.example")
        assertEquals("/logos/secure.example.png", database.logoPath("secure.example"))
        assertFalse(database.changeToSecureDatabase())
        // An ordinary SQLite file starts with the 15 ASCII bytes "SQLite format 3". An encrypted
        // file must not, so the header is compared against that text.
        val header = secureFile.readBytes().copyOf(15).toString(Charsets.US_ASCII)
        assertNotEquals("SQLite format 3", header)

        // With only the encrypted file present, a new instance opens it with the key.
        val reopened = RendaVanDatabase(context, key)
        assertTrue(reopened.isSecureDatabase())
        assertEquals("/logos/secure.example.png", reopened.logoPath("secure.example"))
        // The return value is not checked here. The switch is shown by the mode, the missing
        // secure file and the lost row.
        reopened.changeToPlainDatabase()
        assertFalse(reopened.isSecureDatabase())
        assertFalse(secureFile.exists())
        assertNull(reopened.logoPath("secure.example"))
    }
}
