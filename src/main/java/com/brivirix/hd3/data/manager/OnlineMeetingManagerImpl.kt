/*
 * Only a Teams request with an argument reaches Graph. Any other type, or a Teams request whose
 * account isn't found, goes unchanged to NoOnlineMeetingManager. Graph results are saved in the
 * repository under the request id, and deletion removes that saved record. appendMeetingBody
 * writes the joining details as a block between BEGIN and END, descriptionWithoutMeetingInfo
 * strips it, and parsingBody reads it back when no stored entry points exist.
 */
package com.brivirix.hd3.data.manager

import android.text.Html
import android.text.TextUtils
import androidx.fragment.app.Fragment
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.manager.NoOnlineMeetingManager
import com.brivirix.hd3.domain.manager.OnlineMeetingManager
import com.brivirix.hd3.domain.model.BodyType
import com.brivirix.hd3.domain.model.OnlineMeetingArg
import com.brivirix.hd3.domain.model.OnlineMeetingResult
import com.brivirix.hd3.domain.model.OnlineMeetingType
import com.brivirix.hd3.domain.model.event.ConferenceEntryPoint
import com.brivirix.hd3.domain.model.event.ConferenceFlags
import com.brivirix.hd3.domain.model.event.ConferenceItem
import com.brivirix.hd3.domain.model.event.EntryPointType
import com.brivirix.hd3.domain.oauthflow.OnlineMeetingOAuthFlowFactory

/**
 * Online meetings for events. A Teams meeting is made through Microsoft Graph with the event's
 * account and kept in the OnlineMeetingRepository under the screen that asked for it
 * (OnlineMeetingArg.id). Google Calendar makes a Meet conference with the event itself, and the
 * services that sign in on their own (Zoom, GoTo Meeting, Webex) have no client here: for those
 * NoOnlineMeetingManager answers. A meeting's joining details stand in the event's description
 * between two marker lines.
 */
class OnlineMeetingManagerImpl(private val factory: DomainFactory) : OnlineMeetingManager {
    /**
     * A getter, so the factory is asked on every use.
     */
    private val repository get() = factory.onlineMeetingRepository

    /** The account that makes a meeting of [type] through Graph, or null when no service here makes it. */
    private fun graphAccount(type: OnlineMeetingType, request: OnlineMeetingArg?): AccountEntity? =
        if (type == OnlineMeetingType.Teams && request != null) factory.accountRepository.getAccount(request.accountId) else null

    override fun createOAuthFlow(
        fragment: Fragment,
        loading: () -> Unit,
        callback: (isOK: Boolean, onlineMeetingType: OnlineMeetingType) -> Unit
    ): OnlineMeetingOAuthFlowFactory = OnlineMeetingOAuthFlowFactoryImpl(repository, loading, callback)

    override suspend fun createMeeting(type: OnlineMeetingType, request: OnlineMeetingArg): OnlineMeetingResult? {
        val account = graphAccount(type, request) ?: return NoOnlineMeetingManager.createMeeting(type, request)
        // Saved only when Graph returns a result; a null result leaves the repository untouched.
        return factory.graphManager.createOnlineMeeting(account, request)?.also { repository.saveOnlineMeeting(request.id, type, request, it) }
    }

    override fun updateMeeting(type: OnlineMeetingType, request: OnlineMeetingArg): OnlineMeetingResult? {
        val account = graphAccount(type, request) ?: return NoOnlineMeetingManager.updateMeeting(type, request)
        return factory.graphManager.updateOnlineMeeting(account, request)?.also { repository.saveOnlineMeeting(request.id, type, request, it) }
    }

    /** Removes the meeting from its service, or with [unlink] only from the event; either way the kept one goes. */
    override fun deleteMeeting(type: OnlineMeetingType, request: OnlineMeetingArg?, meetingId: String, unlink: Boolean): Boolean {
        val account = graphAccount(type, request) ?: return NoOnlineMeetingManager.deleteMeeting(type, request, meetingId, unlink)
        // With unlink Graph isn't called, so the meeting stays on the service.
        val removed = unlink || factory.graphManager.deleteOnlineMeeting(account, meetingId)
        // request is non-null here because graphAccount returns null without one; the saved record
        // is found by type, account and request id, and removed by its raw id.
        if (removed) repository.restoreOnlineMeeting(type, account.id, request!!.id)?.let { repository.removeMeeting(it.rawId) }
        return removed
    }

