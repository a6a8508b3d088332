/*
 * Checks three pure rules of the foundation layer. The first strips reply and forward prefixes
 * from a subject. The second chooses a DAV folder's sync algorithm from its capabilities, its type
 * and a range. The third derives an email's status from its stored AI extraction JSON, taking
 * ignored task ids and the current time into account.
 */
package com.rework.foundation

import com.rework.foundation.extension.DavSyncAlgorithm
import com.rework.foundation.extension.syncAlgorithm
import com.rework.foundation.logic.OxPattern
import com.rework.foundation.model.ai.AiEmailStatus
import com.rework.foundation.model.ai.AiEmailStatusSelector
import com.rework.foundation.model.ai.AiExtraction
import com.rework.foundation.model.ai.IgnoreTaskId
import com.rework.foundation.model.calcarddav.DavFolderCapability
import com.rework.foundation.model.calcarddav.DavFolderSyncState
import com.rework.foundation.model.calcarddav.DavFolderType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FoundationLogicTest {
    @Test
    fun subjectLosesEveryReplyAndForwardPrefix() {
        // Prefixes are removed one after another until the text is no longer a prefix. This
        // includes a numbered RE[2]: and one with a space before its colon; the colon in "Budget:
        // Q3" stays.
        assertEquals("Budget: Q3", OxPattern.removeConsecutivePrefixes("RE[2]: Fwd: re : Budget: Q3"))
        // Only the leading prefix with a colon goes. The same word without a colon is subject
        // text.
        assertEquals("답장 없음", OxPattern.removeConsecutivePrefixes("답장: 답장 없음"))
        assertNull(OxPattern.removeConsecutivePrefixes(null))
    }

    @Test
    fun syncAlgorithmFollowsCapabilitiesAndRange() {
        val both = DavFolderSyncState(listOf(DavFolderCapability.SyncCollection, DavFolderCapability.CTag), "token", "ctag")
        val none = DavFolderSyncState(emptyList(), null, null)
        // With the sync collection capability, contacts and plain calendars use it whatever the
        // range.
        assertEquals(DavSyncAlgorithm.SyncCollection, both.syncAlgorithm(DavFolderType.Contacts, 30))
        assertEquals(DavSyncAlgorithm.SyncCollection, both.syncAlgorithm(DavFolderType.Calendar, 0))
        // A user calendar with a range of 30 uses CTag plus time range, even though sync
        // collection is offered.
        assertEquals(DavSyncAlgorithm.CTagTimeRange, both.syncAlgorithm(DavFolderType.UserCalendar, 30))
        assertEquals(DavSyncAlgorithm.TimeRange, none.syncAlgorithm(DavFolderType.Calendar, 30))
        // A range of 0 leads to a full sync for a web calendar even with both capabilities, and
        // for any folder that has neither.
        assertEquals(DavSyncAlgorithm.Full, both.syncAlgorithm(DavFolderType.WebCalendar, 0))
        assertEquals(DavSyncAlgorithm.Full, none.syncAlgorithm(DavFolderType.Contacts, 0))
    }

    @Test
    fun extractionStatusComesFromTheStoredJson() {
        val json = """{"messageId":"m1","extractions":[
            {"id":1,"type":"Task","status":"Overdue"},
            {"id":2,"type":"Task","status":"Completed"},
            {"id":3,"type":"Event","endTime":1000},
            {"id":4,"type":"Info","extra":"ignored key"}]}"""
        // The unknown extra key in the fourth entry does not stop the parse.
        val extraction = AiExtraction.create(json)
        val ignoreFirst = IgnoreTaskId.decode("""[{"persistentId":1}]""")

        // With no ignored task, the Overdue task decides the status over the Completed one.
        assertEquals(AiEmailStatus.Overdue, AiExtraction.toStatus(extraction, emptyList(), AiEmailStatusSelector.Task))
        // Ignoring persistent id 1 leaves the Completed task to decide.
        assertEquals(AiEmailStatus.Completed, AiExtraction.toStatus(extraction, ignoreFirst, AiEmailStatusSelector.Task))
        // The event's endTime of 1000 gives Calendar at now 999 and PastCalendar at now 1001.
        assertEquals(AiEmailStatus.Calendar, AiExtraction.toStatus(extraction, emptyList(), AiEmailStatusSelector.Calendar, now = 999))
        assertEquals(AiEmailStatus.PastCalendar, AiExtraction.toStatus(extraction, emptyList(), AiEmailStatusSelector.Calendar, now = 1001))
        // Text that is not JSON yields an extraction whose status is null.
        assertNull(AiExtraction.toStatus(AiExtraction.create("not json"), emptyList(), AiEmailStatusSelector.Task))
    }
}
