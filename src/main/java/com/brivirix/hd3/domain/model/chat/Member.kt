/*
 * Moshi maps the email_address and display_name JSON keys onto a member's non-null fields.
 */
package com.brivirix.hd3.domain.model.chat

import com.rework.foundation.platform.Parcelable
import com.squareup.moshi.Json

data class Member(
    @Json(name = "email_address") val emailAddress: String,
    @Json(name = "display_name") val displayName: String
) : Parcelable
