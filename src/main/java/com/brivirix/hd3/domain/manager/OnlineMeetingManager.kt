/*
 * Declares the meeting contract: an OAuth flow bound to a Fragment, create, update and delete
 * calls chosen by OnlineMeetingType, and helpers that put meeting details into a description body
 * or take them out. createMeeting's nullable OnlineMeetingResult is what appendMeetingBody needs,
 * but only once checked for null.
 */
package com.brivirix.hd3.domain.manager

import androidx.fragment.app.Fragment
import com.brivirix.hd3.domain.model.BodyType
import com.brivirix.hd3.domain.model.OnlineMeetingArg
import com.brivirix.hd3.domain.model.OnlineMeetingResult
import com.brivirix.hd3.domain.model.OnlineMeetingType
import com.brivirix.hd3.domain.model.event.ConferenceItem
import com.brivirix.hd3.domain.oauthflow.OnlineMeetingOAuthFlowFactory

interface OnlineMeetingManager {

    /**
     * loading takes no arguments; callback gets a success flag and the meeting type the flow was
     * for.
     */
    fun createOAuthFlow(
        fragment: Fragment,
        loading: () -> Unit,
        callback: (isOK: Boolean, onlineMeetingType: OnlineMeetingType) -> Unit
    ): OnlineMeetingOAuthFlowFactory

    /**
     * The only suspending member here, so meeting creation must run in a coroutine, unlike update
     * and delete.
     */
    suspend fun createMeeting(
        type: OnlineMeetingType,
        request: OnlineMeetingArg
    ): OnlineMeetingResult?

    fun updateMeeting(
        type: OnlineMeetingType,
        request: OnlineMeetingArg
    ): OnlineMeetingResult?

    fun deleteMeeting(
        type: OnlineMeetingType,
        request: OnlineMeetingArg?,
        meetingId: String,
        unlink: Boolean
    ): Boolean

    /**
     * result is non-null, so a null from createMeeting or updateMeeting has to be handled before
     * this call.
     */
    fun appendMeetingBody(
        type: OnlineMeetingType,
        result: OnlineMeetingResult,
        description: String?,
        bodyType: BodyType
    ): String?

    fun parsingBody(onlineConference: String?, description: String?, bodyType: BodyType?): ConferenceItem?

    fun descriptionWithoutMeetingInfo(description: String?): Pair<String?, Boolean>
}
