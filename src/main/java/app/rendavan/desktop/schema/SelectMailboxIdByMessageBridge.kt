/*
 * Holds one nullable mailboxKey value read from a query.
 */
package app.rendavan.desktop.schema

public data class SelectMailboxIdByMessageBridge(
  public val mailboxKey: Long?,
)
