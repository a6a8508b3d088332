/*
 * Saves one picker path entry to JSON and restores it. toJson writes the wrapped PickerFolder as
 * Gson text under "gigapodFile", and fromJson decodes that text, so both sides must agree on the
 * key and the encoding.
 */
package com.brivirix.hd3.domain.model.cloudstorage.gigapod

import com.google.gson.Gson
import com.brivirix.hd3.domain.model.cloudstorage.CloudFile
import com.brivirix.hd3.domain.model.cloudstorage.pickerinterface.BasePickerFile
import com.rework.foundation.platform.Parcelable
import org.json.JSONObject

/**
 * The base takes the folder's name, or an empty string when folder is null.
 */
data class GigapodPickerFolder(
    override val name: String,
    override val datetime: String,
    val folder: PickerFolder?
) : BasePickerFile(folder?.name ?: "", "", true), Parcelable {

    fun toJson(): JSONObject {
        val jsonEle = JSONObject().apply {
            put("name", name)
            put("datetime", datetime)
            folder?.let {
                val json = Gson().toJson(folder)
                // The folder is stored as a JSON string, not a nested object, so optString can
                // read it back.
                put("gigapodFile", json)
            }
        }

        return jsonEle
    }

    override fun getCloudFile(): CloudFile? {
        return folder
    }

    companion object {
        @JvmStatic
        fun fromJson(json: String?): GigapodPickerFolder {
            // Null or blank input gives a root entry named Home with no folder.
            if (json.isNullOrBlank()) return GigapodPickerFolder(
                "Home",
                "",
                null
            )

            val jsonObj = JSONObject(json)
            val name = jsonObj.optString("name")
            val datetime = jsonObj.optString("datetime")
            // A missing key gives an empty string, which leaves the folder null.
            val attr = jsonObj.optString("gigapodFile")
            val gson = Gson()

            val gigapodFile =
                if (attr.isNotEmpty()) gson.fromJson<PickerFolder>(attr, PickerFolder::class.java) else null

            return GigapodPickerFolder(name, datetime, gigapodFile?.copy())
        }
    }
}
