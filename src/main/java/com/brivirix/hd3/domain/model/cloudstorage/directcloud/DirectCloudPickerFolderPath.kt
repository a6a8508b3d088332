/*
 * Holds an ordered chain of picker folders and stores it as a JSON array string, with each element
 * being one DirectCloudPickerFolder.toJson object.
 */
package com.brivirix.hd3.domain.model.cloudstorage.directcloud

import org.json.JSONArray

data class DirectCloudPickerFolderPath(
    val folderPathList: List<DirectCloudPickerFolder>
) {

    fun toJson(): String {
        val jsonArray = JSONArray()
        for (folder in folderPathList) {
            jsonArray.put(folder.toJson())
        }
        return jsonArray.toString()
    }

    companion object {
        @JvmStatic
        fun fromJson(json: String?): List<DirectCloudPickerFolder> {
            // A null or blank string gives an empty list; otherwise each element is turned back
            // into a string and parsed by DirectCloudPickerFolder.fromJson, keeping array order.
            val retFolderList = ArrayList<DirectCloudPickerFolder>()
            if (json.isNullOrBlank()) {
                return retFolderList
            }
            val jsonArray = JSONArray(json)
            val length = jsonArray.length()
            for (i in 0 until length) {
                retFolderList.add(DirectCloudPickerFolder.fromJson(jsonArray.get(i).toString()))
            }
            return retFolderList
        }
    }
}
