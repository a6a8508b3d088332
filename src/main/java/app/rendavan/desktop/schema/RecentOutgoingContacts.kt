/*
 * One recent-recipient row; displayName and emailAddress may be null.
 */
package app.rendavan.desktop.schema

public data class RecentOutgoingContacts(
  public val _id: Long,
  public val accountId: Long,
  public val displayName: String?,
  public val emailAddress: String?,
  public val timestamp: Long,
)
