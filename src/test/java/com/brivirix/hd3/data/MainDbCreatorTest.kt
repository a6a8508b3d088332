/*
 * Shows that a database written with a key cannot be reopened by MainDbCreator when no key is
 * given.
 */
package com.brivirix.hd3.data

import com.brivirix.hd3.domain.platform.cypher.toSecureString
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

    @Test
    fun encryptedFileCannotBeOpenedWithoutTheKey() {
        val file = folder.root.resolve("secure.db")
        MainDbCreator(file, "database-key".toSecureString()).driver.close()

        // The second open passes null as the key, which is expected to fail on the encrypted file.
        assertThrows(Exception::class.java) { MainDbCreator(file, null) }
    }
}
