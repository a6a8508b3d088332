/*
 * Lists attachment query kinds, each with a name matching its constant.
 */
package com.brivirix.hd3.domain.entity

enum class AttachmentQuery(val queryName: String) {
    Secure("Secure"),
    Format("Format"),
}
