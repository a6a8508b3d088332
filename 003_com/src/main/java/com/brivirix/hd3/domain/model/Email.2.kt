package com.brivirix.hd3.domain.model

fun String?.toName(email: String?): String {
    // A blank name or one equal to the email falls back to the text before the first '@'; a null
    // email gives "".
    return if (this.isNullOrBlank() || email == this) {
        email?.split("@")?.getOrNull(0) ?: ""
    } else this
}
