/*
 * Runs against the app's real domain factory under Robolectric to check two online-meeting paths.
 * One is the repository that keeps a meeting made on an event screen and moves it to the saved
 * event. The other is the manager that writes joining details into an event body and reads them
 * back out. Both tests share the argument set and meeting result built as fields.
 */
package com.brivirix.hd3.data.manager

import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.model.BodyType
import com.brivirix.hd3.domain.model.OnlineMeetingArg
import com.brivirix.hd3.domain.model.OnlineMeetingResult
import com.brivirix.hd3.domain.model.OnlineMeetingType
import com.brivirix.hd3.domain.model.event.ConferenceItem
import com.brivirix.hd3.domain.model.event.EntryPointType
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import so.rework.app.desktop.DesktopApplication

@RunWith(RobolectricTestRunner::class)
class OnlineMeetingJobsTest {
    /**
     * The app's startJob is joined while the test object is built, so every test starts only after
     * the app's startup work has finished; the factory is read through a getter each time it is
     * used.
     */
    private val app = (RuntimeEnvironment.getApplication() as DesktopApplication).also { runBlocking { it.startJob.join() } }
    private val factory: DomainFactory get() = app.domainFactory
    /**
     * The first string and the 7 here come back as the restore keys in the first test, and "Weekly
     * sync" is the subject it checks after confirming.
     */
    private val args = OnlineMeetingArg("screen-1", 7, "", false, true, 1_000L, 2_000L, "Weekly sync", false, false, null)
    private val meeting = OnlineMeetingResult(42, "123 456", "https://meet.example/join?id=42&lang=en", "https://meet.example/host/42", "pw", null)

    @Test
    fun aMeetingMadeOnTheEventScreenIsKeptForTheEventOnceItIsSaved() {
        val repository = factory.onlineMeetingRepository
        repository.saveOnlineMeeting("screen-1", OnlineMeetingType.Teams, args, meeting)
        // Saved under the screen key alone, the meeting can be restored but is still marked dirty.
        assertTrue(repository.restoreOnlineMeeting(OnlineMeetingType.Teams, 7, "screen-1")!!.dirty)

        // Confirming with event id 99 moves the entry: it is then found under "99" as a clean copy
        // and no longer under the screen key.
        repository.confirmOnlineMeeting("screen-1", OnlineMeetingType.Teams, 99, args, null)

        val kept = repository.restoreOnlineMeeting(OnlineMeetingType.Teams, 7, "99")!!
        assertEquals(meeting, kept.meetingInfo)
        assertEquals("Weekly sync", kept.meetingArg!!.subject)
        assertFalse(kept.dirty)
        assertNull(repository.restoreOnlineMeeting(OnlineMeetingType.Teams, 7, "screen-1"))
        // Removal goes by event id and meeting, so after it the "99" key restores null.
        repository.confirmRemoveOnlineMeeting(99, OnlineMeetingType.Teams, meeting)
        assertNull(repository.restoreOnlineMeeting(OnlineMeetingType.Teams, 7, "99"))
    }

    @Test
    fun theJoiningDetailsOfAnHtmlDescriptionAreReadBackAndTakenOut() {
        val manager = factory.onlineMeetingManager
        // The !! makes a null body from appending to the plain paragraph fail the test at this
        // point.
        val body = manager.appendMeetingBody(OnlineMeetingType.Zoom, meeting, "<p>Agenda</p>", BodyType.Html)!!

        val entry = ConferenceItem.findEntryPoint(EntryPointType.Video, manager.parsingBody(null, body, BodyType.Html)!!.conferenceEntryPoint)!!

        assertEquals(OnlineMeetingType.Zoom, entry.meetingType)
        assertEquals(meeting.joinUrl, entry.uri)
        assertEquals("123 456", entry.meetingCode)
        assertEquals("pw", entry.password)
        // Stripping the joining details gives back exactly the original paragraph, paired with
        // true.
        assertEquals(Pair("<p>Agenda</p>", true), manager.descriptionWithoutMeetingInfo(body))
        // Appending again to a body that already holds the details returns it unchanged, so here
        // the details are not doubled.
        assertEquals(body, manager.appendMeetingBody(OnlineMeetingType.Zoom, meeting, body, BodyType.Html))
    }
}
