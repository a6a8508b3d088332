package com.brivirix.hd3.data

import com.brivirix.hd3.domain.platform.cypher.toSecureString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainDbCreatorTest {
    @get:Rule
    val folder = TemporaryFolder()

    private fun MainDbCreator.storeAndRead(domain: String): String? {
        database.companyLogoQueries.insert(domain, "/logos/$domain.png", "etag", null)
        return database.companyLogoQueries.findCompanyLogoPath(domain).executeAsOne().filePath
    }

    private fun header(name: String) = folder.root.resolve(name).readBytes().copyOf(15).toString(Charsets.US_ASCII)

    @Test
    fun createsPlainAndEncryptedFilesAndReopensThem() {
        val plain = MainDbCreator(folder.root.resolve("plain.db"), null)
        assertEquals("/logos/plain.example.png", plain.storeAndRead("plain.example"))
        plain.driver.close()
        assertEquals("SQLite format 3", header("plain.db"))

        val file = folder.root.resolve("secure.db")
        val secure = MainDbCreator(file, "database-key".toSecureString())
        assertEquals("/logos/secure.example.png", secure.storeAndRead("secure.example"))
        secure.driver.close()
        assertNotEquals("SQLite format 3", header("secure.db"))

        // The existing file is opened, not created again: the row is still there.
        val reopened = MainDbCreator(file, "database-key".toSecureString())
        val row = reopened.database.companyLogoQueries.findCompanyLogoPath("secure.example").executeAsOne()
        assertEquals("/logos/secure.example.png", row.filePath)
        reopened.driver.close()

        // Without the key the encrypted file can't be read.
        assertThrows(Exception::class.java) { MainDbCreator(file, null) }
    }
}
