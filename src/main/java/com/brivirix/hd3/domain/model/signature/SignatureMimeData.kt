package com.brivirix.hd3.domain.model.signature

/**
 * A signature as MIME text (its HTML and inline images), the form it is kept in on the server.
 */
data class SignatureMimeData(
    val mime: String
)
