/*
 * Immutable record pairing a sender string with its FocusedInbox priority.
 */
package com.brivirix.hd3.domain.model.focused

import com.brivirix.hd3.domain.model.FocusedInbox

data class InboxClassify(
    val sender: String,
    val priority: FocusedInbox
)
