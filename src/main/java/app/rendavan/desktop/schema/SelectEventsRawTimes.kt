/*
 * Holds an event id with its raw start, end and time zone strings, each nullable.
 */
package app.rendavan.desktop.schema

public data class SelectEventsRawTimes(
  public val eventId: Long,
  public val dtstart_2445: String?,
  public val dtend_2445: String?,
  public val timezone: String?,
)
