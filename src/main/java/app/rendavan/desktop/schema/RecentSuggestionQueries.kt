/*
 * Reads and writes rows of the RecentSuggestion table through a SqlDriver. Each select returns a
 * Query whose SQL runs only when the Query is executed. Each Query subscribes to the
 * "RecentSuggestion" table key. Every write method runs its statement and then calls notifyQueries
 * with that key, so live queries over the table re-run and see the change.
 */
package app.rendavan.desktop.schema

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class RecentSuggestionQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * The mapper receives cursor columns 0 to 4 in the order the SELECT lists them. Only _id is
   * asserted non-null; a NULL there would throw.
   */
  public fun <T : Any> selectRecentSuggestions(
    kind: Long?,
    limit: Long,
    mapper: (
      _id: Long,
      suggestionData: String?,
      query: String?,
      timestamp: Long?,
      kind: Long?,
    ) -> T,
  ): Query<T> = SelectRecentSuggestionsQuery(kind, limit) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1),
      cursor.getString(2),
      cursor.getLong(3),
      cursor.getLong(4)
    )
  }

  /**
   * Builds plain RecentSuggestion rows. kind_ is renamed so it does not shadow the outer kind
   * parameter.
   */
  public fun selectRecentSuggestions(kind: Long?, limit: Long): Query<RecentSuggestion> =
      selectRecentSuggestions(kind, limit) { _id, suggestionData, query, timestamp, kind_ ->
    RecentSuggestion(
      _id,
      suggestionData,
      query,
      timestamp,
      kind_
    )
  }

  /**
   * display1 is bound to "query LIKE ?" without change, so the caller supplies any wildcards. For
   * example, "%cat%" matches "concat", while "cat" matches only exact text (with SQLite's usual
   * case folding for ASCII).
   */
  public fun <T : Any> queryRecentSuggestions(
    kind: Long?,
    display1: String,
    limit: Long,
    mapper: (
      _id: Long,
      suggestionData: String?,
      query: String?,
      timestamp: Long?,
      kind: Long?,
    ) -> T,
  ): Query<T> = QueryRecentSuggestionsQuery(kind, display1, limit) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1),
      cursor.getString(2),
      cursor.getLong(3),
      cursor.getLong(4)
    )
  }

  public fun queryRecentSuggestions(
    kind: Long?,
    display1: String,
    limit: Long,
  ): Query<RecentSuggestion> = queryRecentSuggestions(kind, display1, limit) { _id, suggestionData,
      query_, timestamp, kind_ ->
    RecentSuggestion(
      _id,
      suggestionData,
      query_,
      timestamp,
      kind_
    )
  }

  public fun insert(
    suggestionData: String?,
    query: String?,
    timestamp: Long?,
    kind: Long?,
  ) {
    // The same number is passed to notifyQueries below, which ties this statement to its change
    // notice.
    driver.execute(1_515_245_343,
        """INSERT INTO RecentSuggestion (suggestionData, query, timestamp, kind) VALUES (?, ?, ?,  ?)""", 4) {
          bindString(0, suggestionData)
          bindString(1, query)
          bindLong(2, timestamp)
          bindLong(3, kind)
        }
    // Notification comes after the insert, so listeners re-reading the table see the new row.
    notifyQueries(1_515_245_343) { emit ->
      emit("RecentSuggestion")
    }
  }

  /**
   * All four columns are overwritten, so passing null clears a column. An _id with no row changes
   * nothing, but listeners are still notified.
   */
  public fun update(
    suggestionData: String?,
    query: String?,
    timestamp: Long?,
    kind: Long?,
    _id: Long,
  ) {
    driver.execute(1_860_191_535,
        """UPDATE RecentSuggestion SET suggestionData = ?, query = ?, timestamp = ?, kind = ? WHERE _id = ?""", 5) {
          bindString(0, suggestionData)
          bindString(1, query)
          bindLong(2, timestamp)
          bindLong(3, kind)
          bindLong(4, _id)
        }
    notifyQueries(1_860_191_535) { emit ->
      emit("RecentSuggestion")
    }
  }

  public fun deleteByKind(kind: Long?) {
    // The SQL text depends on kind, so no fixed statement identifier is given. A null kind gives
    // "kind IS ?", which matches NULL rows, because "= NULL" never matches. A kind of 3 gives
    // "kind = ?".
    driver.execute(null, """DELETE FROM RecentSuggestion WHERE kind ${ if (kind == null) "IS" else
        "=" } ?""", 1) {
      bindLong(0, kind)
    }
    notifyQueries(222_799_356) { emit ->
      emit("RecentSuggestion")
    }
  }

  public fun updateTimestamp(timestamp: Long?, _id: Long) {
    driver.execute(1_825_859_751, """UPDATE RecentSuggestion SET timestamp = ? WHERE _id = ?""", 2) {
          bindLong(0, timestamp)
          bindLong(1, _id)
        }
    notifyQueries(1_825_859_751) { emit ->
      emit("RecentSuggestion")
    }
  }

  public fun deleteById(_id: Long) {
    driver.execute(1_220_342_147, """DELETE FROM RecentSuggestion WHERE _id = ?""", 1) {
      bindLong(0, _id)
    }
    notifyQueries(1_220_342_147) { emit ->
      emit("RecentSuggestion")
    }
  }

  /**
   * kind and limit are held so that every re-execution after a notification binds the same values.
   */
  private inner class SelectRecentSuggestionsQuery<out T : Any>(
    public val kind: Long?,
    public val limit: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("RecentSuggestion", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("RecentSuggestion", listener = listener)
    }

    /**
     * Rows come newest first by timestamp, cut to limit. The identifier is null because the text
     * changes between "IS" and "=".
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null, "SELECT RecentSuggestion._id, RecentSuggestion.suggestionData, RecentSuggestion.query, RecentSuggestion.timestamp, RecentSuggestion.kind FROM RecentSuggestion WHERE kind ${ if (kind == null) "IS" else "=" } ? ORDER BY timestamp DESC LIMIT ?", mapper, 2) {
      bindLong(0, kind)
      bindLong(1, limit)
    }

    override fun toString(): String = "RecentSuggestion.sq:selectRecentSuggestions"
  }

  private inner class QueryRecentSuggestionsQuery<out T : Any>(
    public val kind: Long?,
    public val display1: String,
    public val limit: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("RecentSuggestion", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("RecentSuggestion", listener = listener)
    }

    /**
     * This is the same kind filter and ordering as selectRecentSuggestions, plus a LIKE match on
     * the query column.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null, "SELECT RecentSuggestion._id, RecentSuggestion.suggestionData, RecentSuggestion.query, RecentSuggestion.timestamp, RecentSuggestion.kind FROM RecentSuggestion WHERE kind ${ if (kind == null) "IS" else "=" } ? AND query LIKE ? ORDER BY timestamp DESC  LIMIT ?", mapper, 3) {
      bindLong(0, kind)
      bindString(1, display1)
      bindLong(2, limit)
    }

    override fun toString(): String = "RecentSuggestion.sq:queryRecentSuggestions"
  }
}
