/*
 * Packs a calendar's id and kind into one tagged string and reads them back. create returns null
 * when the string holds no id tag, so the id is required while the kind may be missing.
 */
package com.brivirix.hd3.api.gsuite.model

import com.brivirix.hd3.utils.PackedString

/**
 * A Google calendar's id and kind, packed into the calendar mailbox's server id.
 */
data class CalendarId(
    val id: String,
    val kind: String?
) {
    fun toPacked(): String = PackedString.Builder().put(TAG_ID, id).put(TAG_KIND, kind).toString()

    companion object {
        private const val TAG_ID = "id"
        private const val TAG_KIND = "kind"

        /** Reads a packed server id; null when it holds no calendar id. */
        @JvmStatic
        fun create(serverId: String?): CalendarId? {
            val packed = PackedString(serverId)
            val id = packed.get(TAG_ID) ?: return null
            return CalendarId(id, packed.get(TAG_KIND))
        }
    }
}
