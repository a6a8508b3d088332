/*
 * Holds one message info row with the same nine fields, types and order as
 * SelectLocalMessageInfoByRange.
 */
package app.rendavan.desktop.schema

/**
 * Equality and hashCode cover all nine fields, so two rows are equal only when every value
 * matches.
 */
data class SelectLocalMessageInfoByTimestamp (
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
