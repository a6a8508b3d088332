/*
 * Checks how sender-type search keywords are written to and read from their address form, and how
 * a stored syntax string becomes a Gmail query.
 */
package com.brivirix.hd3.domain.model.search

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchSyntaxTypeTest {
    @Test
    fun senderKeywordRoundTripsThroughItsAddressForm() {
        val keyword = SearchSyntaxKeyword("Kim, Bob", "bob@example.org")
        val saved = SearchSyntaxType.Sender.toSerialize(keyword)
        // Because the name contains a comma, it is written in quotes before the address in angle
        // brackets.
        assertEquals("\"Kim, Bob\" <bob@example.org>", saved)
        assertEquals(keyword, SearchSyntaxType.Sender.toDeserialize(saved))
        // A bare address has no name, so the address stands for both.
        assertEquals(SearchSyntaxKeyword("a@b.org", "a@b.org"), SearchSyntaxType.To.toDeserialize("a@b.org"))
    }

    @Test
    fun aReadFilterAfterASenderAddsNoOperator() {
        val syntax = SearchSyntax("bob@example.org\u0002SE\u00011\u0002RD")
        // Only the sender term shows up in the query, and the read filter adds no operator after
        // it.
        assertEquals("from:bob@example.org", syntax.createQuery(SearchSyntaxQueryType.Gmail))
    }
}
