/*
 * Names two ways of fetching inline images: Attachment and Ews.
 */
package com.brivirix.hd3.domain.status

enum class InlineImageFetchMethod {
    Attachment,
    Ews
}
