/*
 * Holds one SuggestContact row; only personal may be null.
 */
package app.rendavan.desktop.schema

public data class SuggestContact(
  public val _id: Long,
  public val accountKey: Long,
  public val personal: String?,
  public val emailAddress: String,
  public val vip: Long,
  public val rank: Long,
  public val replyFlag: Long,
)
