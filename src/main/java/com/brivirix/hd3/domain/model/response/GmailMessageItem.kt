/*
 * Holds a message's id, thread id and label ids, all non-null.
 */
package com.brivirix.hd3.domain.model.response

data class GmailMessageItem(
        var id: String,
        var threadId: String,
        var labelIds: List<String>
)
