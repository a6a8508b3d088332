/*
 * Wraps the nullable mailboxKey column of a one-column result row.
 */
package app.rendavan.desktop.schema

public data class FindMailboxIdsOnBridges(
  public val mailboxKey: Long?,
)
