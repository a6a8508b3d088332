/*
 * A row of PIMItemMove; every field but _id and tryCount may be null, so readers must handle
 * missing keys and server ids.
 */
package app.rendavan.desktop.schema

public data class PIMItemMove(
  public val _id: Long,
  public val mailboxKind: Long?,
  public val itemKey: Long?,
  public val serverId: String?,
  public val accountKey: Long?,
  public val status: Long?,
  public val tryCount: Long,
  public val srcFolderKey: Long?,
  public val dstFolderKey: Long?,
  public val srcFolderServerId: String?,
  public val dstFolderServerId: String?,
)
