/*
 * Models a root-folder entry decoded by Moshi from JSON.
 */
package com.brivirix.hd3.domain.model.cloudstorage.gigapod

import com.rework.foundation.platform.Parcelable
import com.squareup.moshi.Json

/**
 * The attr key holds a nested GigapodCloudRootFolderAttr object; no property is nullable.
 */
data class GigapodCloudRootFolder(
    @Json(name = "attr") val attr: GigapodCloudRootFolderAttr,
    @Json(name = "data") val data: String,
    @Json(name = "state") val state: String
) : Parcelable
