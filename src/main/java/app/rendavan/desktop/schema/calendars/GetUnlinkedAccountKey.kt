/*
 * Holds one nullable accountKey value read from a calendars query.
 */
package app.rendavan.desktop.schema.calendars

public data class GetUnlinkedAccountKey(
  public val accountKey: Long?,
)
