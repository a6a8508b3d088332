/*
 * Holds a folder listing decoded from JSON by Moshi: the folder's own node, name and type, its
 * Boolean permission flags, and lists of its child folders and files. Each property takes the JSON
 * key named in its @Json annotation.
 */
package com.brivirix.hd3.domain.model.cloudstorage.gigapod

import com.rework.foundation.platform.Parcelable
import com.squareup.moshi.Json

/**
 * Only all, parentNode, parentName and useMyfolder are nullable, so only those keys may carry
 * null; folders and files are non-null lists.
 */
data class GigapodCloudFolderAndFile(
    @Json(name = "success") val success: Boolean,
    @Json(name = "all") val all: String?,
    @Json(name = "node") val node: String,
    @Json(name = "parentNode") val parentNode: String?,
    @Json(name = "parentName") val parentName: String?,
    @Json(name = "name") val name: String,
    @Json(name = "type") val type: String,
    @Json(name = "upload") val upload: Boolean,
    @Json(name = "download") val download: Boolean,
    @Json(name = "create") val create: Boolean,
    @Json(name = "link") val link: Boolean,
    @Json(name = "folders") val folders: List<GigapodCloudFolder>,
    @Json(name = "files") val files: List<GigapodCloudFile>,
    @Json(name = "total") val total: Int,
    @Json(name = "isLast") val isLast: Boolean,
    @Json(name = "useMyfolder") val useMyfolder: Boolean?
) : Parcelable