    /** The description with the meeting's joining details at its end, in place of any it had. */
    override fun appendMeetingBody(type: OnlineMeetingType, result: OnlineMeetingResult, description: String?, bodyType: BodyType): String? {
        // A Teams result with code "123" and no password gives BEGIN, the service line with the
        // join URL, "ID: 123" and END.
        val lines = listOfNotNull(BEGIN, "${type.serviceName}: ${result.joinUrl}", result.meetingCode.takeIf { it.isNotEmpty() }?.let { "$ID$it" },
            result.password?.takeIf { it.isNotEmpty() }?.let { "$PASSWORD$it" }, END)
        // Any earlier block is stripped first, so a second call replaces the details instead of
        // adding another block.
        val rest = descriptionWithoutMeetingInfo(description).first.orEmpty()
        // In HTML each line is encoded and put after a <br>, right after the rest; plain text
        // joins the rest and the block with a blank line, leaving out an empty rest.
        return if (bodyType == BodyType.Html) rest + lines.joinToString("") { "<br>" + TextUtils.htmlEncode(it) }
        else listOf(rest, lines.joinToString("\n")).filter { it.isNotEmpty() }.joinToString("\n\n")
    }

    /** The event's conference: its stored entry points ([onlineConference]), else the joining details of its description. */
    override fun parsingBody(onlineConference: String?, description: String?, bodyType: BodyType?): ConferenceItem? {
        // Stored entry points win; the description is parsed only when they give none.
        ConferenceItem.toEntryPoints(onlineConference).takeIf { it.isNotEmpty() }?.let { return ConferenceItem(ConferenceFlags.UseConference, it, null) }
        val text = description ?: return null
        // From BEGIN up to the next END, or to the end of the text when there is no END.
        val block = text.substring(text.indexOf(BEGIN).takeIf { it >= 0 } ?: return null).substringBefore(END)
        // HTML lines are split at <br> and decoded, undoing the htmlEncode of appendMeetingBody.
        val lines = block.split(if (bodyType == BodyType.Html) "<br>" else "\n").map { if (bodyType == BodyType.Html) Html.fromHtml(it, 0).toString() else it }
        // The first type in declaration order that has a "serviceName: " line decides; with none
        // the result is null.
        val type = OnlineMeetingType.entries.firstOrNull { t -> lines.any { it.startsWith(t.serviceName + ": ") } } ?: return null
        // Each field is the rest of the first line that starts with its prefix, or null.
        val value = { prefix: String -> lines.firstOrNull { it.startsWith(prefix) }?.removePrefix(prefix) }
        val entry = ConferenceEntryPoint(EntryPointType.Video, value(type.serviceName + ": "), null, null, type.serviceName, value(ID), value(PASSWORD), null, type)
        return ConferenceItem(ConferenceFlags.UseConference, listOf(entry), null)
    }

    /** The description without the joining details, and whether it had them. */
    override fun descriptionWithoutMeetingInfo(description: String?): Pair<String?, Boolean> {
        // Without BEGIN the description comes back unchanged with false, a null one included.
        val start = description?.indexOf(BEGIN)?.takeIf { it >= 0 } ?: return Pair(description, false)
        // END is searched only after BEGIN; with no END everything from BEGIN on is removed.
        val end = description.indexOf(END, start).let { if (it < 0) description.length else it + END.length }
        val rest = description.removeRange(start, end)
        // Takes off the <br> that appendMeetingBody put before BEGIN in HTML, and the trailing
        // whitespace that the plain form's blank line leaves.
        return Pair(rest.trimEnd().removeSuffix("<br>").trimEnd(), true)
    }

    companion object {
        /**
         * Saved descriptions are found by these exact strings, so changing them hides the details
         * of events that already have them.
         */
        const val BEGIN = "-::~:~::~ online meeting ~::~:~::-"
        const val END = "-::~:~::~:~::~:~::~:~::~:~::-"
        private const val ID = "ID: "
        private const val PASSWORD = "Password: "
    }
}
