/*
 * Reads and writes contact data rows: selectByRawContact gives each row's mimeType and data1 in
 * insertion order, replace swaps one mime type's row, and CREATE holds the table's DDL.
 */
package app.rendavan.desktop.schema

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlDriver

/** The RawContactsData table: a contact's data rows, each a mime type with its value in data1. */
public class RawContactsDataQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  public fun selectByRawContact(rawContactId: Long): Query<Pair<String, String?>> = TableQuery(driver, "RawContactsData",
      "selectByRawContact", """SELECT mimeType, data1 FROM RawContactsData WHERE rawContactId = ? ORDER BY _id""", 1,
      { bindLong(0, rawContactId) }) { cursor -> cursor.getString(0)!! to cursor.getString(1) }

  /** Replaces the data row of [mimeType] of a contact. */
  public fun replace(rawContactId: Long, mimeType: String, data1: String?) {
    // Deleting first keeps one row per contact and mime type; without it each replace would add
    // another row. The two statements are not wrapped in a transaction here.
    driver.execute(null, """DELETE FROM RawContactsData WHERE rawContactId = ? AND mimeType = ?""", 2) {
      bindLong(0, rawContactId)
      bindString(1, mimeType)
    }
    driver.execute(null, """INSERT INTO RawContactsData (rawContactId, mimeType, data1) VALUES (?, ?, ?)""", 3) {
      bindLong(0, rawContactId)
      bindString(1, mimeType)
      bindString(2, data1)
    }
    // A single notification follows both statements, so listeners re-run only once the new row is
    // in place.
    notifyQueries(-1_023_554_118) { emit -> emit("RawContactsData") }
  }

  public companion object {
    /**
     * Builds the DDL with data1 to data15 as TEXT columns, e.g. "... mimeType TEXT, data1 TEXT,
     * data2 TEXT, ..., data15 TEXT)"; this class uses only data1.
     */
    public val CREATE: String = "CREATE TABLE RawContactsData (_id INTEGER PRIMARY KEY AUTOINCREMENT, rawContactId INTEGER, mimeType TEXT, " +
        (1..15).joinToString(", ") { "data$it TEXT" } + ")"
  }
}
