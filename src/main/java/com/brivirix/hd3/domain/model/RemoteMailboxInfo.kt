/*
 * Holds a mailbox's server-side counters and round-trips them through JSON, so a stored snapshot
 * from create can be compared with fresh values in isNeedToSynchronize.
 */
package com.brivirix.hd3.domain.model

import com.rework.foundation.extension.jsonWithOption

import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

@Serializable
data class RemoteMailboxInfo(
    val messageCount: Int,
    val unseenCount: Int,
    val uidNext: String,
    val recentCount: Int,
    val highestModSeq: String?,
) {
    fun isNeedToSynchronize(info: RemoteMailboxInfo?): Boolean {
        if (info == null) {
            // With no earlier snapshot, only a non-empty mailbox needs syncing, so messageCount 0
            // returns false.
            return messageCount > 0
        }

        // unseenCount and recentCount are not compared, so changes to only those never trigger a
        // sync.
        return messageCount != info.messageCount ||
                uidNext != info.uidNext ||
                highestModSeq != info.highestModSeq
    }

    fun toJson(): String = jsonWithOption.encodeToString(this)

    companion object {
        fun create(json: String?): RemoteMailboxInfo? {
            if (json.isNullOrBlank()) return null

            return jsonWithOption.decodeFromString<RemoteMailboxInfo>(json)
        }
    }
}
