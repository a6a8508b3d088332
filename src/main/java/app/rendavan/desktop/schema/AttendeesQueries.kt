package app.rendavan.desktop.schema

import app.cash.sqldelight.db.SqlDriver

/** The queries of Attendees: an event's attendees, by RowQueries' reads and writes by columns. */
public class AttendeesQueries(
  driver: SqlDriver,
) : RowQueries(driver, "Attendees") {
  /** The attendees of the events other than their organizer (relationship 2). */
  public fun deleteNonOrganizers(eventId: Long): Long =
      write("DELETE FROM Attendees WHERE eventId = ? AND coalesce(attendeeRelationship, 0) != 2", eventId)
}
