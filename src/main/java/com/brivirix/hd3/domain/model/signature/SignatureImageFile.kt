/*
 * Describes a signature image file and converts lists of them to and from a JSON array string.
 * fromArray reads back what toJsonArray writes, restoring every field except useCid, which always
 * returns false.
 */
package com.brivirix.hd3.domain.model.signature

import android.net.Uri
import org.json.JSONArray
import org.json.JSONObject

data class SignatureImageFile(
    val fileName: String,
    val uri: Uri,
    val contentId: String,
    val resourceUri: Uri? = null,
    val useCid: Boolean = false,
) {

    /**
     * Gives "cid:" plus contentId when useCid is set, for example "cid:a1"; otherwise gives
     * resourceUri as text, or null when there is none.
     */
    val key: String?
        get() = if (useCid) "cid:$contentId" else resourceUri?.toString()

    private fun toJson(): JSONObject {
        return JSONObject().apply {
            put("fileName", fileName)
            put("uri", uri.toString())
            put("contentId", contentId)
            // A null resourceUri is written as an empty string, which fromArray turns back into
            // null.
            put("resourceUri", resourceUri?.toString() ?: "")
        }
    }

    companion object {
        fun toJsonArray(list : List<SignatureImageFile>): String {
            val array = JSONArray()
            list.forEach {
                array.put(it.toJson())
            }

            return array.toString()
        }

        fun fromArray(json: String?): List<SignatureImageFile> {
            // Null or blank input gives an empty list; malformed JSON makes JSONArray throw.
            if (json.isNullOrBlank()) {
                return emptyList()
            }

            val result = mutableListOf<SignatureImageFile>()
            val array = JSONArray(json)
            val size = array.length()
            for (i in 0 until size) {
                // Array entries that are not objects are skipped.
                val obj = array.optJSONObject(i)
                if (obj != null) {
                    val resourceUri = obj.optString("resourceUri").takeIf { it.isNotBlank() }
                        ?.let { Uri.parse(it) }
                    // Missing keys read as empty strings through optString.
                    val model = SignatureImageFile(
                        fileName = obj.optString("fileName"),
                        uri = Uri.parse(obj.optString("uri")),
                        contentId = obj.optString("contentId"),
                        resourceUri = resourceUri,
                        useCid = false
                    )
                    result.add(model)
                }
            }

            return result
        }
    }
}
