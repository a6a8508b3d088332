/*
 * Checks how ContactField entries turn into type names, display addresses and JSON, and how a list
 * of email fields is matched against a query.
 */
package com.brivirix.hd3.domain.model.contact

import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContactFieldTest {
    @Test
    fun emailAddressTypeFullFormAndMatch() {
        val work = ContactField.EmailAddress(-1, DataContactField.EmailType.Email2, null, "bob@example.org", "Bob")
        val custom = ContactField.EmailAddress(label = DataContactField.EmailType.Custom, labelName = "Club", emailAddress = "b@club.org")
        // Email2 maps to the type name work, while a Custom label uses its labelName.
        assertEquals("work", work.toType())
        assertEquals("Club", custom.toType())
        // With a name, the full form is the name followed by the address in angle brackets;
        // without one, it is the bare address.
        assertEquals("Bob <bob@example.org>", work.fullEmailAddress)
        assertEquals("b@club.org", custom.fullEmailAddress)
        // match ignores case. Here it must hit through the named entry, since the custom entry has
        // no name and its address lacks the query.
        assertTrue(listOf(custom, work).match("BOB"))
        assertFalse(listOf(custom).match("bob"))
    }

    @Test
    fun listJsonKeepsLabelsAsTheOrdinalOfReadsBack() {
        val phone = ContactField.PhoneNumber(-1, DataContactField.PhoneType.Work, null, "+1 555")
        val item = JSONArray(ContactField.PhoneNumber.toJson(listOf(phone))).getJSONObject(0)
        assertEquals(DataContactField.PhoneType.Work, DataContactField.PhoneType.of(item.getString("label")))
        assertEquals("+1 555", item.getString("phoneNumber"))
        // A null labelName is left out of the JSON.
        assertFalse(item.has("labelName"))
    }
}
