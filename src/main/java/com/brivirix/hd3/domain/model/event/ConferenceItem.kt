/*
 * Carries an event's conference data and reads stored entry points back from JSON text.
 * findEntryPoint then picks one of those entry points by its kind.
 */
package com.brivirix.hd3.domain.model.event

import com.rework.foundation.platform.Parcelable
import org.json.JSONArray
import org.json.JSONException

/**
 * The conference attached to an event: whether one is used, its entry points and, for Google
 * Meet, the hangout link.
 */
class ConferenceItem() : Parcelable {
    /**
     * NotSet is what the no-argument constructor leaves, until the secondary constructor or a
     * caller assigns a flag.
     */
    var confFlag: ConferenceFlags = ConferenceFlags.NotSet
    var conferenceEntryPoint: List<ConferenceEntryPoint>? = null
    var hangoutLink: String? = null

    constructor(
        confFlag: ConferenceFlags,
        conferenceEntryPoint: List<ConferenceEntryPoint>?,
        hangoutLink: String?
    ) : this() {
        this.confFlag = confFlag
        this.conferenceEntryPoint = conferenceEntryPoint
        this.hangoutLink = hangoutLink
    }

    companion object {
        /**
         * The first entry point of the given type, or null.
         */
        @JvmStatic
        fun findEntryPoint(type: EntryPointType, entryPoints: List<ConferenceEntryPoint>?): ConferenceEntryPoint? {
            // A null list gives null, the same as a list without that type.
            return entryPoints?.firstOrNull { it.type == type }
        }

        /**
         * Reads the stored entry points: a JSON array of ConferenceEntryPoint.toJson objects. Null,
         * empty or malformed text gives an empty list.
         */
        @JvmStatic
        fun toEntryPoints(json: String?): List<ConferenceEntryPoint> {
            if (json.isNullOrBlank()) return emptyList()
            return try {
                // getJSONObject throws JSONException for an element that is not an object, so one
                // bad element empties the whole result rather than being skipped.
                val array = JSONArray(json)
                (0 until array.length()).map { ConferenceEntryPoint.create(array.getJSONObject(it)) }
            } catch (e: JSONException) {
                emptyList()
            }
        }
    }
}
