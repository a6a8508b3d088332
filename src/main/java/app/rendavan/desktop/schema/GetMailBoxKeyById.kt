/*
 * Wraps the single nullable mailboxKey column of one query row.
 */
package app.rendavan.desktop.schema

public data class GetMailBoxKeyById(
  public val mailboxKey: Long?,
)
