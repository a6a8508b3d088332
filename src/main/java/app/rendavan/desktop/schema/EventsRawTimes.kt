/*
 * One EventsRawTimes row: an event's start, end, original instance time and last date, each kept
 * as text.
 */
package app.rendavan.desktop.schema

public data class EventsRawTimes(
  public val _id: Long,
  public val eventId: Long,
  public val dtstart_2445: String?,
  public val dtend_2445: String?,
  public val original_instance_time_2445: String?,
  public val last_date_2445: String?,
)
