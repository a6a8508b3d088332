/*
 * Holds one AttendeesSearch row: an attendee of event eventId, with nullable name, email, status,
 * relationship and type.
 */
package app.rendavan.desktop.schema

public data class AttendeesSearch(
  public val _id: Long,
  public val eventId: Long,
  public val attendeeName: String?,
  public val attendeeEmail: String?,
  public val attendeeStatus: Long?,
  public val attendeeRelationship: Long?,
  public val attendeeType: Long?,
  public val attendeeIdentity: String?,
  public val attendeeIdNamespace: String?,
)
