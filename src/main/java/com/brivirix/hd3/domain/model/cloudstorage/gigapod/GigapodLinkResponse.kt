/*
 * Holds the JSON reply to a link request, with keys bound through Moshi @Json names.
 */
package com.brivirix.hd3.domain.model.cloudstorage.gigapod

import com.rework.foundation.platform.Parcelable
import com.squareup.moshi.Json

/**
 * Only success is non-null; the link id, server, path, text and mail flag may all be null.
 */
data class GigapodLinkResponse(
        @Json(name = "success") val success: Boolean,
        @Json(name = "all") val all: String?,
        @Json(name = "linkid") val linkid: String?,
        @Json(name = "server") val server: String?,
        @Json(name = "linkpath") val linkpath: String?,
        @Json(name = "link_mail_required") val link_mail_required: Boolean?,
        @Json(name = "linktext") val linktext: String?,
        @Json(name = "overwrite") val overwrite: Boolean?
): Parcelable
