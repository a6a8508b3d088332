/*
 * Channel room id; create() builds "Channel:" plus 32 uppercase hex digits from a random UUID with
 * its dashes removed.
 */
package com.brivirix.hd3.domain.model

import java.util.UUID

class PrimaryChannelId(override val primaryId: String) : ChatPrimaryRoomId {

    companion object {
        @JvmStatic
        fun create(): PrimaryChannelId {
            val uuid = UUID.randomUUID().toString().uppercase()
            val unwrapped = uuid.replace("-", "")
            return PrimaryChannelId("Channel:" + unwrapped)
        }
    }
}
