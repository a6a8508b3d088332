/*
 * Mutable MIME header holder whose fields are all nullable, default to null and can be set after
 * construction.
 */
package com.brivirix.hd3.domain.model

data class MimeHeaderItem(
    var messageId: String? = null,
    var serverMessageId: String? = null,
    var inReplyTo: String? = null,
    var sensitivity: Int? = null,
    var messageHeaders: String? = null,
    var messageAttribute: Int? = null,
    var messageReference: String? = null,
    var primaryMessageId: String? = null,
)
