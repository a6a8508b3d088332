/*
 * Holds one nullable mailboxKey value read from a query.
 */
package app.rendavan.desktop.schema

public data class SelectMailboxKeyByAccountId(
  public val mailboxKey: Long?,
)
