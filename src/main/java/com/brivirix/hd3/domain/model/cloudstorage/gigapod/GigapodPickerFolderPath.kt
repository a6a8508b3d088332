/*
 * Turns a folder path into a JSON array of entry objects and back into a list, keeping array
 * order.
 */
package com.brivirix.hd3.domain.model.cloudstorage.gigapod

import org.json.JSONArray

data class GigapodPickerFolderPath(
    val folderPathList: List<GigapodPickerFolder>
) {

    fun toJson(): String {
        val jsonArr = JSONArray().apply {
            folderPathList.forEach {
                put(it.toJson())
            }
        }

        return jsonArr.toString()
    }

    companion object {
        @JvmStatic
        fun fromJson(json: String?): List<GigapodPickerFolder> {
            val retFolderList = mutableListOf<GigapodPickerFolder>()
            // Null or blank input gives an empty list, not a Home entry.
            if (json.isNullOrBlank()) return retFolderList

            val jsondArr = JSONArray(json)
            for(idx in 0 until jsondArr.length()) {
                // getString returns each object element as JSON text, which
                // GigapodPickerFolder.fromJson parses again.
                retFolderList.add(GigapodPickerFolder.fromJson(jsondArr.getString(idx)))
            }
            return retFolderList
        }
    }
}
