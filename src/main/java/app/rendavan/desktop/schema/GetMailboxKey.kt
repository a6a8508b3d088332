/*
 * Holds one row's nullable mailboxKey, mainMailboxKey and sourceMailboxKey together.
 */
package app.rendavan.desktop.schema

public data class GetMailboxKey(
  public val mailboxKey: Long?,
  public val mainMailboxKey: Long?,
  public val sourceMailboxKey: Long?,
)
