/*
 * Binds a mentioned Member to its optional index and id, mapped by Moshi from JSON.
 */
package com.brivirix.hd3.domain.model.chat

import com.rework.foundation.platform.Parcelable
import com.squareup.moshi.Json

data class MentionMember(
    @Json(name = "index") val index: String?,
    @Json(name = "id") val id: String? = null,
    @Json(name = "member") val member: Member
) : Parcelable
