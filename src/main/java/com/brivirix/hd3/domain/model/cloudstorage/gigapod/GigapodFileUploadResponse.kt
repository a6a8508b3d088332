/*
 * Holds the JSON result of a file upload, with each property bound to its JSON key through Moshi's
 * @Json name, and implements the imported Parcelable.
 */
package com.brivirix.hd3.domain.model.cloudstorage.gigapod

import com.rework.foundation.platform.Parcelable
import com.squareup.moshi.Json

/**
 * success, virus, warning and name are declared non-null; every other field is nullable.
 */
data class GigapodFileUploadResponse(
        @Json(name = "success") val success: Boolean,
        @Json(name = "all") val all: String?,
        @Json(name = "virus") val virus: Boolean,
        @Json(name = "warning") val warning: String,
        @Json(name = "id") val id: String?,
        @Json(name = "name") val name: String,
        @Json(name = "size") val size: String?,
        @Json(name = "sizeText") val sizeText: String?,
        @Json(name = "rename") val rename: Boolean?,
        @Json(name = "overwrite") val overwrite: Boolean?
): Parcelable
