/*
 * Writes one property by binding key and then value; INSERT OR REPLACE overwrites a row that
 * conflicts on a key instead of failing.
 */
package app.rendavan.desktop.schema

import app.cash.sqldelight.db.SqlDriver

/** The queries of CalendarCache: the calendar store's properties, a value by key. */
public class CalendarCacheQueries(
  driver: SqlDriver,
) : RowQueries(driver, "CalendarCache") {
  public fun replace(key: String, value: String?): Long = write("INSERT OR REPLACE INTO CalendarCache (key, value) VALUES (?, ?)", key, value)
}
