/*
 * Reads the RemindersSearch rows of several events at once and hands each row's four columns, in
 * select order, to a caller's mapper. The query listens on the RemindersSearch table name, and the
 * inherited RowQueries writes notify that same name, so any of them makes an open query re-run.
 */
package app.rendavan.desktop.schema

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class RemindersSearchQueries(
  driver: SqlDriver,
) : RowQueries(driver, "RemindersSearch") {
  public fun <T : Any> getRemidnersByEventIds(eventId: Collection<Long>, mapper: (
    _id: Long,
    eventId_: Long,
    minutes: Long,
    method: Long,
  ) -> T): Query<T> = GetRemidnersByEventIdsQuery(eventId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!
    )
  }

  private inner class GetRemidnersByEventIdsQuery<out T : Any>(
    public val eventId: Collection<Long>,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("RemindersSearch", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("RemindersSearch", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> {
      // createArguments builds one placeholder per id, e.g. three ids give "(?,?,?)", and the
      // driver is told the same count.
      val eventIdIndexes = createArguments(count = eventId.size)
      return driver.executeQuery(null, """SELECT RemindersSearch._id, RemindersSearch.eventId, RemindersSearch.minutes, RemindersSearch.method FROM RemindersSearch WHERE eventId IN $eventIdIndexes""", mapper, eventId.size) {
          // Binds each id at its position in the collection's iteration order, so binding n fills
          // placeholder n.
          eventId.forEachIndexed { index, eventId_ ->
            bindLong(index, eventId_)
          }
        }
    }

    override fun toString(): String = "RemindersSearch.sq:getRemidnersByEventIds"
  }
}
