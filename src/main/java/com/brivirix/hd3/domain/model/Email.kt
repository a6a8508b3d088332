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

fun String?.toName(email: String?): String {
    // A blank name or one equal to the email falls back to the text before the first '@'; a null
    // email gives "".
    return if (this.isNullOrBlank() || email == this) {
        email?.split("@")?.getOrNull(0) ?: ""
    } else this
}
