/*
 * Holds one ChatItem row in the column order ChatItemQueries selects and binds. The queries read a
 * comment of 0 as a message and 1 as a comment under parentId, and an _id of 0 or less marks a row
 * that save inserts anew.
 */
package app.rendavan.desktop.schema

public data class ChatItem(
  public val _id: Long,
  public val accountKey: Long,
  public val chatRoomId: Long,
  public val comment: Long,
  public val serverId: String?,
  public val clientId: String?,
  public val parentId: String?,
  public val parentType: String?,
  public val sender: String,
  public val content: String,
  public val messageType: String,
  public val createTime: Long,
  public val updateTime: Long,
  public val flags: Long,
  public val sendStatus: Long,
  public val draftStatus: Long,
  public val commentCount: Long,
  public val extra: String,
)
