/*
 * A plain holder of one message's fields, with read-only aliases that expose the same values under
 * other names; only fromEmail derives a new value.
 */
package com.rework.foundation.model.ai

/** One message as the AI service reads it. */
data class AiEmailRequest(
    val emailId: String,
    val body: String,
    val fromAddress: String,
    val toAddress: List<String>,
    val ccAddress: List<String>,
    val subject: String,
    val replyTo: String,
    val receivedDateTime: String,
) {
    /**
     * Each alias just returns the field it names, so both names always agree.
     */
    val messageId: String get() = emailId
    val emailSubject: String get() = subject
    val emailBody: String get() = body
    val toList: List<String> get() = toAddress
    val ccList: List<String> get() = ccAddress

    /** The sender as written, display name included. */
    val fromEmailFull: String get() = fromAddress

    /** The sender's bare address: the part in angle brackets when there is one. */
    val fromEmail: String
        get() {
            val start = fromAddress.lastIndexOf('<')
            val end = fromAddress.lastIndexOf('>')
            // The last '<' and the last '>' are used. Without such a pair in that order, as with a
            // bare address or a '>' before the '<', the whole sender is returned trimmed.
            return if (start >= 0 && end > start) fromAddress.substring(start + 1, end).trim() else fromAddress.trim()
        }
}
