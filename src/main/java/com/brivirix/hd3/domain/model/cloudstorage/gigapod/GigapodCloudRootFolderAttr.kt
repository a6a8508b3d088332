/*
 * Holds the attribute block that sits under a root folder's attr key.
 */
package com.brivirix.hd3.domain.model.cloudstorage.gigapod

import com.rework.foundation.platform.Parcelable
import com.squareup.moshi.Json

/**
 * All five properties are non-null: three strings plus upload and create flags.
 */
data class GigapodCloudRootFolderAttr(
    @Json(name = "id") val id: String,
    @Json(name = "type") val type: String,
    @Json(name = "rel") val rel: String,
    @Json(name = "upload") val upload: Boolean,
    @Json(name = "create") val create: Boolean
) : Parcelable
