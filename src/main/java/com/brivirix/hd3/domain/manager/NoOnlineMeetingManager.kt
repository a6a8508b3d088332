/*
 * OnlineMeetingManager singleton for when no meeting service is present. Creating, updating and
 * deleting meetings, appending meeting bodies and parsing bodies all return null or false, and
 * descriptions pass through unchanged. Only createOAuthFlow fails outright, so callers must not
 * reach it through this object.
 */
package com.brivirix.hd3.domain.manager

import androidx.fragment.app.Fragment
import com.brivirix.hd3.domain.debug.NPDebug
import com.brivirix.hd3.domain.model.BodyType
import com.brivirix.hd3.domain.model.OnlineMeetingArg
import com.brivirix.hd3.domain.model.OnlineMeetingResult
import com.brivirix.hd3.domain.model.OnlineMeetingType
import com.brivirix.hd3.domain.model.event.ConferenceItem
import com.brivirix.hd3.domain.oauthflow.OnlineMeetingOAuthFlowFactory

object NoOnlineMeetingManager : OnlineMeetingManager {

    override fun createOAuthFlow(
        fragment: Fragment,
        loading: () -> Unit,
        callback: (Boolean, OnlineMeetingType) -> Unit
    ): OnlineMeetingOAuthFlowFactory {
        // Throws whatever NPDebug.shouldNotBeHere() returns instead of building a flow.
        throw NPDebug.shouldNotBeHere()
    }

    override fun updateMeeting(type: OnlineMeetingType, request: OnlineMeetingArg): OnlineMeetingResult? {
        // Null here and in createMeeting means no meeting result, so callers must accept null from
        // both.
        return null
    }

    override suspend fun createMeeting(type: OnlineMeetingType, request: OnlineMeetingArg): OnlineMeetingResult? {
        return null
    }

    override fun deleteMeeting(
        type: OnlineMeetingType,
        request: OnlineMeetingArg?,
        meetingId: String,
        unlink: Boolean
    ): Boolean {
        // Nothing is deleted, so false is returned whatever the unlink flag says.
        return false
    }

    override fun appendMeetingBody(
        type: OnlineMeetingType,
        result: OnlineMeetingResult,
        description: String?,
        bodyType: BodyType
    ): String? {
        // Null means no body text, even when a description is given.
        return null
    }

    override fun parsingBody(onlineConference: String?, description: String?, bodyType: BodyType?): ConferenceItem? {
        return null
    }

    override fun descriptionWithoutMeetingInfo(description: String?): Pair<String?, Boolean> {
        // The description is returned as given with false, e.g. "Agenda" gives ("Agenda", false),
        // and null gives (null, false).
        return Pair(description, false)
    }
}
