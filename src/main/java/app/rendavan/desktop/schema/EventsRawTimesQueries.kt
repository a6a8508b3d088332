/*
 * Wraps SQL over the EventsRawTimes table behind a SqlDriver. It offers one joined read of each
 * row's raw start and end strings along with its event's timezone, plus insert, insert-or-replace
 * and delete writes. Each write runs its statement and then calls notifyQueries for
 * EventsRawTimes, so any active Query registered on that table runs again. The read is registered
 * on both EventsRawTimes and Events.
 */
package app.rendavan.desktop.schema

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlPreparedStatement

public class EventsRawTimesQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Columns are read by position 0 to 3 in SELECT order, and eventId is asserted non-null. The
   * inner join drops any raw-time row whose eventId matches no Events._id.
   */
  public fun <T : Any> selectEventsRawTimes(mapper: (
    eventId: Long,
    dtstart_2445: String?,
    dtend_2445: String?,
    timezone: String?,
  ) -> T): Query<T> = Query(-940470799, arrayOf("EventsRawTimes", "Events"), driver, "EventsRawTimes.sq", "selectEventsRawTimes", """
  |SELECT
  |    EventsRawTimes.eventId AS event_id,
  |    EventsRawTimes.dtstart_2445 AS dtstart_2445,
  |    EventsRawTimes.dtend_2445 AS dtend_2445,
  |    Events.eventTimezone AS timezone
  |FROM
  |    EventsRawTimes
  |JOIN
  |    Events ON EventsRawTimes.eventId = Events._id
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1),
      cursor.getString(2),
      cursor.getString(3)
    )
  }

  /**
   * The default mapper packs each row into a SelectEventsRawTimes.
   */
  public fun selectEventsRawTimes(): Query<SelectEventsRawTimes> = selectEventsRawTimes { event_id,
      dtstart_2445, dtend_2445, timezone ->
    SelectEventsRawTimes(
      event_id,
      dtstart_2445,
      dtend_2445,
      timezone
    )
  }

  public fun insert(EventsRawTimes: EventsRawTimes) {
    driver.execute(-1063751465, """
        |INSERT INTO EventsRawTimes (
        |    eventId,
        |    dtstart_2445,
        |    dtend_2445,
        |    original_instance_time_2445,
        |    last_date_2445
        |) VALUES (?, ?, ?, ?, ?)
        """.trimMargin(), 5) {
          // Bind indices are zero-based and follow the placeholder order, so the column list and
          // the binds must change together.
          bindLong(0, EventsRawTimes.eventId)
          bindString(1, EventsRawTimes.dtstart_2445)
          bindString(2, EventsRawTimes.dtend_2445)
          bindString(3, EventsRawTimes.original_instance_time_2445)
          bindString(4, EventsRawTimes.last_date_2445)
        }
    notifyQueries(-1063751465) { emit ->
      emit("EventsRawTimes")
    }
  }

  /**
   * On a unique-key conflict, SQLite deletes the existing row and inserts this one, so all five
   * columns are overwritten, nulls included.
   */
  public fun replaceIntoEventsRawTimes(
    eventId: Long,
    dtstart_2445: String?,
    dtend_2445: String?,
    original_instance_time_2445: String?,
    last_date_2445: String?,
  ) {
    driver.execute(-2000471635, """
        |INSERT OR REPLACE INTO EventsRawTimes (
        |    eventId,
        |    dtstart_2445,
        |    dtend_2445,
        |    original_instance_time_2445,
        |    last_date_2445
        |) VALUES (?, ?, ?, ?, ?)
        """.trimMargin(), 5) {
          bindLong(0, eventId)
          bindString(1, dtstart_2445)
          bindString(2, dtend_2445)
          bindString(3, original_instance_time_2445)
          bindString(4, last_date_2445)
        }
    notifyQueries(-2000471635) { emit ->
      emit("EventsRawTimes")
    }
  }

  public fun deleteFromEventsRawTimes(eventId: Long) {
    driver.execute(-1706199510, """
        |DELETE FROM EventsRawTimes
        |WHERE eventId = ?
        """.trimMargin(), 1) {
          bindLong(0, eventId)
        }
    notifyQueries(-1706199510) { emit ->
      emit("EventsRawTimes")
    }
  }

  /**
   * Runs the same DELETE as deleteFromEventsRawTimes under a separate statement identifier.
   */
  public fun deleteByEventId(eventId: Long) {
    driver.execute(-1146837195, """
        |DELETE FROM EventsRawTimes
        |WHERE eventId = ?
        """.trimMargin(), 1) {
          bindLong(0, eventId)
        }
    notifyQueries(-1146837195) { emit ->
      emit("EventsRawTimes")
    }
  }
}
