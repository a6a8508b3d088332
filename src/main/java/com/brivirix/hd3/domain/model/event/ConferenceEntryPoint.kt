/*
 * Describes one way to join an online meeting and turns it into JSON or display text. `toJson` and
 * `create` form a round trip: enums are stored by ordinal, and null text fields are left out of
 * the JSON. `toPrettyString` chooses a layout from the entry type and, for video entries, from the
 * meeting type.
 */
package com.brivirix.hd3.domain.model.event

import com.brivirix.hd3.domain.model.OnlineMeetingType
import com.rework.foundation.platform.Parcelable
import org.json.JSONObject

data class ConferenceEntryPoint(
    val type: EntryPointType,
    val uri: String?,
    val pin: String?,
    val regionCode: String?,
    val label: String?,
    val meetingCode: String?,
    val password: String?,
    val iconUri: String?,
    val meetingType: OnlineMeetingType = OnlineMeetingType.Hangout,
) : Parcelable {
    /**
     * Ordinals link stored JSON to enum declaration order, so reordering `EntryPointType` or
     * `OnlineMeetingType` changes how existing data is read back.
     */
    fun toJson(): JSONObject {
        val json =  JSONObject()
        json.put("type", type.ordinal)
        uri?.let { json.put("uri", it) }
        pin?.let { json.put("pin", it) }
        label?.let { json.put("label", it) }
        regionCode?.let { json.put("regionCode", it) }
        meetingCode?.let { json.put("meetingCode", it) }
        password?.let { json.put("password", it) }
        iconUri?.let { json.put("iconUri", it) }
        json.put("meetingType", meetingType.ordinal)
        return json
    }

    /**
     * For a Phone entry with regionCode "US", label "555 0100" and pin "42", the result is "(US)
     * 555 0100\nPIN: 42#".
     */
    fun toPrettyString(): String {
        return when (type) {
            EntryPointType.Video -> {
                when (meetingType) {
                    OnlineMeetingType.Hangout -> label ?: ""
                    OnlineMeetingType.Zoom -> toPrettyDesc()
                    OnlineMeetingType.GotoMeeting -> toPrettyDesc()
                    OnlineMeetingType.Teams -> label ?: ""
                    OnlineMeetingType.Webex -> toPrettyDesc()
                }
            }
            EntryPointType.Phone -> {
                "($regionCode) $label\nPIN: $pin#"
            }
            EntryPointType.More -> ""
        }
    }

    /**
     * For label "Join", meetingCode "123" and no password, the result is "Join\nID:123"; the
     * password line is added only when the password is non-empty.
     */
    private fun toPrettyDesc(): String {
        return if (!password.isNullOrEmpty()) {
            "$label\nID:$meetingCode\nPassword:$password"
        } else {
            "$label\nID:$meetingCode"
        }
    }

    companion object {
        /**
         * `optString` returns a non-null string for absent keys, so fields that `toJson` omitted
         * come back non-null rather than null.
         */
        fun create(json: JSONObject): ConferenceEntryPoint {
            val uri = json.optString("uri")
            val pin = json.optString("pin")
            val label = json.optString("label")
            val regionCode = json.optString("regionCode")
            // `getInt` throws when "type" is missing, and an ordinal outside the enum's range
            // throws on the array lookup.
            val type = EntryPointType.values()[json.getInt("type")]
            val meetingCode = json.optString("meetingCode")
            val password = json.optString("password")
            val iconUri = json.optString("iconUri")
            // A missing "meetingType" falls back to Hangout's ordinal.
            val meetingType = OnlineMeetingType.values()[json.optInt("meetingType", OnlineMeetingType.Hangout.ordinal)]
            return ConferenceEntryPoint(
                type = type,
                uri = uri,
                pin = pin,
                regionCode = regionCode,
                label = label,
                meetingCode = meetingCode,
                password = password,
                iconUri = iconUri,
                meetingType = meetingType)
        }
    }
}
