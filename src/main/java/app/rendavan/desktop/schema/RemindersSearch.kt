/*
 * Holds one RemindersSearch row as four non-null Long values: id, event id, minutes and method.
 */
package app.rendavan.desktop.schema

public data class RemindersSearch(
  public val _id: Long,
  public val eventId: Long,
  public val minutes: Long,
  public val method: Long,
)
