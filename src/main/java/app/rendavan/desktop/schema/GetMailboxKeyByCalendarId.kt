/*
 * Wraps the nullable mailboxKey that a one-column query returns.
 */
package app.rendavan.desktop.schema

public data class GetMailboxKeyByCalendarId(
  public val mailboxKey: Long?,
)
