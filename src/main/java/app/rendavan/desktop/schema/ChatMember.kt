/*
 * A row of the ChatMember table, built by ChatMemberQueries' cursor mapper.
 */
package app.rendavan.desktop.schema

public data class ChatMember(
  public val _id: Long,
  public val accountKey: Long,
  public val email: String,
  public val name: String?,
  public val avatarUrl: String?,
  public val createdAt: Long,
)
