/*
 * Keeps the queue of message state changes in the MessageStateChange table. insert adds one row a
 * message, updateNewValues folds later changes into that row, and the select queries read rows
 * back through row, always in _id order. Every write runs its SQL and then calls notifyQueries for
 * the table, so queries listening on it are told of the change. selectMaxId and
 * deleteByMessageKeys work as a pair so that changes queued during an up-sync survive it.
 */
package app.rendavan.desktop.schema

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlPreparedStatement

/**
 * The flag, category and draft changes of messages waiting to be sent to the server, one row a
 * message: old values as they were before the first change, new values as they are now (-1 or
 * NULL: unchanged). Every write notifies "MessageStateChange".
 */
public class MessageStateChangeQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Maps a SELECT * row by position, so the indexes must follow the table's column order: _id at
   * 0, then the columns in the order insert writes them. Each column read with !! throws if it
   * holds NULL.
   */
  private fun row(cursor: SqlCursor) = MessageStateChange(
    cursor.getLong(0)!!, cursor.getLong(1)!!, cursor.getString(2), cursor.getLong(3)!!,
    cursor.getLong(4)!!, cursor.getLong(5)!!, cursor.getLong(6)!!, cursor.getLong(7)!!,
    cursor.getLong(8)!!, cursor.getLong(9)!!, cursor.getString(10), cursor.getString(11),
    cursor.getString(12), cursor.getString(13), cursor.getLong(14)!!, cursor.getLong(15)!!,
    cursor.getLong(16)!!, cursor.getLong(17)!!, cursor.getString(18), cursor.getString(19),
    cursor.getLong(20)!!, cursor.getString(21), cursor.getLong(22)!!
  )

  /**
   * Builds the row queries: where is spliced into the SQL text and binder fills its argCount
   * parameters, so the two must agree.
   */
  private fun select(label: String, where: String, argCount: Int, binder: SqlPreparedStatement.() -> Unit):
      Query<MessageStateChange> = TableQuery(driver, "MessageStateChange", label,
      "SELECT * FROM MessageStateChange WHERE $where ORDER BY _id", argCount, binder, ::row)

  /**
   * All rows of the message, whatever their status.
   */
  public fun selectByMessageKey(messageKey: Long): Query<MessageStateChange> =
      select("selectByMessageKey", "messageKey = ?", 1) { bindLong(0, messageKey) }

  /**
   * The waiting changes (status 0) of one account.
   */
  public fun selectPendingByAccountKey(accountKey: Long): Query<MessageStateChange> =
      select("selectPendingByAccountKey", "accountKey = ? AND status = 0", 1) { bindLong(0, accountKey) }

  /**
   * Yields -1 when the account has no rows, because coalesce replaces the NULL that max returns on
   * an empty set. The result can go straight to deleteByMessageKeys, where -1 means no _id limit.
   */
  public fun selectMaxId(accountKey: Long): Query<Long> = TableQuery(driver, "MessageStateChange",
      "selectMaxId", "SELECT coalesce(max(_id), -1) FROM MessageStateChange WHERE accountKey = ?", 1,
      { bindLong(0, accountKey) }) { cursor -> cursor.getLong(0)!! }

  public fun insert(MessageStateChange: MessageStateChange) {
    // The column list leaves out _id, so the database assigns it. Bind index n goes to the n-th
    // listed column, 22 in all.
    driver.execute(1_311_977_236, """
        |INSERT INTO MessageStateChange(messageKey, messageServerId, accountKey, mailboxKey, status, oldFlagRead,
        |    newFlagRead, oldFlagFavorite, newFlagFavorite, oldFlagSubject, newFlagSubject, oldFlagType, newFlagType,
        |    flagStartTime, flagDueTime, flagCompleteTime, flagReminder, oldCategory, newCategory, draftFlags,
        |    fileReference, tryCount) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 22) {
      bindLong(0, MessageStateChange.messageKey)
      bindString(1, MessageStateChange.messageServerId)
      bindLong(2, MessageStateChange.accountKey)
      bindLong(3, MessageStateChange.mailboxKey)
      bindLong(4, MessageStateChange.status)
      bindLong(5, MessageStateChange.oldFlagRead)
      bindLong(6, MessageStateChange.newFlagRead)
      bindLong(7, MessageStateChange.oldFlagFavorite)
      bindLong(8, MessageStateChange.newFlagFavorite)
      bindString(9, MessageStateChange.oldFlagSubject)
      bindString(10, MessageStateChange.newFlagSubject)
      bindString(11, MessageStateChange.oldFlagType)
      bindString(12, MessageStateChange.newFlagType)
      bindLong(13, MessageStateChange.flagStartTime)
      bindLong(14, MessageStateChange.flagDueTime)
      bindLong(15, MessageStateChange.flagCompleteTime)
      bindLong(16, MessageStateChange.flagReminder)
      bindString(17, MessageStateChange.oldCategory)
      bindString(18, MessageStateChange.newCategory)
      bindLong(19, MessageStateChange.draftFlags)
      bindString(20, MessageStateChange.fileReference)
      bindLong(21, MessageStateChange.tryCount)
    }
    notifyQueries(1_311_977_236) { emit -> emit("MessageStateChange") }
  }

  /**
   * Takes the new values of a later change of a message that is already waiting; the old values
   * stay those from before its first change.
   */
  public fun updateNewValues(
    newFlagRead: Long,
    newFlagFavorite: Long,
    newFlagSubject: String?,
    newFlagType: String?,
    flagStartTime: Long,
    flagDueTime: Long,
    flagCompleteTime: Long,
    flagReminder: Long,
    newCategory: String?,
    draftFlags: Long,
    fileReference: String?,
    _id: Long,
  ) {
    // Sets status back to 0, so the merged row is waiting again. The old columns and tryCount are
    // left as they were.
    driver.execute(-463_250_587, """
        |UPDATE MessageStateChange SET newFlagRead = ?, newFlagFavorite = ?, newFlagSubject = ?, newFlagType = ?,
        |    flagStartTime = ?, flagDueTime = ?, flagCompleteTime = ?, flagReminder = ?, newCategory = ?,
        |    draftFlags = ?, fileReference = ?, status = 0 WHERE _id = ?
        """.trimMargin(), 12) {
      bindLong(0, newFlagRead)
      bindLong(1, newFlagFavorite)
      bindString(2, newFlagSubject)
      bindString(3, newFlagType)
      bindLong(4, flagStartTime)
      bindLong(5, flagDueTime)
      bindLong(6, flagCompleteTime)
      bindLong(7, flagReminder)
      bindString(8, newCategory)
      bindLong(9, draftFlags)
      bindString(10, fileReference)
      bindLong(11, _id)
    }
    notifyQueries(-463_250_587) { emit -> emit("MessageStateChange") }
  }

  private fun byMessageKeys(identifier: Int, statement: String, messageKeys: Collection<Long>, maxId: Long) {
    // One placeholder per key: three keys give (?,?,?), bound from index 2 after the two maxId
    // slots.
    val indexes = createArguments(count = messageKeys.size)
    // The text changes with the number of keys, so the statement gets a null identifier. maxId is
    // bound twice. With -1 the first test is true and every row of the listed messages is hit.
    // With 40 from selectMaxId taken before an up-sync, only rows with _id up to 40 are hit, and a
    // row 41 queued meanwhile is kept.
    driver.execute(null, "$statement WHERE (? < 0 OR _id <= ?) AND messageKey IN $indexes", 2 + messageKeys.size) {
      bindLong(0, maxId)
      bindLong(1, maxId)
      messageKeys.forEachIndexed { index, key -> bindLong(index + 2, key) }
    }
    // Notification uses the caller's fixed identifier, unlike the execute call above.
    notifyQueries(identifier) { emit -> emit("MessageStateChange") }
  }

  /**
   * Puts the changes of the messages back in the queue (status 0).
   */
  public fun requeue(messageKeys: Collection<Long>): Unit =
      byMessageKeys(-1_144_520_038, "UPDATE MessageStateChange SET status = 0", messageKeys, -1)

  /**
   * Counts on every row of the listed messages, whatever its status, because byMessageKeys gets -1
   * and so sets no _id limit.
   */
  public fun incrementTryCount(messageKeys: Collection<Long>): Unit =
      byMessageKeys(981_303_507, "UPDATE MessageStateChange SET tryCount = tryCount + 1", messageKeys, -1)

  /**
   * Drops the changes of the messages; with [maxId] not negative only rows up to that id, so
   * that a change queued while the up-sync ran stays.
   */
  public fun deleteByMessageKeys(messageKeys: Collection<Long>, maxId: Long): Unit =
      byMessageKeys(-2_077_960_141, "DELETE FROM MessageStateChange", messageKeys, maxId)

  /**
   * The messages of one mailbox are read here and on the server: old and new read values both 1.
   */
  public fun settleFlagRead(accountKey: Long, mailboxKey: Long) {
    // Touches every row of the mailbox, whatever its status or tryCount. Afterwards the old and
    // new read values of those rows no longer differ.
    driver.execute(-1_540_212_872, "UPDATE MessageStateChange SET oldFlagRead = 1, newFlagRead = 1 WHERE accountKey = ? AND mailboxKey = ?", 2) {
      bindLong(0, accountKey)
      bindLong(1, mailboxKey)
    }
    notifyQueries(-1_540_212_872) { emit -> emit("MessageStateChange") }
  }

  public fun deleteByAccountKey(accountKey: Long) {
    // Removes the account's whole queue, waiting or not.
    driver.execute(1_874_562_309, "DELETE FROM MessageStateChange WHERE accountKey = ?", 1) { bindLong(0, accountKey) }
    notifyQueries(1_874_562_309) { emit -> emit("MessageStateChange") }
  }
}
