/*
 * Holds one row as an immutable value: a non-null _id and eight nullable columns, compared field
 * by field.
 */
package app.rendavan.desktop.schema

data class SelectLocalMessageRetryItem(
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
