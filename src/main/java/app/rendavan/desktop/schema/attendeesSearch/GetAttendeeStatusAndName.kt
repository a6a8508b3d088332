/*
 * Holds one row's attendeeStatus and attendeeName, both nullable.
 */
package app.rendavan.desktop.schema.attendeesSearch

public data class GetAttendeeStatusAndName(
  public val attendeeStatus: Long?,
  public val attendeeName: String?,
)
