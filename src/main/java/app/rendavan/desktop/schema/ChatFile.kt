/*
 * Holds one ChatFile row in the column order ChatFileQueries selects and binds. The nullable
 * fields are the columns that may be NULL, and an _id of 0 or less marks a row that save will
 * insert anew.
 */
package app.rendavan.desktop.schema

public data class ChatFile(
  public val _id: Long,
  public val accountKey: Long,
  public val chatRoomId: Long,
  public val parentRawId: Long,
  public val parentType: Long,
  public val parentServerId: String?,
  public val draft: Long,
  public val fileName: String,
  public val fileKey: String,
  public val contentType: String,
  public val contentUri: String?,
  public val fileSize: Long,
  public val dimension: String?,
  public val verify: String?,
  public val fileLink: String?,
  public val storageProvider: String?,
  public val overrideLatestTime: Long?,
  public val tempDigest: String?,
  public val updateTime: Long,
)
