/*
 * Represents one selectable folder in a picker and converts it to and from a flat JSON object.
 * toJson writes the wrapped CloudStorageFolder's fields next to the picker's own name and
 * datetime, and fromJson rebuilds both from those fields, so the key names in the two methods must
 * stay identical.
 */
package com.brivirix.hd3.domain.model.cloudstorage.directcloud

import com.brivirix.hd3.domain.model.cloudstorage.CloudFile
import com.brivirix.hd3.domain.model.cloudstorage.pickerinterface.BasePickerFile
import com.rework.foundation.platform.Parcelable
import org.json.JSONObject

/**
 * The base class receives the wrapped folder's name and datetime, or empty strings when it is
 * null, while the overriding name and datetime come from the constructor arguments.
 */
data class DirectCloudPickerFolder(
    override val name: String,
    override val datetime: String,

    val folder: CloudStorageFolder?
) : BasePickerFile(
    name = folder?.name ?: "",
    datetime = folder?.datetime ?: "",
    isDirectory = true
), Parcelable {
    override fun getCloudFile(): CloudFile? = folder

    fun toJson(): JSONObject {
        val obj = JSONObject()
        obj.put("name", name)
        obj.put("datetime", datetime)
        obj.put("folder_name", folder?.name ?: "")
        obj.put("dir_seq", folder?.dir_seq ?: "")
        obj.put("parent_node", folder?.parent_node ?: "")
        obj.put("node", folder?.node ?: "")
        // With no wrapped folder, type is written as my and every other folder field as an empty
        // string.
        obj.put("type", folder?.type ?: "my")
        return obj
    }

    companion object {
        @JvmStatic
        fun fromJson(json: String?): DirectCloudPickerFolder {
            // A null or blank input yields the root entry named Home with no wrapped folder.
            if (json.isNullOrBlank()) {
                return DirectCloudPickerFolder(
                    name = "Home",
                    datetime = "",
                    folder = null
                )
            }
            val obj = JSONObject(json)

            val name = obj.optString("name")
            val datetime = obj.optString("datetime")
            val folder_name = obj.optString("folder_name")
            val dir_seq = obj.optString("dir_seq")
            val parent_node = obj.optString("parent_node")
            val node = obj.optString("node")
            val type = obj.optString("type")

            // The wrapped folder takes the top-level datetime because toJson writes no separate
            // folder datetime; absent keys read as empty strings through optString.
            return DirectCloudPickerFolder(
                name = name,
                datetime = datetime,
                folder = CloudStorageFolder(
                    datetime = datetime,
                    name = folder_name,
                    dir_seq = dir_seq,
                    parent_node = parent_node,
                    node = node,
                    type = type
                )
            )
        }
    }
}
