/*
 * Holds one message info row as nine immutable values, with only _id non-null.
 */
package app.rendavan.desktop.schema

/**
 * Destructuring follows field order, so component1 gives _id and component9 gives historyId.
 */
data class SelectLocalMessageInfoOnDeletes (
    val _id: Long,
    val flagRead: Long?,
    val flagFavorite: Long?,
    val flagLoaded: Long?,
    val syncServerId: String?,
    val flags: Long?,
    val timeStamp: Long?,
    val categories: String?,
    val historyId: Long?
)
