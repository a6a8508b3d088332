/*
 * Stores optional per-event extras and converts them to and from a JSON object string. toJson
 * writes only the non-null fields, and create(String) reads such a string back.
 * create(EventExtraInfo) builds an instance from another model and turns blank strings into null.
 * changeScheduleTag returns a copy with only the tag replaced.
 */
package com.brivirix.hd3.domain.model.event

import org.json.JSONArray
import org.json.JSONObject

/**
 * fakeEvent and canceled are var, so they can change after construction; the other fields cannot.
 */
data class ExtendEventData(
    val scheduleTag: String?,
    val sequence: Int?,
    val eventUrl: String?,
    val categories: String?,
    val lunarDate: Boolean?,
    val readOnlyEvent: Boolean?,
    var fakeEvent: Boolean?,
    var canceled: Boolean?,
    val extraProperties: JSONArray? = null,
) {
    fun toJson(): String? {
        // A blank scheduleTag, an empty eventUrl or an empty extraProperties array counts as unset
        // here. If any other field is set, they are still written below.
        if (
            scheduleTag.isNullOrBlank() && sequence == null
            && eventUrl.isNullOrEmpty() && categories == null && lunarDate == null
            && canceled == null && readOnlyEvent == null && fakeEvent == null
            && (extraProperties == null || extraProperties.length() == 0)
        ) return null

        // A key is added only when its field is non-null. create then reads a missing boolean or
        // sequence key as null, but a missing string key as an empty string.
        return JSONObject().apply {
            scheduleTag?.let { put("scheduleTag", scheduleTag) }
            sequence?.let { put("sequence", sequence) }
            eventUrl?.let { put("eventUrl", eventUrl) }
            categories?.let { put("categories", categories) }
            lunarDate?.let { put("lunarDate", lunarDate) }
            readOnlyEvent?.let { put("readOnlyEvent", readOnlyEvent) }
            fakeEvent?.let { put("fakeEvent", fakeEvent) }
            canceled?.let { put("canceled", canceled) }
            extraProperties?.let { put("extraProperties", extraProperties) }
        }.toString()
    }

    companion object {
        /**
         * The copy is shallow, so it shares the same extraProperties array instance.
         */
        @JvmStatic
        fun changeScheduleTag(event: ExtendEventData, scheduleTag: String?): ExtendEventData {
            return event.copy(
                scheduleTag = scheduleTag,
            )
        }

        @JvmStatic
        fun create(jsonString: String?): ExtendEventData? {
            // Malformed non-blank text makes the JSONObject constructor throw JSONException.
            if (jsonString.isNullOrBlank()) return null

            val json = JSONObject(jsonString)

            val scheduleTag = json.optString("scheduleTag", "")
            // has is checked first because optInt returns 0 for a missing key; the booleans below
            // are read the same way, to avoid an implicit false.
            val sequence = json.run { if (has("sequence")) optInt("sequence") else null }
            val eventUrl = json.optString("eventUrl", "")
            val categories = json.optString("categories", "")
            val lunarDate = json.run { if (has("lunarDate")) optBoolean("lunarDate") else null }
            val readOnlyEvent = json.run { if (has("readOnlyEvent")) optBoolean("readOnlyEvent") else null }
            val fakeEvent = json.run { if (has("fakeEvent")) optBoolean("fakeEvent") else null }
            val canceled = json.run { if (has("canceled")) optBoolean("canceled") else null }
            // This is null when the key is missing or its value is not an array.
            val extraProperties = json.optJSONArray("extraProperties")

            return if (
                scheduleTag == null && sequence == null && extraProperties == null
                && eventUrl == null && lunarDate == null && readOnlyEvent == null
                && categories.isEmpty() && fakeEvent == null && canceled == null
            ) null else ExtendEventData(
                scheduleTag = scheduleTag,
                sequence = sequence,
                eventUrl = eventUrl,
                categories = categories,
                lunarDate = lunarDate,
                readOnlyEvent = readOnlyEvent,
                fakeEvent = fakeEvent,
                canceled = canceled,
                extraProperties = extraProperties
            )
        }

        fun create(event: EventExtraInfo): ExtendEventData? {
            val scheduleTag = event.scheduleTag?.takeIf(String::isNotBlank)
            val sequence = event.sequence
            val eventUrl = event.eventUrl?.takeIf(String::isNotBlank)
            val categories = event.categories?.takeIf(String::isNotBlank)
            val lunarDate = event.lunarDate
            val readOnlyEvent = event.readOnlyEvent
            val fakeEvent = event.fakeEvent
            // cancelled must be non-null, otherwise this throws NullPointerException.
            val canceled = event.cancelled!!
            val extraProperties =
                event.extraProperties?.takeIf(String::isNotBlank)?.let(::JSONArray)

            // With every other field unset, fakeEvent = false and canceled = false give null,
            // while fakeEvent = true gives an instance.
            return if (
                scheduleTag == null && sequence == null && extraProperties == null
                && eventUrl == null && categories == null && lunarDate == null
                && readOnlyEvent == null && fakeEvent != true && !canceled
            ) null else ExtendEventData(
                scheduleTag = scheduleTag,
                sequence = sequence,
                eventUrl = eventUrl,
                categories = categories,
                lunarDate = lunarDate,
                readOnlyEvent = readOnlyEvent,
                fakeEvent = fakeEvent,
                canceled = canceled,
                extraProperties = extraProperties
            )
        }
    }
}
