/*
 * Has the same nine fields as the message package's class of this name, but it is a separate type,
 * so their values are not interchangeable.
 */
package app.rendavan.desktop.schema.messageUpdate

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
