/*
 * Reads LDAPServerSetting rows. Every query selects all columns and turns each cursor row into an
 * LDAPServerSetting through row. selectAll uses SQLDelight's Query factory with the table as its
 * key. The two filtered reads share SelectQuery, which binds a single Long and listens on the same
 * table, so writes that emit LDAPServerSetting re-run them.
 */
package app.rendavan.desktop.schema

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class LDAPServerSettingQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Reads by position, so it depends on SELECT * returning the table's columns in the order of
   * LDAPServerSetting. A NULL in any column read with !! throws NullPointerException.
   */
  private fun row(cursor: SqlCursor): LDAPServerSetting = LDAPServerSetting(
    cursor.getLong(0)!!,
    cursor.getLong(1)!!,
    cursor.getString(2),
    cursor.getString(3),
    cursor.getLong(4)!!,
    cursor.getLong(5)!!,
    cursor.getString(6),
    cursor.getString(7),
    cursor.getString(8),
    cursor.getLong(9)!!
  )

  public fun selectAll(): Query<LDAPServerSetting> = Query(-1_425_530_174, arrayOf("LDAPServerSetting"), driver,
      "LDAPServerSetting.sq", "selectAll", """SELECT * FROM LDAPServerSetting""") { row(it) }

  public fun selectByAccountKey(accountKey: Long): Query<LDAPServerSetting> = SelectQuery(
      -1_206_327_902, "selectByAccountKey", """SELECT * FROM LDAPServerSetting WHERE accountKey = ?""", accountKey) { row(it) }

  public fun selectByFlags(flags: Long): Query<LDAPServerSetting> = SelectQuery(
      1_613_284_117, "selectByFlags", """SELECT * FROM LDAPServerSetting WHERE flags = ?""", flags) { row(it) }

  /**
   * One class serves both filtered reads: each passes its own identifier, label and SQL, and value
   * fills the single placeholder at index 0.
   */
  private inner class SelectQuery<out T : Any>(
    private val identifier: Int,
    private val label: String,
    private val sql: String,
    public val value: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("LDAPServerSetting", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("LDAPServerSetting", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(identifier, sql, mapper, 1) {
      bindLong(0, value)
    }

    override fun toString(): String = "LDAPServerSetting.sq:$label"
  }
}
