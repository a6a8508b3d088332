/*
 * A parcelable link with a type, an address and an optional description. Each link is written to a
 * JSON object, and a JSON array string is read back into a list of links.
 */
package com.brivirix.hd3.domain.model

import android.text.TextUtils

import com.rework.foundation.platform.Parcelable
import com.rework.foundation.platform.Parcelize

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

@Parcelize
data class Link(
    val type: String,
    val link: String,
    val desc: String?
) : Parcelable {

    fun toJson(): JSONObject {
        return JSONObject().apply {
            put("type", type)
            put("link", link)
            // A null desc drops the key instead of storing JSON null, so toLinks reads it back as
            // an empty string.
            put("desc", desc)
        }
    }

    companion object {
        fun toLinks(jsonArrayStr: String): List<Link>? {
            val results = mutableListOf<Link>()
            // Empty input returns an empty list rather than null.
            if (!TextUtils.isEmpty(jsonArrayStr)) {
                try {
                    val arr = JSONArray(jsonArrayStr)
                    val length = arr.length()
                    for (i in 0 until length) {
                        val jsonObj = arr.getJSONObject(i)
                        val type = jsonObj.optString("type", "")
                        val link = jsonObj.optString("link", "")
                        val desc = jsonObj.optString("desc", "")

                        results.add(Link(type, link, desc))
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    // A single malformed element discards all parsed links and makes the whole
                    // call return null.
                    return null
                }
            }
            return results
        }
    }
}
