/*
 * Holds the list columns of one message row: id, display name, timestamp, subject, read, loaded,
 * favorite and attachment flags, keys, sync server id, snippet, priority and categories; all but
 * _id nullable.
 */
package app.rendavan.desktop.schema

public data class SelectListByMailboxId(
  public val _id: Long,
  public val displayName: String?,
  public val timeStamp: Long?,
  public val subject: String?,
  public val flagRead: Long?,
  public val flagLoaded: Long?,
  public val flagFavorite: Long?,
  public val flagAttachment: Long?,
  public val flags: Long?,
  public val mailboxKey: Long?,
  public val accountKey: Long?,
  public val syncServerId: String?,
  public val snippet: String?,
  public val priority: String?,
  public val categories: String?,
)
