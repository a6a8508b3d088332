package app.rendavan.desktop.schema

/** A row of TodoList or Notes: one synced task or note. Booleans are stored as 0 or 1. */
public data class SyncItem(
  public val _id: Long,
  public val accountKey: Long,
  public val mailboxKey: Long,
  public val serverId: String?,
  public val clientId: String?,
  public val changeKey: String?,
  public val etag: String?,
  public val historyId: Long?,
  public val originalServerId: String?,
  public val subject: String?,
  public val body: String?,
  public val bodyType: Long,
  public val size: Long,
  public val lastModifiedDate: Long,
  public val createdDate: Long,
  public val categories: String?,
  public val snippet: String?,
  public val tag: String?,
  public val status: Long,
  public val tryCount: Long,
  public val syncFlags: Long,
  public val flags: Long,
  public val syncDirty: Long,
  public val isDeleted: Long,
)
