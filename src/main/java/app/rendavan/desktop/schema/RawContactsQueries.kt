/*
 * Maps the RawContacts table to and from column-name maps. Reads go through rows(), which selects
 * COLUMNS in order, and row(), which types each value by the TEXT and BYTES sets. Writes filter
 * the caller's keys against COLUMNS and bind the values with bind(). Deletes clear the matching
 * RawContactsData rows first.
 */
package app.rendavan.desktop.schema

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlPreparedStatement

/**
 * The RawContacts table: one row a contact, its multi-value fields in RawContactsData. Rows are
 * read as column-to-value maps and written from them; only the table's columns are written.
 */
public class RawContactsQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  public fun selectById(_id: Long): Query<Map<String, Any?>> = rows("selectById", "_id = ?", 1) { bindLong(0, _id) }

  public fun selectByMailbox(mailboxKey: Long): Query<Map<String, Any?>> = rows("selectByMailbox", "mailboxKey = ?", 1) { bindLong(0, mailboxKey) }

  public fun selectByServerId(mailboxKey: Long, serverId: String): Query<Map<String, Any?>> =
      rows("selectByServerId", "mailboxKey = ? AND serverId = ?", 2) { bindLong(0, mailboxKey); bindString(1, serverId) }

  /**
   * The always-true 1 = 1 lets selectAll reuse rows(), which always adds a WHERE clause.
   */
  public fun selectAll(): Query<Map<String, Any?>> = rows("selectAll", "1 = 1", 0) {}

  /** Inserts a row of the [values] that name columns of the table; gives its id. */
  public fun insert(values: Map<String, Any?>): Long {
    // Keys that aren't columns are dropped without error, so only names from COLUMNS reach the SQL
    // text; an "_id" key is kept and sets the new row's id.
    val columns = values.keys.filter { it in COLUMNS }
    driver.execute(null, """INSERT INTO RawContacts (${columns.joinToString()}) VALUES (${columns.joinToString { "?" }})""", columns.size) {
      columns.forEachIndexed { index, column -> bind(index, values[column]) }
    }
    notifyQueries(1_417_201_433) { emit -> emit("RawContacts") }
    // Reads the new id with a second statement on the same driver; cursor.next() moves onto the
    // single result row before getLong.
    return driver.executeQuery(null, "SELECT last_insert_rowid()", { cursor -> cursor.next(); QueryResult.Value(cursor.getLong(0)!!) }, 0).value
  }

  /** Sets the columns of [values] on row [_id]; gives how many rows changed. */
  public fun update(_id: Long, values: Map<String, Any?>): Long {
    // _id is left out so the row's key cannot change; e.g. {display_name, starred} gives "SET
    // display_name = ?, starred = ? WHERE _id = ?" with _id bound at index 2.
    val columns = values.keys.filter { it in COLUMNS && it != "_id" }
    // With nothing to set, no statement runs and no notification goes out.
    if (columns.isEmpty()) return 0
    val changed = driver.execute(null, """UPDATE RawContacts SET ${columns.joinToString { "$it = ?" }} WHERE _id = ?""", columns.size + 1) {
      columns.forEachIndexed { index, column -> bind(index, values[column]) }
      bindLong(columns.size, _id)
    }.value
    notifyQueries(1_417_201_433) { emit -> emit("RawContacts") }
    return changed
  }

  public fun deleteById(_id: Long): Unit = delete("_id = ?", 1) { bindLong(0, _id) }

  public fun deleteByMailbox(mailboxKey: Long): Unit = delete("mailboxKey = ?", 1) { bindLong(0, mailboxKey) }

  public fun deleteByAccount(accountKey: Long): Unit = delete("accountKey = ?", 1) { bindLong(0, accountKey) }

  private fun delete(where: String, parameters: Int, binders: SqlPreparedStatement.() -> Unit) {
    // Data rows go first: once the RawContacts rows are gone, the subquery could no longer find
    // their ids. Both statements take the same where text and binders because they share the same
    // placeholders.
    driver.execute(null, """DELETE FROM RawContactsData WHERE rawContactId IN (SELECT _id FROM RawContacts WHERE $where)""", parameters, binders)
    driver.execute(null, """DELETE FROM RawContacts WHERE $where""", parameters, binders)
    // Only "RawContacts" is notified, not "RawContactsData".
    notifyQueries(1_417_201_433) { emit -> emit("RawContacts") }
  }

  /**
   * Turns a Kotlin value into a binding: null binds SQL NULL, a Boolean 1 or 0, any Number is cut
   * to a Long (2.7 becomes 2), and any other object binds its toString().
   */
  private fun SqlPreparedStatement.bind(index: Int, value: Any?) {
    when (value) {
      null -> bindString(index, null)
      is ByteArray -> bindBytes(index, value)
      is Boolean -> bindLong(index, if (value) 1 else 0)
      is Number -> bindLong(index, value.toLong())
      else -> bindString(index, value.toString())
    }
  }

  private fun rows(label: String, where: String, parameters: Int, binders: SqlPreparedStatement.() -> Unit): Query<Map<String, Any?>> =
      TableQuery(driver, "RawContacts", label, """SELECT ${COLUMNS.joinToString()} FROM RawContacts WHERE $where ORDER BY _id""",
          parameters, binders, ::row)

  /**
   * Reads each column at its index in COLUMNS, which matches the SELECT list of rows(); integer
   * columns come back as Long, and NULLs as null.
   */
  private fun row(cursor: SqlCursor): Map<String, Any?> = COLUMNS.withIndex().associate { (index, column) ->
    column to if (column in BYTES) cursor.getBytes(index) else if (column in TEXT) cursor.getString(index) else cursor.getLong(index)
  }

  public companion object {
    private val TEXT = setOf("serverId", "ewsChangeKey", "etag", "clientId", "categories", "pictureUrl", "display_name", "display_name_alt",
        "sort_key", "sort_key_alt", "custom_ringtone", "ldapContact", "fileAs", "jsonData", "diffJsonData", "extraData")
    private val BYTES = setOf("pictureBytes")

    /** The columns of RawContacts, _id first. */
    public val COLUMNS: List<String> = listOf("_id", "mailboxKey", "accountKey", "serverId", "ewsChangeKey", "etag", "syncDirty", "isDeleted",
        "status", "tryCount", "syncFlags", "flagsLoad", "clientId", "categories", "pictureBytes", "pictureUrl", "pictureSize", "display_name",
        "display_name_alt", "sort_key", "sort_key_alt", "flags", "custom_ringtone", "starred", "ldapContactSyncTime", "ldapContact",
        "hasPhone", "hasEmail", "fileAs", "jsonData", "diffJsonData", "extraData")

    /**
     * TEXT, BYTES and COLUMNS are declared above this so they are already set when CREATE is
     * built. Every column that isn't _id, text or blob becomes INTEGER NOT NULL DEFAULT 0, e.g.
     * starred.
     */
    public val CREATE: String = "CREATE TABLE RawContacts (" + COLUMNS.joinToString(", ") { column ->
      when (column) {
        "_id" -> "_id INTEGER PRIMARY KEY AUTOINCREMENT"
        in TEXT -> "$column TEXT"
        in BYTES -> "$column BLOB"
        else -> "$column INTEGER NOT NULL DEFAULT 0"
      }
    } + ")"
  }
}
