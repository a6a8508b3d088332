/*
 * Holds the fields of an online-meeting request and converts them to and from a JSON string.
 * toJson writes every constructor field except useDefaultTitle, and create reads them back with
 * defaults, so a round trip gives useDefaultTitle false. isDataChanged and isValidTime check the
 * schedule and subject, and defaultTitle returns the subject only when that flag is set.
 */
package com.brivirix.hd3.domain.model

import com.brivirix.hd3.LogTimber
import com.rework.foundation.platform.Parcelable
import org.json.JSONObject

data class OnlineMeetingArg(
    val id: String,
    val accountId: Long,
    val meetingId: String,
    val supportGoogleMeet: Boolean,
    val supportTeams: Boolean,
    val startTime: Long,
    val endTime: Long,
    val subject: String,
    val allDay: Boolean,
    val recurrence: Boolean,
    val recurrenceRule: String?,
    val useDefaultTitle: Boolean = false
) : Parcelable {

    fun toJson(): String {
        val json = JSONObject()
        json.put("id", id)
        json.put("accountId", accountId)
        json.put("meetingId", meetingId)
        json.put("supportGoogleMeet", supportGoogleMeet)
        json.put("supportTeams", supportTeams)
        json.put("startTime", startTime)
        json.put("endTime", endTime)
        json.put("subject", subject)
        json.put("allDay", allDay)
        json.put("recurrence", recurrence)
        // A null recurrenceRule leaves this key out, because org.json removes a key that is put
        // with null; create then reads it back as an empty string.
        json.put("recurrenceRule", recurrenceRule)
        return json.toString()
    }

    /**
     * Only these five fields are compared, so a different recurrenceRule, meetingId or support
     * flag alone returns false.
     */
    fun isDataChanged(other: OnlineMeetingArg): Boolean {
        return startTime != other.startTime ||
            endTime != other.endTime ||
            subject != other.subject ||
            allDay != other.allDay ||
            recurrence != other.recurrence
    }

    /**
     * This is true when startTime is at or after System.currentTimeMillis(), so a start one
     * millisecond in the past returns false.
     */
    fun isValidTime(): Boolean {
        val cur = System.currentTimeMillis()
        return cur <= startTime
    }

    val defaultTitle: String?
        get() = if (useDefaultTitle) subject else null

    companion object {
        fun create(json: String?): OnlineMeetingArg? {
            if (json.isNullOrEmpty()) return null
            // Malformed text makes the JSONObject constructor throw JSONException instead of
            // returning null.
            val obj = JSONObject(json)
            val id = obj.optString("id", "")
            val accountId = obj.optLong("accountId", -1L)
            val meetingId = obj.optString("meetingId", "")
            val supportGoogleMeet = obj.optBoolean("supportGoogleMeet", false)
            val supportTeams = obj.optBoolean("supportTeams", false)
            val startTime = obj.optLong("startTime", 0L)
            val endTime = obj.optLong("endTime", 0L)
            val subject = obj.optString("subject")
            val allDay = obj.optBoolean("allDay")
            val recurrence = obj.optBoolean("recurrence", false)
            val recurrenceRule = obj.optString("recurrenceRule", "")

            // Missing fields fall back to the defaults above, such as accountId -1 and times 0,
            // but an empty or absent id rejects the whole object.
            if (id.isEmpty()) {
                LogTimber.v("id should not be null : $json")
                return null
            }
            return OnlineMeetingArg(
                id = id,
                accountId = accountId,
                meetingId = meetingId,
                supportGoogleMeet = supportGoogleMeet,
                supportTeams = supportTeams,
                startTime = startTime,
                endTime = endTime,
                subject = subject,
                allDay = allDay,
                recurrence = recurrence,
                recurrenceRule = recurrenceRule
            )
        }
    }
}
