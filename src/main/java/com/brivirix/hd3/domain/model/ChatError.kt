/*
 * Represents a chat error whose equality compares the message and then the cause chain by message,
 * level by level.
 */
package com.brivirix.hd3.domain.model

open class ChatError(
    val message: String? = null,
    val cause: Throwable? = null
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        val error = other as? ChatError

        return error?.let { d -> message == d.message && equalCause(cause, d.cause) } ?: false
    }

    private fun equalCause(left: Throwable?, right: Throwable?): Boolean {
        // Recurses down both cause chains, and a null on only one side makes that level's messages
        // differ unless both are null.
        if ((left == null && right == null) || left == right) return true
        return left?.message == right?.message && equalCause(left?.cause, right?.cause)
    }

    override fun hashCode(): Int {
        var result = message?.hashCode() ?: 0
        // A null cause adds 0, since hashCode on a nullable value returns 0 for null.
        result = 31 * result + cause.hashCode()
        return result
    }

    override fun toString(): String {
        return "ChatError(message=$message, cause=$cause)"
    }
}
