/*
 * Writes and reads the InstancesSearch table through the driver that RowQueries holds. Each write
 * runs its SQL and then calls notifyQueries with the table name, so queries listening on
 * InstancesSearch re-run. The readers go through withEvent, which joins each instance to its
 * ViewEventsSearch row.
 */
package app.rendavan.desktop.schema

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlDriver

public class InstancesSearchQueries(
  driver: SqlDriver,
) : RowQueries(driver, "InstancesSearch") {
  /**
   * Unlike insertIntoInstances, INSERT OR REPLACE makes SQLite delete a row that would break a
   * uniqueness constraint and then insert this one, instead of failing.
   */
  public fun replaceInstances(eventId: Long?, begin: Long?, end: Long?, startDay: Long?, endDay: Long?, startMinute: Long?, endMinute: Long?) {
    driver.execute(-273_538_178, """
        |INSERT OR REPLACE INTO InstancesSearch (
        |    eventId,
        |    begin,
        |    end,
        |    startDay,
        |    endDay,
        |    startMinute,
        |    endMinute
        |) VALUES (?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 7) {
      // Indexes are zero-based and follow the column list; a null argument binds SQL NULL.
      bindLong(0, eventId)
      bindLong(1, begin)
      bindLong(2, end)
      bindLong(3, startDay)
      bindLong(4, endDay)
      bindLong(5, startMinute)
      bindLong(6, endMinute)
    }
    notifyQueries(-273_538_178) { emit ->
      emit("InstancesSearch")
    }
  }

  /**
   * This is a plain INSERT, so a constraint clash makes driver.execute throw, and notifyQueries is
   * then never reached.
   */
  public fun insertIntoInstances(eventId: Long?, begin: Long?, end: Long?, startDay: Long?, endDay: Long?, startMinute: Long?, endMinute: Long?) {
    driver.execute(1_315_465_201, """
        |INSERT INTO InstancesSearch (
        |    eventId,
        |    begin,
        |    end,
        |    startDay,
        |    endDay,
        |    startMinute,
        |    endMinute
        |) VALUES (?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 7) {
      bindLong(0, eventId)
      bindLong(1, begin)
      bindLong(2, end)
      bindLong(3, startDay)
      bindLong(4, endDay)
      bindLong(5, startMinute)
      bindLong(6, endMinute)
    }
    notifyQueries(1_315_465_201) { emit ->
      emit("InstancesSearch")
    }
  }

  public fun deleteByEventId(eventId: Long?) {
    // The text switches between IS and = because = never matches NULL. With eventId null, IS
    // deletes the rows whose eventId is NULL, where = would delete none. Because the text varies,
    // the identifier passed is null.
    driver.execute(null, """DELETE FROM InstancesSearch WHERE eventId ${ if (eventId == null) "IS" else "=" } ?""", 1) {
      bindLong(0, eventId)
    }
    notifyQueries(356_215_743) { emit ->
      emit("InstancesSearch")
    }
  }

  /**
   * The args must follow the ? marks of the where text from left to right. selectBetween binds end
   * and then begin, so a range 100..200 keeps an instance 150..250 (150 <= 200 and 250 >= 100) and
   * drops one at 300..400. search binds each day bound twice: a null startDay makes "? IS NULL"
   * true, which leaves that side open. INNER JOIN drops instances that have no ViewEventsSearch
   * row.
   */
  private fun withEvent(label: String, where: String, vararg args: Any?) = rows(label, "SELECT InstancesSearch._id AS instanceId, " +
      "InstancesSearch.eventId, InstancesSearch.begin, InstancesSearch.end, InstancesSearch.startDay, InstancesSearch.endDay, " +
      "InstancesSearch.startMinute, InstancesSearch.endMinute, ViewEventsSearch.* FROM InstancesSearch INNER JOIN ViewEventsSearch " +
      "ON InstancesSearch.eventId = ViewEventsSearch._id WHERE $where ORDER BY InstancesSearch.begin, InstancesSearch._id", *args)

  /** The instances that meet [begin, end] (ms), with their events' and calendars' columns; declined ones (status 2) only without [hideDeclined]. */
  public fun selectBetween(begin: Long, end: Long, hideDeclined: Boolean) = withEvent("selectBetween",
      "InstancesSearch.begin <= ? AND InstancesSearch.end >= ? AND (? = 0 OR selfAttendeeStatus != 2)", end, begin, hideDeclined)

  /**
   * The instances in the days [startDay, endDay] (Julian; a null bound is open) whose title,
   * description, location or organizer holds [keyword] (null: any).
   */
  public fun search(keyword: String?, startDay: Long?, endDay: Long?, hideDeclined: Boolean) = withEvent("search",
      "(? IS NULL OR InstancesSearch.endDay >= ?) AND (? IS NULL OR InstancesSearch.startDay <= ?) AND (? = 0 OR selfAttendeeStatus != 2) " +
      "AND (? IS NULL OR title LIKE '%' || ? || '%' OR description LIKE '%' || ? || '%' OR eventLocation LIKE '%' || ? || '%' " +
      "OR organizer LIKE '%' || ? || '%')", startDay, startDay, endDay, endDay, hideDeclined, keyword, keyword, keyword, keyword, keyword)
}
