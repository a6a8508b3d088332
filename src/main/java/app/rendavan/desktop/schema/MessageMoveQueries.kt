/*
 * Reads and writes the MessageMove table that queues folder moves. Every read goes through select,
 * which appends ORDER BY _id and maps each row through row. Every write runs one driver statement
 * and then notifyQueries. The writes that take a collection build their IN list on each call, so
 * their SQL text changes with the number of keys.
 */
package app.rendavan.desktop.schema

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlPreparedStatement

/**
 * The moves of messages between folders waiting to be sent to the server, one row a message:
 * status 0 waits, 1 has failed for good. Every write notifies "MessageMove".
 */
public class MessageMoveQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Reads the 11 columns of SELECT * by position, in MessageMove's property order. Only columns 2,
   * 7 and 8, the server ids, may be NULL; a NULL in any other column makes !! throw.
   */
  private fun row(cursor: SqlCursor) = MessageMove(
    cursor.getLong(0)!!, cursor.getLong(1)!!, cursor.getString(2), cursor.getLong(3)!!,
    cursor.getLong(4)!!, cursor.getLong(5)!!, cursor.getLong(6)!!, cursor.getString(7),
    cursor.getString(8), cursor.getLong(9)!!, cursor.getLong(10)!!
  )

  /**
   * Rows come back in _id order. The where text is pasted into the SQL, so argCount must equal its
   * ? count, which is 1 for every caller here.
   */
  private fun select(label: String, where: String, argCount: Int, binder: SqlPreparedStatement.() -> Unit):
      Query<MessageMove> = TableQuery(driver, "MessageMove", label,
      "SELECT * FROM MessageMove WHERE $where ORDER BY _id", argCount, binder, ::row)

  public fun selectByMessageKey(messageKey: Long): Query<MessageMove> =
      select("selectByMessageKey", "messageKey = ?", 1) { bindLong(0, messageKey) }

  public fun selectByAccountKey(accountKey: Long): Query<MessageMove> =
      select("selectByAccountKey", "accountKey = ?", 1) { bindLong(0, accountKey) }

  /**
   * The waiting moves (status 0) of one account.
   */
  public fun selectPendingByAccountKey(accountKey: Long): Query<MessageMove> =
      select("selectPendingByAccountKey", "accountKey = ? AND status = 0", 1) { bindLong(0, accountKey) }

  /**
   * _id is not in the column list, so SQLite assigns it and the _id of the argument is ignored.
   */
  public fun insert(MessageMove: MessageMove) {
    driver.execute(-1_286_735_104, """
        |INSERT INTO MessageMove(messageKey, messageServerId, accountKey, status, srcFolderKey, dstFolderKey,
        |    srcFolderServerId, dstFolderServerId, tryCount, remoteMessage) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 10) {
      // Placeholders 0 to 9 follow the column list in order, and a null server id binds as NULL.
      bindLong(0, MessageMove.messageKey)
      bindString(1, MessageMove.messageServerId)
      bindLong(2, MessageMove.accountKey)
      bindLong(3, MessageMove.status)
      bindLong(4, MessageMove.srcFolderKey)
      bindLong(5, MessageMove.dstFolderKey)
      bindString(6, MessageMove.srcFolderServerId)
      bindString(7, MessageMove.dstFolderServerId)
      bindLong(8, MessageMove.tryCount)
      bindLong(9, MessageMove.remoteMessage)
    }
    notifyQueries(-1_286_735_104) { emit -> emit("MessageMove") }
  }

  /**
   * A later move of a message that is already waiting keeps the first source and takes the new
   * destination.
   */
  public fun updateDestination(dstFolderKey: Long, dstFolderServerId: String?, _id: Long) {
    // Setting status back to 0 makes a move that markFailed set to 1 pending again, so
    // selectPendingByAccountKey returns it; tryCount keeps its value.
    driver.execute(1_652_104_388,
        "UPDATE MessageMove SET dstFolderKey = ?, dstFolderServerId = ?, status = 0 WHERE _id = ?", 3) {
      bindLong(0, dstFolderKey)
      bindString(1, dstFolderServerId)
      bindLong(2, _id)
    }
    notifyQueries(1_652_104_388) { emit -> emit("MessageMove") }
  }

  /**
   * The SQL depends on the key count, for example IN (?, ?, ?) for three keys. So execute gets
   * null instead of a cached-statement identifier, while identifier still names the notification.
   */
  private fun byMessageKeys(identifier: Int, statement: String, messageKeys: Collection<Long>) {
    val indexes = createArguments(count = messageKeys.size)
    driver.execute(null, "$statement WHERE messageKey IN $indexes", messageKeys.size) {
      messageKeys.forEachIndexed { index, key -> bindLong(index, key) }
    }
    notifyQueries(identifier) { emit -> emit("MessageMove") }
  }

  /**
   * Adds 1 to each matching row, so a tryCount of 2 becomes 3. Keys with no row are skipped.
   */
  public fun incrementTryCount(messageKeys: Collection<Long>): Unit =
      byMessageKeys(-640_018_113, "UPDATE MessageMove SET tryCount = tryCount + 1", messageKeys)

  /**
   * Status 1 drops these rows from selectPendingByAccountKey until updateDestination resets them.
   */
  public fun markFailed(messageKeys: Collection<Long>): Unit =
      byMessageKeys(277_940_602, "UPDATE MessageMove SET status = 1", messageKeys)

  public fun deleteByMessageKeys(messageKeys: Collection<Long>): Unit =
      byMessageKeys(1_038_596_055, "DELETE FROM MessageMove", messageKeys)

  public fun deleteById(_id: Long) {
    driver.execute(-1_812_340_660, "DELETE FROM MessageMove WHERE _id = ?", 1) { bindLong(0, _id) }
    notifyQueries(-1_812_340_660) { emit -> emit("MessageMove") }
  }

  public fun deleteByAccountKey(accountKey: Long) {
    driver.execute(-25_806_913, "DELETE FROM MessageMove WHERE accountKey = ?", 1) { bindLong(0, accountKey) }
    notifyQueries(-25_806_913) { emit -> emit("MessageMove") }
  }
}
