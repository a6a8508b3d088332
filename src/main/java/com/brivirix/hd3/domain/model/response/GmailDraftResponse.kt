/*
 * Holds a draft's nullable, mutable id and its message item.
 */
package com.brivirix.hd3.domain.model.response

data class GmailDraftResponse(
        var id: String?,
        var message: GmailMessageItem?
)
