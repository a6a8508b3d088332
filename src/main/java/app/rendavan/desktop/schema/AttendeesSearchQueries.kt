/*
 * Reads the AttendeesSearch table in three ways: one attendee's status and name by event and
 * email, all attendees of several events, or the attendees of one event with a given relationship.
 * Each public read wraps an inner Query class that listens on the "AttendeesSearch" key. Each
 * class binds the arguments it captured at creation on every run, so a re-run after a table change
 * uses the same arguments. The generic overloads pass each row's columns, by position, to the
 * caller's mapper. The plain overload builds a GetAttendeeStatusAndName instead.
 */
package app.rendavan.desktop.schema

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.rendavan.desktop.schema.attendeesSearch.GetAttendeeStatusAndName

public class AttendeesSearchQueries(
  driver: SqlDriver,
) : RowQueries(driver, "AttendeesSearch") {
  /**
   * Both columns are nullable, so they reach the mapper without !!; no match yields no rows.
   */
  public fun <T : Any> getAttendeeStatusAndName(eventId: Long, attendeeEmail: String, mapper: (
    attendeeStatus: Long?,
    attendeeName: String?,
  ) -> T): Query<T> = GetAttendeeStatusAndNameQuery(eventId, attendeeEmail) { cursor ->
    mapper(
      cursor.getLong(0),
      cursor.getString(1)
    )
  }

  /**
   * Delegates to the generic overload with the GetAttendeeStatusAndName constructor as the mapper.
   */
  public fun getAttendeeStatusAndName(eventId: Long, attendeeEmail: String): Query<GetAttendeeStatusAndName> = getAttendeeStatusAndName(eventId, attendeeEmail) { attendeeStatus, attendeeName ->
    GetAttendeeStatusAndName(
      attendeeStatus,
      attendeeName
    )
  }

  /**
   * An empty collection yields no rows, because the IN list is then empty.
   */
  public fun <T : Any> getAttendeesByEventIds(eventId: Collection<Long>, mapper: (
    _id: Long,
    eventId_: Long,
    attendeeName: String?,
    attendeeEmail: String?,
    attendeeStatus: Long?,
    attendeeRelationship: Long?,
    attendeeType: Long?,
    attendeeIdentity: String?,
    attendeeIdNamespace: String?,
  ) -> T): Query<T> = GetAttendeesByEventIdsQuery(eventId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2),
      cursor.getString(3),
      cursor.getLong(4),
      cursor.getLong(5),
      cursor.getLong(6),
      cursor.getString(7),
      cursor.getString(8)
    )
  }

  /**
   * Rows whose attendeeRelationship is NULL never match, because = does not match NULL.
   */
  public fun <T : Any> getAttendeesByEventIdAndRelationShip(eventId: Long, attendeeRelationship: Long, mapper: (
    _id: Long,
    eventId_: Long,
    attendeeName: String?,
    attendeeEmail: String?,
    attendeeStatus: Long?,
    attendeeRelationship_: Long?,
    attendeeType: Long?,
    attendeeIdentity: String?,
    attendeeIdNamespace: String?,
  ) -> T): Query<T> = GetAttendeesByEventIdAndRelationShipQuery(eventId, attendeeRelationship) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2),
      cursor.getString(3),
      cursor.getLong(4),
      cursor.getLong(5),
      cursor.getLong(6),
      cursor.getString(7),
      cursor.getString(8)
    )
  }

  private inner class GetAttendeeStatusAndNameQuery<out T : Any>(
    public val eventId: Long,
    public val attendeeEmail: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Registers on "AttendeesSearch", the key that writes to that table notify.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("AttendeesSearch", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("AttendeesSearch", listener = listener)
    }

    /**
     * The fixed number lets the driver reuse one prepared statement across runs.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1_986_687_855, """SELECT attendeeStatus, attendeeName FROM AttendeesSearch WHERE eventId = ? AND attendeeEmail = ?""", mapper, 2) {
      bindLong(0, eventId)
      bindString(1, attendeeEmail)
    }

    override fun toString(): String = "AttendeesSearch.sq:getAttendeeStatusAndName"
  }

  private inner class GetAttendeesByEventIdsQuery<out T : Any>(
    public val eventId: Collection<Long>,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("AttendeesSearch", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("AttendeesSearch", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> {
      // Builds one ? per id: three ids give "(?,?,?)".
      val eventIdIndexes = createArguments(count = eventId.size)
      // Passes null as identifier because the SQL text changes with the number of ids, so no
      // statement is cached under an id.
      return driver.executeQuery(null, """SELECT AttendeesSearch._id, AttendeesSearch.eventId, AttendeesSearch.attendeeName, AttendeesSearch.attendeeEmail, AttendeesSearch.attendeeStatus, AttendeesSearch.attendeeRelationship, AttendeesSearch.attendeeType, AttendeesSearch.attendeeIdentity, AttendeesSearch.attendeeIdNamespace FROM AttendeesSearch WHERE eventId IN $eventIdIndexes""", mapper, eventId.size) {
          // Ids bind from index 0 in the collection's iteration order.
          eventId.forEachIndexed { index, eventId_ ->
            bindLong(index, eventId_)
          }
        }
    }

    override fun toString(): String = "AttendeesSearch.sq:getAttendeesByEventIds"
  }

  private inner class GetAttendeesByEventIdAndRelationShipQuery<out T : Any>(
    public val eventId: Long,
    public val attendeeRelationship: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("AttendeesSearch", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("AttendeesSearch", listener = listener)
    }

    /**
     * Binds eventId first, then attendeeRelationship, matching the order of the two ? marks.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1_262_112_541, """SELECT AttendeesSearch._id, AttendeesSearch.eventId, AttendeesSearch.attendeeName, AttendeesSearch.attendeeEmail, AttendeesSearch.attendeeStatus, AttendeesSearch.attendeeRelationship, AttendeesSearch.attendeeType, AttendeesSearch.attendeeIdentity, AttendeesSearch.attendeeIdNamespace FROM AttendeesSearch WHERE eventId = ? AND attendeeRelationship = ?""", mapper, 2) {
      bindLong(0, eventId)
      bindLong(1, attendeeRelationship)
    }

    override fun toString(): String = "AttendeesSearch.sq:getAttendeesByEventIdAndRelationShip"
  }
}
