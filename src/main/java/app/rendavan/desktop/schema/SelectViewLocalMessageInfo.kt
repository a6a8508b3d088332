/*
 * Same shape as SelectLocalMessageRetryItem, but a separate type; only _id is guaranteed non-null.
 */
package app.rendavan.desktop.schema

data class SelectViewLocalMessageInfo(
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
