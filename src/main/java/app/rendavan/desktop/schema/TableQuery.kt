/*
 * Runs a fixed SQL text with a binder on each execution and maps rows with the given mapper.
 * Listeners are registered with the driver under the table name, the same key that writes emit
 * through notifyQueries, so a change re-runs the query.
 */
package app.rendavan.desktop.schema

import app.cash.sqldelight.Query
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlPreparedStatement

/**
 * One parameterized SELECT over [table], as the generated per-query classes run it: it listens on
 * the table name, so a write that notifies [table] re-runs it, and [binder] binds the arguments.
 */
internal class TableQuery<out T : Any>(
  private val driver: SqlDriver,
  private val table: String,
  private val label: String,
  private val sql: String,
  private val argCount: Int,
  private val binder: SqlPreparedStatement.() -> Unit,
  mapper: (SqlCursor) -> T,
) : Query<T>(mapper) {
  override fun addListener(listener: Query.Listener) {
    driver.addListener(table, listener = listener)
  }

  override fun removeListener(listener: Query.Listener) {
    driver.removeListener(table, listener = listener)
  }

  /**
   * binder runs on every execution, so the values it captured are bound again each time.
   */
  override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
      driver.executeQuery(null, sql, mapper, argCount, binder)

  override fun toString(): String = "$table.sq:$label"
}
