package com.brivirix.hd3.domain.model

import kotlinx.serialization.Serializable

/**
 * Simple representation of an e-mail address, described as an optional display name and an
 * e-mail address.
 */
@Serializable
data class Email(
    val name: String?, val email: String) {
}
