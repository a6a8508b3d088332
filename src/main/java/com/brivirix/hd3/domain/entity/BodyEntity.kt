/*
 * Declares a mutable message body: HTML and plain-text content and replies, linked by message and
 * source keys.
 */
package com.brivirix.hd3.domain.entity

interface BodyEntity {
    var id: Long
    var messageKey: Long
    var htmlContent: String?
    var textContent: String?
    var htmlReply: String?
    var textReply: String?
    var sourceKey: Long
    var introText: String?
    var quotedTextStartPos: Int
}
