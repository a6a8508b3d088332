/*
 * Checks that SecureString takes over a char array, joins with plain text and wipes itself without
 * leaving the secret readable elsewhere.
 */
package com.brivirix.hd3.domain.platform.cypher

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SecureStringTest {
    @Test
    fun secureStringsJoinWithoutKeepingCopies() {
        val source = "secret".toCharArray()
        val secure = source.toSecureString()
        // Converting clears the source array, so all six chars are zero.
        assertArrayEquals(CharArray(6), source)
        val joined = secure + "-token"
        assertEquals("secret-token", joined.toInsecureString())
        assertEquals("secret", secure.toInsecureString())
        // A SecureString's toString must not reveal its content.
        assertFalse(joined.toString().contains("secret"))
        joined.clear()
        // clear zeroes all twelve chars of the joined value, which then equals a SecureString of
        // twelve zero chars.
        assertEquals(SecureString(CharArray(12)), joined)
    }
}
