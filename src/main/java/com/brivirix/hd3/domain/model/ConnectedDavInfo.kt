/*
 * Pairs optional CalDAV and CardDAV services and round-trips them through JSON under the keys
 * "cal-dav" and "card-dav".
 */
package com.brivirix.hd3.domain.model

import com.rework.foundation.model.calcarddav.DavService
import kotlin.jvm.JvmStatic
import org.json.JSONObject

data class ConnectedDavInfo(
    val calDav: DavService?,
    val cardDav: DavService?
) {
    fun toJson(): String {
        // With neither service present this returns an empty string, not "{}", and create reads a
        // blank string back as null rather than as an instance with two nulls.
        if (cardDav == null && calDav == null) {
            return ""
        }
        val json = JSONObject()

        if (calDav != null) {
            // The service JSON is parsed into an object so it nests instead of being stored as an
            // escaped string.
            json.put("cal-dav", JSONObject(calDav.toJson()))
        }
        if (cardDav != null) {
            json.put("card-dav", JSONObject(cardDav.toJson()))
        }

        return json.toString()
    }

    companion object {
        @JvmStatic
        fun create(json: String?): ConnectedDavInfo? {
            if (json == null || json.isBlank()) return null
            // Malformed JSON makes JSONObject throw JSONException.
            val obj = JSONObject(json)
            val calDavObj = DavService.create(obj.optJSONObject("cal-dav")?.toString())
            val cardDavObj = DavService.create(obj.optJSONObject("card-dav")?.toString())
            return ConnectedDavInfo(calDavObj, cardDavObj)
        }
    }
}
