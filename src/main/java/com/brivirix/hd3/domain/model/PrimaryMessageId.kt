/*
 * Picks one message header to serve as the chat room id for an email thread, so messages in one
 * thread can share a room. create prefers the first references token, then inReplyTo, then
 * internetMessageId, and returns null when all are blank. isValid separately rejects values with
 * the "channel:" prefix.
 */
package com.brivirix.hd3.domain.model

/**
 * The private constructor leaves create as the only way in, so primaryId is always a header value
 * passed through toBase64Encode.
 */
class PrimaryMessageId private constructor(
    override val primaryId: String
) : ChatPrimaryRoomId {
    companion object {
        @JvmStatic
        fun create(
            internetMessageId: String?,
            inReplyTo: String?,
            references: String?
        ): PrimaryMessageId? {
            // Precedence: references' first space-separated token, then inReplyTo, then
            // internetMessageId; all blank gives null.
            return if (internetMessageId.isNullOrBlank() && inReplyTo.isNullOrBlank() && references.isNullOrBlank()) {
                null
            } else if (!internetMessageId.isNullOrBlank() && inReplyTo.isNullOrBlank() && references.isNullOrBlank()) {
                PrimaryMessageId(internetMessageId.toBase64Encode())
            } else if (!inReplyTo.isNullOrBlank() && references.isNullOrBlank()) {
                PrimaryMessageId(inReplyTo.toBase64Encode())
            } else if (references.isNullOrBlank()) {
                null
            } else {
                // For example, references "<r1@x> <r2@x>" gives the token "<r1@x>", so messages
                // whose references start with the same id get equal ids.
                references.split(" ")
                    .firstOrNull()
                    ?.let {
                        PrimaryMessageId(it.toBase64Encode())
                    }
            }
        }

        /**
         * Ids with the "channel:" prefix, in any letter case, are rejected.
         */
        fun isValid(value: String): Boolean {
            return !value.startsWith("channel:", ignoreCase = true)
        }
    }
}
