/*
 * Tracks one changed message's newest label list. It is replaced only by history entries at least
 * as recent as the one it holds.
 */
package com.brivirix.hd3.api.gsuite.model

/**
 * A changed message found in the Gmail history: its latest label list and the history id that
 * carried it. [entire] marks a message that must be fetched again as a whole.
 */
class GmailMessageChange(
    val id: GmailMessageId,
    var labelIds: List<String>?,
    val entire: Boolean,
    var historyId: Long = 0L
) {
    fun updateLabels(historyId: Long, labelIds: List<String>?) {
        // An equal id also wins, so a later entry with the same history id replaces the labels. An
        // older one, e.g. 5 after 7, is ignored.
        if (historyId >= this.historyId) {
            this.historyId = historyId
            this.labelIds = labelIds
        }
    }
}
