/*
 * Holds an instance row: required _id, then nullable eventId, begin, end, startDay, endDay,
 * startMinute and endMinute.
 */
package app.rendavan.desktop.schema

public data class Instances(
  public val _id: Long,
  public val eventId: Long?,
  public val begin: Long?,
  public val end: Long?,
  public val startDay: Long?,
  public val endDay: Long?,
  public val startMinute: Long?,
  public val endMinute: Long?,
)
