/*
 * Checks that a location packs into one string and reads back field by field, that its display
 * name can be replaced inside the packed string, and when an unpacked location counts as valid.
 */
package com.brivirix.hd3.utils

import com.brivirix.hd3.domain.entity.schema.LocationPackedString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PackedStringTest {
    @Test
    fun locationRoundTripsThroughItsPackedString() {
        // Fields go by position: the first is the display name, the fourth the city and the tenth
        // the latitude, as the reads below show.
        val packed = LocationPackedString("Room 4", "KR", null, "Seoul", null, null, null, null, "126.97", "37.56", null, null, null).string
        val location = LocationPackedString().setPackedString(packed)
        assertEquals("Room 4", location.displayName)
        assertEquals("Seoul", location.city)
        assertEquals("37.56", location.latitude)
        assertNull(location.state)
        assertTrue(location.isValid)

        val renamed = LocationPackedString.updateDisplayName(packed, "Room 5")
        assertEquals("Room 5", LocationPackedString.getDisplayName(renamed))
        // Renaming rewrites only the name. The city stays readable through a plain PackedString
        // under the CITY key.
        assertEquals("Seoul", PackedString(renamed).get(LocationPackedString.CITY))
    }

    @Test
    fun locationWithoutADisplayNameIsValidOnlyWhenEmpty() {
        assertEquals("\u0002DN", LocationPackedString.createLocation(" "))
        assertTrue(LocationPackedString().setPackedString(LocationPackedString.createLocation(" ")).isValid)
        val noName = LocationPackedString(null, "KR", null, null, null, null, null, null, null, null, null, null, null)
        // A location with a country but no display name is not valid.
        assertFalse(LocationPackedString().setPackedString(noName.string).isValid)
    }
}
