/*
 * Holds a row's nullable accountKey and mailboxKey, read in one query.
 */
package app.rendavan.desktop.schema

public data class GetAccountAndMailboxKeyById(
  public val accountKey: Long?,
  public val mailboxKey: Long?,
)
