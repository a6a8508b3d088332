package com.brivirix.hd3.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Contact in search results
 */
@Serializable
data class DirectorySearchContact(
    val name: String?,
    val email: String,
    @SerialName("photo_uri")
    val photoUri: String?
)
