/*
 * Groups a non-null _id Long with eight nullable flag, sync, timestamp, category and history
 * fields into one immutable value.
 */
package app.rendavan.desktop.schema.message

data class SelectLocalMessageInfoByTimestampAndServerId(
    val _id: Long,
    val flagRead: Long?,
    val flagFavorite: Long?,
    val flagLoaded: Long?,
    val syncServerId: String?,
    val flags: Long?,
    val timeStamp: Long?,
    val categories: String?,
    val historyId: Long?,
)
