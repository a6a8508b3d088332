/*
 * Wraps a message id string unchanged as a room id, with no parsing or hashing.
 */
package com.brivirix.hd3.domain.model

class PrimarySimpleId private constructor(
    override val primaryId: String
) : ChatPrimaryRoomId {
    companion object {
        @JvmStatic
        fun create(messageId: String): PrimarySimpleId {
            return PrimarySimpleId(messageId)
        }
    }
}
