/*
 * Holds the JSON reply to a folder-creation request, with Moshi binding each property through its
 * @Json key, and is marked Parcelable.
 */
package com.brivirix.hd3.domain.model.cloudstorage.gigapod

import com.rework.foundation.platform.Parcelable
import com.squareup.moshi.Json

data class GigapodCloudCreateFolderResponse(
    @Json(name = "success")
    val success: Boolean,
    @Json(name = "all")
    val all: String?,
    @Json(name = "name")
    val name: String,
    @Json(name = "node")
    val node: String,
    @Json(name = "nodeh")
    val nodeh: String
) : Parcelable
