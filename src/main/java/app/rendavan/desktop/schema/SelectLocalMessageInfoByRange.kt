/*
 * Holds one row of message info as nine immutable values.
 */
package app.rendavan.desktop.schema

/**
 * Only _id is non-null; the eight other fields may each be null.
 */
data class SelectLocalMessageInfoByRange (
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
