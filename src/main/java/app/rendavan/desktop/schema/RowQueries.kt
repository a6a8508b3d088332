/*
 * Gives generic reads and writes over one named table, with rows as column-to-value maps and
 * filters as column-value pairs. Every column name a caller passes is checked against the table's
 * columns, read once from SQLite's table_info, before it is put into SQL, and values always go in
 * as bound parameters. Reads are TableQuery objects listening on the table name, and every write
 * goes through write, which notifies that name, so open queries on this table re-run after each
 * change.
 */
package app.rendavan.desktop.schema

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlPreparedStatement
import app.cash.sqldelight.driver.jdbc.JdbcCursor

/**
 * The queries of a calendar table whose rows are read and written as column-to-value maps (the
 * calendar's rows are built from them): a SELECT gives each row's columns by name with SQLite's own
 * value types (integers as Long); the writes by columns name only columns the table has, and bind every value as a
 * parameter.
 */
public open class RowQueries(
  driver: SqlDriver,
  protected val table: String,
) : TransacterImpl(driver) {
  /** The table's columns, as SQLite lists them. */
  public val columns: Set<String> by lazy {
    // Column 1 of table_info is the column name; the set is filled on first use and never re-read,
    // so columns added to the table later are not seen.
    driver.executeQuery(null, "PRAGMA table_info($table)", { cursor ->
      QueryResult.Value(buildSet { while (cursor.next().value) add(cursor.getString(1)!!) })
    }, 0).value
  }

  /** The rows whose [where] columns hold the given values, in _id order. */
  public fun selectBy(vararg where: Pair<String, Any?>): Query<MutableMap<String, Any?>> =
      rows("selectBy", "SELECT * FROM $table WHERE ${condition(where)} ORDER BY _id", *where.values())

  /** The rows whose [column] holds one of [values]. */
  public fun selectIn(column: String, values: Collection<Any?>): Query<MutableMap<String, Any?>> =
      rows("selectIn", "SELECT * FROM $table WHERE ${checked(column)} IN (${values.joinToString { "?" }}) ORDER BY _id", *values.toTypedArray())

  /**
   * Inserts a row of the [values] that name columns of the table; a null (and an _id of 0 or less)
   * is left to the column's default. Gives the row's id.
   */
  public fun insert(values: Map<String, Any?>): Long {
    // A key is kept only if the table has that column and its value is non-null, and _id only when
    // it is a number above 0. E.g. {_id=0, title="x", foo=1} on a table without foo leaves just
    // [title].
    val names = values.keys.filter { it in columns && values[it] != null && (it != "_id" || ((values[it] as? Number)?.toLong() ?: 0) > 0) }
    // With no names left, every column takes its default.
    val sql = if (names.isEmpty()) "INSERT INTO $table DEFAULT VALUES"
        else "INSERT INTO $table (${names.joinToString()}) VALUES (${names.joinToString { "?" }})"
    // One transaction, so that the id is read on the connection that inserted the row.
    return transactionWithResult {
      write(sql, *names.map { values[it] }.toTypedArray())
      driver.executeQuery(null, "SELECT last_insert_rowid()", { cursor -> cursor.next(); QueryResult.Value(cursor.getLong(0)!!) }, 0).value
    }
  }

  /** Sets the columns of [values] on the rows whose [where] columns hold the given values; gives how many changed. */
  public fun updateBy(values: Map<String, Any?>, vararg where: Pair<String, Any?>): Long {
    // _id is never set and unknown keys are dropped; a null value is bound as NULL, so it clears
    // that column.
    val names = values.keys.filter { it in columns && it != "_id" }
    // Nothing to set means no statement runs and no listener is notified.
    if (names.isEmpty()) return 0
    // Bindings go SET values first, then where values, matching the placeholder order; an empty
    // where matches every row.
    return write("UPDATE $table SET ${names.joinToString { "$it = ?" }} WHERE ${condition(where)}", *(names.map { values[it] } + where.values()).toTypedArray())
  }

  public fun deleteBy(vararg where: Pair<String, Any?>): Long = write("DELETE FROM $table WHERE ${condition(where)}", *where.values())

  /**
   * An empty collection returns 0 without running SQL or notifying.
   */
  public fun deleteIn(column: String, values: Collection<Any?>): Long =
      if (values.isEmpty()) 0 else write("DELETE FROM $table WHERE ${checked(column)} IN (${values.joinToString { "?" }})", *values.toTypedArray())

  public fun deleteAll(): Long = write("DELETE FROM $table")

  /** A query over [sql] whose rows are column-to-value maps; it re-runs when this table changes. */
  protected fun rows(label: String, sql: String, vararg args: Any?): Query<MutableMap<String, Any?>> =
      TableQuery(driver, table, label, sql, args.size, { args.forEachIndexed { index, value -> bind(index, value) } }, ::row)

  /** Runs a write of [sql] with [args] bound in order; gives how many rows changed. */
  protected fun write(sql: String, vararg args: Any?): Long {
    val changed = driver.execute(null, sql, args.size) { args.forEachIndexed { index, value -> bind(index, value) } }.value
    // Notifies even when no row changed, so listening queries re-run after every write.
    notifyTable()
    return changed
  }

  /**
   * The emitted table name is the key TableQuery listens on; the hash code only serves as the
   * identifier.
   */
  private fun notifyTable() = notifyQueries(table.hashCode()) { emit -> emit(table) }

  /**
   * Throws IllegalArgumentException for a name not in columns, so only real column names reach the
   * SQL text.
   */
  private fun checked(column: String): String = column.also { require(it in columns) { "$table has no column $it" } }

  /** "a = ? AND b IS ?" for the columns of [where]; a null value matches a NULL column. */
  private fun condition(where: Array<out Pair<String, Any?>>): String =
      if (where.isEmpty()) "1 = 1" else where.joinToString(" AND ") { (column, value) -> checked(column) + if (value == null) " IS ?" else " = ?" }

  private fun Array<out Pair<String, Any?>>.values(): Array<Any?> = map { it.second }.toTypedArray()

  private fun row(cursor: SqlCursor): MutableMap<String, Any?> {
    // Needs the JDBC driver's cursor, as any other SqlCursor fails this cast; the ResultSet gives
    // each column's label and value without knowing the table's shape.
    val result = (cursor as JdbcCursor).resultSet
    val meta = result.metaData
    // JDBC columns are numbered from 1; Int values become Long, so integers always come back as
    // Long.
    return (1..meta.columnCount).associateTo(mutableMapOf()) { index ->
      meta.getColumnLabel(index) to result.getObject(index).let { if (it is Int) it.toLong() else it }
    }
  }

  private fun SqlPreparedStatement.bind(index: Int, value: Any?) {
    // Double and Float are matched before Number so they keep their fraction; other numbers bind
    // as Long, Boolean as 1 or 0, null as NULL and anything else as its toString().
    when (value) {
      null -> bindString(index, null)
      is ByteArray -> bindBytes(index, value)
      is Boolean -> bindLong(index, if (value) 1 else 0)
      is Double, is Float -> bindDouble(index, (value as Number).toDouble())
      is Number -> bindLong(index, value.toLong())
      else -> bindString(index, value.toString())
    }
  }
}
