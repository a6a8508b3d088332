/*
 * Reads and writes rows of the MessageBridge table, each linking a messageId to a mailboxKey along
 * with account, conversation and flags. Read methods return Query objects built on two private
 * inner classes, which run their SELECT only when executed and listen for changes to
 * MessageBridge. Every write runs its statement on the driver and then notifies listeners of both
 * Mailbox and MessageBridge, so those live queries run again. Nullable ids switch the SQL
 * comparison operator so that null arguments still match null columns.
 */
package app.rendavan.desktop.schema

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class MessageBridgeQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * The caller's mapper receives the first column, mailboxKey, which may be null; the overload
   * without a mapper wraps that value in SelectMailboxIdByMessageBridge.
   */
  public fun <T : Any> selectMailboxIdByMessageBridge(messageId: Long?, mapper: (mailboxKey: Long?) -> T): Query<T> = SelectMailboxIdByMessageBridgeQuery(messageId) { cursor ->
    mapper(
      cursor.getLong(0)
    )
  }

  public fun selectMailboxIdByMessageBridge(messageId: Long?): Query<SelectMailboxIdByMessageBridge> = selectMailboxIdByMessageBridge(messageId) { mailboxKey ->
    SelectMailboxIdByMessageBridge(
      mailboxKey
    )
  }

  /**
   * Runs the same SELECT as selectMailboxIdByMessageBridge; the two differ only in their result
   * type and toString label.
   */
  public fun <T : Any> findMailboxIdsOnBridges(messageId: Long?, mapper: (mailboxKey: Long?) -> T): Query<T> = FindMailboxIdsOnBridgesQuery(messageId) { cursor ->
    mapper(
      cursor.getLong(0)
    )
  }

  public fun findMailboxIdsOnBridges(messageId: Long?): Query<FindMailboxIdsOnBridges> = findMailboxIdsOnBridges(messageId) { mailboxKey ->
    FindMailboxIdsOnBridges(
      mailboxKey
    )
  }

  /**
   * The messages bridged to a label mailbox.
   */
  public fun selectMessageIdsByMailboxKey(mailboxKey: Long): Query<Long> = TableQuery(driver, "MessageBridge",
      "selectMessageIdsByMailboxKey", "SELECT messageId FROM MessageBridge WHERE mailboxKey = ? AND messageId IS NOT NULL",
      1, { bindLong(0, mailboxKey) }) { cursor -> cursor.getLong(0)!! }

  public fun insert(messageBridge: MessageBridge): Unit {
    // The same identifier keys the notifyQueries call below; the values bind by position in column
    // order.
    driver.execute(32987070, """INSERT INTO MessageBridge (
    |    accountId , messageId , mailboxKey , conversationId , flags
    |) VALUES (?, ?, ?, ?, ?)
    """.trimMargin(), 5) {
      bindLong(0, messageBridge.accountId)
      bindLong(1, messageBridge.messageId)
      bindLong(2, messageBridge.mailboxKey)
      bindString(3, messageBridge.conversationId)
      bindLong(4, messageBridge.flags)
    }
    notifyQueries(32987070) { emit ->
      emit("Mailbox")
      emit("MessageBridge")
    }
  }

  public fun clearByMessageId(messageId: Long?): Unit {
    // A null messageId needs IS because "= NULL" matches nothing in SQL: null gives "messageId IS
    // ?" and deletes rows that have no message, while 7 gives "messageId = ?". The SQL text varies
    // with the argument, so no statement identifier is passed.
    driver.execute(null, """DELETE FROM MessageBridge WHERE messageId ${ if (messageId == null) "IS" else "=" } ?""", 1) {
      bindLong(0, messageId)
    }
    notifyQueries(-435360989) { emit ->
      emit("Mailbox")
      emit("MessageBridge")
    }
  }

  public fun deleteMessageBridgeWithoutMailbox(messageId: Long?, mailboxKey: Long?): Unit {
    // Removes the message's bridges to every mailbox except the given one: messageId 7 with
    // mailboxKey 3 deletes (7, 5) but keeps (7, 3). A row of message 7 whose mailboxKey is null
    // also stays, because NULL != 3 is not true. A null mailboxKey gives IS NOT NULL, which
    // deletes every row of the message that has a mailbox.
    driver.execute(null, """DELETE FROM MessageBridge WHERE messageId ${ if (messageId == null) "IS" else "=" } ? AND mailboxKey  ${ if (mailboxKey == null) "IS NOT" else "!=" } ?""", 2) {
      bindLong(0, messageId)
      bindLong(1, mailboxKey)
    }
    notifyQueries(-212482932) { emit ->
      emit("Mailbox")
      emit("MessageBridge")
    }
  }

  public fun deleteMessageBridgeWithMailbox(messageId: Long?, mailboxKey: Long?): Unit {
    // Exact-pair counterpart of the method above: null arguments match null columns through IS.
    driver.execute(null, """DELETE FROM MessageBridge WHERE messageId ${ if (messageId == null) "IS" else "=" } ? AND mailboxKey  ${ if (mailboxKey == null) "IS" else "=" } ?""", 2) {
      bindLong(0, messageId)
      bindLong(1, mailboxKey)
    }
    notifyQueries(1551394638) { emit ->
      emit("Mailbox")
      emit("MessageBridge")
    }
  }

  public fun deleteMessageBridgeMailboxes(messageId: Long?, mailboxKey: Collection<Long?>): Unit {
    // Builds one placeholder per key for the IN list. Keys bind from index 1 because index 0 holds
    // messageId, so keys [3, 5] bind at 1 and 2. A null key inside IN never matches a null column.
    val mailboxKeyIndexes = createArguments(count = mailboxKey.size)
    driver.execute(null, """DELETE FROM MessageBridge WHERE messageId ${ if (messageId == null) "IS" else "=" } ? AND mailboxKey IN $mailboxKeyIndexes""", 1
        + mailboxKey.size) {
      bindLong(0, messageId)
      mailboxKey.forEachIndexed { index, mailboxKey_ ->
          bindLong(index + 1, mailboxKey_)
      }
    }
    notifyQueries(-176092510) { emit ->
      emit("Mailbox")
      emit("MessageBridge")
    }
  }

  private inner class FindMailboxIdsOnBridgesQuery<out T : Any>(
    public val messageId: Long?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Only MessageBridge changes rerun this query, and every write in this class notifies that
     * table.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("MessageBridge", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("MessageBridge", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(null, """SELECT mailboxKey FROM MessageBridge WHERE messageId ${ if (messageId == null) "IS" else "=" } ?""", mapper, 1) {
      bindLong(0, messageId)
    }

    override fun toString(): String = "MessageBridge.sq:findMailboxIdsOnBridges"
  }

  private inner class SelectMailboxIdByMessageBridgeQuery<out T : Any>(
    public val messageId: Long?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("MessageBridge", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("MessageBridge", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(null, """SELECT mailboxKey FROM MessageBridge WHERE messageId ${ if (messageId == null) "IS" else "=" } ?""", mapper, 1) {
      bindLong(0, messageId)
    }

    override fun toString(): String = "MessageBridge.sq:selectMailboxIdByMessageBridge"
  }
}
