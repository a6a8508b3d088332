/*
 * Keeps a single row by always writing _id 1 with INSERT OR REPLACE. Writing min 0 and max 500,
 * then min 5 and max 9, leaves only 5 and 9.
 */
package app.rendavan.desktop.schema

import app.cash.sqldelight.db.SqlDriver

/** The queries of CalendarMetaData: its one row, the zone the instances were expanded in and the range (ms) they cover. */
public class CalendarMetaDataQueries(
  driver: SqlDriver,
) : RowQueries(driver, "CalendarMetaData") {
  public fun replace(localTimezone: String?, minInstance: Long, maxInstance: Long): Long =
      write("INSERT OR REPLACE INTO CalendarMetaData (_id, localTimezone, minInstance, maxInstance) VALUES (1, ?, ?, ?)", localTimezone, minInstance, maxInstance)
}
