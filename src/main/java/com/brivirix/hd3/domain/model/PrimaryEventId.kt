/*
 * An event room id made of a uuid and an optional instance id, joined by "_" in primaryId. One
 * create overload builds it from separate parts, and the other parses the joined form back.
 */
package com.brivirix.hd3.domain.model

class PrimaryEventId private constructor(
    val uuid: String,
    val instanceId: String? = null
) : ChatPrimaryRoomId {

    /**
     * A null or blank instance id yields the bare uuid.
     */
    override val primaryId: String
        get() = if (instanceId.isNullOrBlank()) uuid else "${uuid}_${instanceId}"

    companion object {
        @JvmStatic
        fun create(uuid: String?, instanceId: String?): PrimaryEventId? {
            // A null uuid gives null whatever the instance id is.
            return if (uuid != null && instanceId == null) {
                PrimaryEventId(uuid)
            } else if (uuid != null) {
                PrimaryEventId(uuid, instanceId)
            } else {
                null
            }
        }

        @JvmStatic
        fun create(messageId: String): PrimaryEventId {
            val items = messageId.split("_")
            // Only a split into exactly two parts keeps an instance id, so "a_b_c" becomes uuid
            // "a" alone.
            return if (items.size == 2) {
                PrimaryEventId(items[0], items[1])
            } else {
                PrimaryEventId(items[0])
            }
        }
    }
}
