/*
 * Holds one message row, with every column except _id nullable.
 */
package app.rendavan.desktop.schema

public data class SelectLocalGmailMessageInfo(
  public val _id: Long,
  public val flagRead: Long?,
  public val flagFavorite: Long?,
  public val flagLoaded: Long?,
  public val syncServerId: String?,
  public val flags: Long?,
  public val timeStamp: Long?,
  public val categories: String?,
  public val historyId: Long?,
)
