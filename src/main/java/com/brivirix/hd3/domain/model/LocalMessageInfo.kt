/*
 * Holds one message's local flags, identifiers and timestamp, and builds them through mapper from
 * nullable Long and String values, where each missing number becomes zero or false.
 */
package com.brivirix.hd3.domain.model

data class LocalMessageInfo(
    val id: Long = 0,
    val flagRead: Boolean = false,
    val flagFavorite: Int = 0,
    val flagLoaded: Int = 0,
    val serverId: String? = null,
    val flags: Int = 0,
    val timestamp: Long = 0,
    val categories: String? = null,
    val historyId: Long = 0,
    var localChanged: Boolean = false
) {
    companion object {
        fun mapper(
            _id: Long,
            flagRead: Long?,
            flagFavorite: Long?,
            flagLoaded: Long?,
            syncServerId: String?,
            flags: Long?,
            timeStamp: Long?,
            categories: String?,
            historyId: Long?
        ): LocalMessageInfo {
            return LocalMessageInfo(
                id = _id,
                flagRead = flagRead != null && flagRead == 1L,
                flagFavorite = flagFavorite?.toInt() ?: 0,
                flagLoaded = flagLoaded?.toInt() ?: 0,
                serverId = syncServerId,
                flags = flags?.toInt() ?: 0,
                timestamp = timeStamp ?: 0,
                categories = categories,
                historyId = historyId ?: 0
            )
        }
    }
}
