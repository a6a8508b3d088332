/*
 * Reads and writes the OnlineMeeting table through a SqlDriver. Each write runs one statement and
 * then calls notifyQueries with the key "OnlineMeeting". The two reads are SelectQuery objects
 * that register their listeners under that same key, so any write makes observers of either read
 * run it again. Removal has two steps: markDeleted flags a row and keeps it, and deleteById takes
 * it out.
 */
package app.rendavan.desktop.schema

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class OnlineMeetingQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Builds an OnlineMeeting from a row by column position, so both SELECTs must list the ten
   * columns in this order; the !! calls throw if a non-nullable column comes back NULL.
   */
  private val mapper: (SqlCursor) -> OnlineMeeting = { cursor ->
    OnlineMeeting(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getString(4),
      cursor.getString(5),
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!
    )
  }

  /**
   * The newest meeting of [identity], [meetingType] and [accountKey] that isn't being removed.
   */
  public fun findMeeting(
    identity: String,
    meetingType: Long,
    accountKey: Long,
  ): Query<OnlineMeeting> = SelectQuery(-1_739_327_092, "findMeeting",
      """SELECT _id, identity, accountKey, meetingType, meetingInfo, meetingArg, tryCount, deleteFlag, dirty, timestamp FROM OnlineMeeting WHERE identity = ? AND meetingType = ? AND accountKey = ? AND deleteFlag = 0 ORDER BY _id DESC LIMIT 1""",
      3, { bindString(0, identity); bindLong(1, meetingType); bindLong(2, accountKey) })

  /**
   * Unlike findMeeting, this also returns rows that markDeleted has flagged, across all accounts,
   * oldest _id first.
   */
  public fun findMeetingsByType(meetingType: Long): Query<OnlineMeeting> = SelectQuery(49_547_128, "findMeetingsByType",
      """SELECT _id, identity, accountKey, meetingType, meetingInfo, meetingArg, tryCount, deleteFlag, dirty, timestamp FROM OnlineMeeting WHERE meetingType = ? ORDER BY _id""", 1, { bindLong(0, meetingType) })

  /**
   * Leaves tryCount and deleteFlag out of the column list, so a new row takes the table's defaults
   * for them; the new _id is not returned.
   */
  public fun insert(
    identity: String,
    accountKey: Long,
    meetingType: Long,
    meetingInfo: String?,
    meetingArg: String?,
    dirty: Long,
    timestamp: Long,
  ) {
    driver.execute(422_288_687, """INSERT INTO OnlineMeeting (identity, accountKey, meetingType, meetingInfo, meetingArg, dirty, timestamp) VALUES (?, ?, ?, ?, ?, ?, ?)""", 7) {
      bindString(0, identity)
      bindLong(1, accountKey)
      bindLong(2, meetingType)
      bindString(3, meetingInfo)
      bindString(4, meetingArg)
      bindLong(5, dirty)
      bindLong(6, timestamp)
    }
    // Inside a transaction SQLDelight holds this notification until commit; outside one, the
    // listeners of "OnlineMeeting" hear it at once.
    notifyQueries(422_288_687) { emit ->
      emit("OnlineMeeting")
    }
  }

  /**
   * Changes only identity, meetingInfo, meetingArg, dirty and timestamp of row [_id]; tryCount and
   * deleteFlag stay as they are, so a flagged row stays flagged.
   */
  public fun updateMeeting(
    identity: String,
    meetingInfo: String?,
    meetingArg: String?,
    dirty: Long,
    timestamp: Long,
    _id: Long,
  ) {
    driver.execute(-603_817_476, """UPDATE OnlineMeeting SET identity = ?, meetingInfo = ?, meetingArg = ?, dirty = ?, timestamp = ? WHERE _id = ?""", 6) {
      bindString(0, identity)
      bindString(1, meetingInfo)
      bindString(2, meetingArg)
      bindLong(3, dirty)
      bindLong(4, timestamp)
      bindLong(5, _id)
    }
    notifyQueries(-603_817_476) { emit ->
      emit("OnlineMeeting")
    }
  }

  /**
   * Stores [tryCount] as given rather than adding one, so counting up means passing the old count
   * plus one, e.g. 3 after 2.
   */
  public fun updateTryCount(tryCount: Long, _id: Long) {
    driver.execute(1_251_427_443, """UPDATE OnlineMeeting SET tryCount = ? WHERE _id = ?""", 2) {
      bindLong(0, tryCount)
      bindLong(1, _id)
    }
    notifyQueries(1_251_427_443) { emit ->
      emit("OnlineMeeting")
    }
  }

  /**
   * The meeting is to be removed from its service: flagged, and dirty until that is done.
   */
  public fun markDeleted(_id: Long) {
    // After this, findMeeting no longer returns the row, but findMeetingsByType still does until
    // deleteById removes it.
    driver.execute(1_422_340_054, """UPDATE OnlineMeeting SET deleteFlag = 1, dirty = 1 WHERE _id = ?""", 1) {
      bindLong(0, _id)
    }
    notifyQueries(1_422_340_054) { emit ->
      emit("OnlineMeeting")
    }
  }

  public fun deleteById(_id: Long) {
    driver.execute(1_650_603_923, """DELETE FROM OnlineMeeting WHERE _id = ?""", 1) {
      bindLong(0, _id)
    }
    notifyQueries(1_650_603_923) { emit ->
      emit("OnlineMeeting")
    }
  }

  public fun deleteAll() {
    driver.execute(468_885_952, """DELETE FROM OnlineMeeting""", 0)
    notifyQueries(468_885_952) { emit ->
      emit("OnlineMeeting")
    }
  }

  /**
   * A Query over OnlineMeeting whose SQL and bindings are fixed when it is made; every execute
   * runs the statement anew, so observers get fresh rows after a notification.
   */
  private inner class SelectQuery(
    private val identifier: Int,
    private val name: String,
    private val sql: String,
    private val parameters: Int,
    private val binders: app.cash.sqldelight.db.SqlPreparedStatement.() -> Unit,
  ) : Query<OnlineMeeting>(mapper) {
    /**
     * Listens under the same key that every write emits, so any insert, update or delete in this
     * class wakes this query's listeners.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("OnlineMeeting", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("OnlineMeeting", listener = listener)
    }

    /**
     * The identifier lets the driver reuse the prepared statement, and binders are applied on
     * every run, so each run binds the values captured when the query was made.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(identifier, sql, mapper, parameters, binders)

    override fun toString(): String = "OnlineMeeting.sq:$name"
  }
}
