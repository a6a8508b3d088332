/*
 * Picture address with an optional key; source defaults to Unknown when omitted.
 */
package com.brivirix.hd3.domain.model.contact

data class PictureUrl(
    val url: String,
    val photoKey: String? = null,
    val source: PictureSource = PictureSource.Unknown) {
}
