/*
 * Offers a single read, an account's peak schedules, through the shared TableQuery helper, which
 * maps each row to a PeakSchedule.
 */
package app.rendavan.desktop.schema

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlDriver

/**
 * The peak-time sync schedules of the accounts: on a weekday (0 Sunday to 6), from a start to an
 * end minute of the day, the account syncs at its own interval.
 */
public class PeakScheduleQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * SELECT * is read by position, so the table's columns must stay in PeakSchedule's order; rows
   * sort by weekday, then by start.
   */
  public fun selectByAccountKey(accountKey: Long): Query<PeakSchedule> = TableQuery(driver, "PeakSchedule",
      "selectByAccountKey", "SELECT * FROM PeakSchedule WHERE accountKey = ? ORDER BY peakDay, startTime", 1,
      { bindLong(0, accountKey) }) { cursor ->
    PeakSchedule(cursor.getLong(0)!!, cursor.getLong(1)!!, cursor.getLong(2)!!, cursor.getLong(3)!!,
        cursor.getLong(4)!!, cursor.getLong(5)!!, cursor.getLong(6)!!)
  }
}
