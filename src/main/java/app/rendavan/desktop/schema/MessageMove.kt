/*
 * Holds one queued folder move as read from a MessageMove row. MessageMoveQueries builds it by
 * column index, so the property order must match the table's.
 */
package app.rendavan.desktop.schema

public data class MessageMove(
  public val _id: Long,
  public val messageKey: Long,
  public val messageServerId: String?,
  public val accountKey: Long,
  public val status: Long,
  public val srcFolderKey: Long,
  public val dstFolderKey: Long,
  public val srcFolderServerId: String?,
  public val dstFolderServerId: String?,
  public val tryCount: Long,
  public val remoteMessage: Long,
)
