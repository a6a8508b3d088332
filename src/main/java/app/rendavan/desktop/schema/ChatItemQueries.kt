/*
 * Reads and writes chat messages and comments. Each select stores its arguments in a private Query
 * subclass that registers listeners on the driver under "ChatItem" and binds those arguments on
 * every execution; mapper turns cursor rows into ChatItem. Every write, whether save, a delete or
 * updateSendStatus, runs its statement and then notifyQueries with "ChatItem", so all live
 * ChatItem queries are told to re-read, whichever rows changed. Messages are rows with comment 0
 * and comments are rows with comment 1; the message queries and the comment query split on that
 * column. After save, selectLastInsertedRowId gives the new id on the same connection.
 */
package app.rendavan.desktop.schema

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class ChatItemQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Positions 0 to 17 match every SELECT column list. serverId, clientId, parentId and parentType
   * may be null; all other columns use !! and throw if NULL.
   */
  private val mapper: (SqlCursor) -> ChatItem = { cursor ->
    ChatItem(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getString(4),
      cursor.getString(5),
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8)!!,
      cursor.getString(9)!!,
      cursor.getString(10)!!,
      cursor.getLong(11)!!,
      cursor.getLong(12)!!,
      cursor.getLong(13)!!,
      cursor.getLong(14)!!,
      cursor.getLong(15)!!,
      cursor.getLong(16)!!,
      cursor.getString(17)!!
    )
  }

  /**
   * Runs lazily, each time a result is requested.
   */
  public fun selectById(_id: Long): Query<ChatItem> = SelectByIdQuery(_id, mapper)

  /**
   * Matches serverId in every room, since the SQL has no chatRoomId condition.
   */
  public fun selectByServerId(serverId: String): Query<ChatItem> = SelectByServerIdQuery(serverId, mapper)

  /**
   * Both room and clientId must match, so the same clientId in another room is not returned.
   */
  public fun selectByClientId(chatRoomId: Long, clientId: String): Query<ChatItem> = SelectByClientIdQuery(chatRoomId, clientId, mapper)

  /**
   * Returns only messages, comment 0, drafts included, oldest first by createTime.
   */
  public fun selectMessages(chatRoomId: Long): Query<ChatItem> = SelectMessagesQuery(chatRoomId, mapper)

  /**
   * Returns comments, comment 1, whose parentId equals the given string, oldest first. Messages
   * are never included.
   */
  public fun selectComments(chatRoomId: Long, parentId: String): Query<ChatItem> = SelectCommentsQuery(chatRoomId, parentId, mapper)

  /**
   * At most one row: the newest non-draft message. Given a message at 100 with draftStatus 0, one
   * at 200 with draftStatus 1 and a comment at 300, it returns the one at 100.
   */
  public fun selectLatest(chatRoomId: Long): Query<ChatItem> = SelectLatestQuery(chatRoomId, mapper)

  /**
   * The "ChatItem" key array ties this query to the same notifications as the inner Query classes.
   */
  public fun selectAll(): Query<ChatItem> = Query(-1_636_247_828, arrayOf("ChatItem"), driver, "ChatItem.sq", "selectAll",
      "SELECT ChatItem._id, ChatItem.accountKey, ChatItem.chatRoomId, ChatItem.comment, ChatItem.serverId, ChatItem.clientId, ChatItem.parentId, ChatItem.parentType, ChatItem.sender, ChatItem.content, ChatItem.messageType, ChatItem.createTime, ChatItem.updateTime, ChatItem.flags, ChatItem.sendStatus, ChatItem.draftStatus, ChatItem.commentCount, ChatItem.extra FROM ChatItem", mapper)

  /**
   * Has no table key, so writes never notify it. Run it right after save on the same connection,
   * since last_insert_rowid is per connection.
   */
  public fun selectLastInsertedRowId(): ExecutableQuery<Long> = Query(-1_180_409_902,
      driver, "ChatItem.sq", "selectLastInsertedRowId", "SELECT last_insert_rowid()") { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Inserts the row, or replaces the one with the same _id; an _id of 0 or less inserts a new row,
   * whose id selectLastInsertedRowId then gives.
   */
  public fun save(ChatItem: ChatItem) {
    // Eighteen placeholders follow the column list, and bind indices 0 to 17 must match it.
    // REPLACE removes the conflicting row first, so no column keeps its old value.
    driver.execute(-1_508_258_644, """INSERT OR REPLACE INTO ChatItem (_id, accountKey, chatRoomId, comment, serverId, clientId, parentId, parentType, sender, content, messageType, createTime, updateTime, flags, sendStatus, draftStatus, commentCount, extra) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)""", 18) {
      // An _id of 0 or below binds NULL; 42 binds 42.
      bindLong(0, ChatItem._id.takeIf { it > 0 })
      bindLong(1, ChatItem.accountKey)
      bindLong(2, ChatItem.chatRoomId)
      bindLong(3, ChatItem.comment)
      bindString(4, ChatItem.serverId)
      bindString(5, ChatItem.clientId)
      bindString(6, ChatItem.parentId)
      bindString(7, ChatItem.parentType)
      bindString(8, ChatItem.sender)
      bindString(9, ChatItem.content)
      bindString(10, ChatItem.messageType)
      bindLong(11, ChatItem.createTime)
      bindLong(12, ChatItem.updateTime)
      bindLong(13, ChatItem.flags)
      bindLong(14, ChatItem.sendStatus)
      bindLong(15, ChatItem.draftStatus)
      bindLong(16, ChatItem.commentCount)
      bindString(17, ChatItem.extra)
    }
    // Runs after the write, so listeners re-read the stored state.
    notifyQueries(-1_508_258_644) { emit ->
      emit("ChatItem")
    }
  }

  /**
   * Notifies even when no row matched.
   */
  public fun deleteById(_id: Long) {
    driver.execute(-671_771_557, """DELETE FROM ChatItem WHERE _id = ?""", 1) {
      bindLong(0, _id)
    }
    notifyQueries(-671_771_557) { emit ->
      emit("ChatItem")
    }
  }

  /**
   * Deletes matching items in every room.
   */
  public fun deleteByServerId(serverId: String) {
    driver.execute(-522_489_065, """DELETE FROM ChatItem WHERE serverId = ?""", 1) {
      bindString(0, serverId)
    }
    notifyQueries(-522_489_065) { emit ->
      emit("ChatItem")
    }
  }

  /**
   * Compares flags for equality, not as bits: passing 1 leaves a row whose flags are 3.
   */
  public fun deleteByFlags(flags: Long) {
    driver.execute(705_925_718, """DELETE FROM ChatItem WHERE flags = ?""", 1) {
      bindLong(0, flags)
    }
    notifyQueries(705_925_718) { emit ->
      emit("ChatItem")
    }
  }

  /**
   * Exact match on sendStatus across all rooms.
   */
  public fun deleteBySendStatus(sendStatus: Long) {
    driver.execute(1_770_317_619, """DELETE FROM ChatItem WHERE sendStatus = ?""", 1) {
      bindLong(0, sendStatus)
    }
    notifyQueries(1_770_317_619) { emit ->
      emit("ChatItem")
    }
  }

  /**
   * Removes messages, comments and drafts of the room alike.
   */
  public fun deleteByRoom(chatRoomId: Long) {
    driver.execute(903_856_954, """DELETE FROM ChatItem WHERE chatRoomId = ?""", 1) {
      bindLong(0, chatRoomId)
    }
    notifyQueries(903_856_954) { emit ->
      emit("ChatItem")
    }
  }

  /**
   * No parameters, so the count is 0 and there is no binder.
   */
  public fun deleteAll() {
    driver.execute(1_824_293_436, """DELETE FROM ChatItem""", 0)
    notifyQueries(1_824_293_436) { emit ->
      emit("ChatItem")
    }
  }

  /**
   * Matches clientId in every room; unlike selectByClientId, it has no chatRoomId condition.
   */
  public fun updateSendStatus(sendStatus: Long, clientId: String) {
    driver.execute(-615_969_287, """UPDATE ChatItem SET sendStatus = ? WHERE clientId = ?""", 2) {
      bindLong(0, sendStatus)
      bindString(1, clientId)
    }
    notifyQueries(-615_969_287) { emit ->
      emit("ChatItem")
    }
  }

  /**
   * Being inner, it shares the enclosing driver. The constructor's mapper is the row mapper,
   * distinct from the cursor function execute receives.
   */
  private inner class SelectByIdQuery<out T : Any>(
    public val _id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * A write emitting "ChatItem" reaches this listener even if it changed other rows.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("ChatItem", listener = listener)
    }

    /**
     * Must use the same key as addListener for the listener to be removed.
     */
    override fun removeListener(listener: Listener) {
      driver.removeListener("ChatItem", listener = listener)
    }

    /**
     * Binds the stored _id anew on every execution.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1_372_881_627, """SELECT ChatItem._id, ChatItem.accountKey, ChatItem.chatRoomId, ChatItem.comment, ChatItem.serverId, ChatItem.clientId, ChatItem.parentId, ChatItem.parentType, ChatItem.sender, ChatItem.content, ChatItem.messageType, ChatItem.createTime, ChatItem.updateTime, ChatItem.flags, ChatItem.sendStatus, ChatItem.draftStatus, ChatItem.commentCount, ChatItem.extra FROM ChatItem WHERE _id = ?""", mapper, 1) {
      bindLong(0, _id)
    }

    /**
     * Names the query as file:label.
     */
    override fun toString(): String = "ChatItem.sq:selectById"
  }

  /**
   * Stores the serverId as a String, bound with bindString.
   */
  private inner class SelectByServerIdQuery<out T : Any>(
    public val serverId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("ChatItem", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("ChatItem", listener = listener)
    }

    /**
     * One parameter, with no room condition in the SQL.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-318_920_060, """SELECT ChatItem._id, ChatItem.accountKey, ChatItem.chatRoomId, ChatItem.comment, ChatItem.serverId, ChatItem.clientId, ChatItem.parentId, ChatItem.parentType, ChatItem.sender, ChatItem.content, ChatItem.messageType, ChatItem.createTime, ChatItem.updateTime, ChatItem.flags, ChatItem.sendStatus, ChatItem.draftStatus, ChatItem.commentCount, ChatItem.extra FROM ChatItem WHERE serverId = ?""", mapper, 1) {
      bindString(0, serverId)
    }

    override fun toString(): String = "ChatItem.sq:selectByServerId"
  }

  /**
   * Keeps both room and clientId; both are bound on each run.
   */
  private inner class SelectByClientIdQuery<out T : Any>(
    public val chatRoomId: Long,
    public val clientId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("ChatItem", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("ChatItem", listener = listener)
    }

    /**
     * chatRoomId is bound at 0 and clientId at 1, in the order of the ? marks.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1_744_618_811, """SELECT ChatItem._id, ChatItem.accountKey, ChatItem.chatRoomId, ChatItem.comment, ChatItem.serverId, ChatItem.clientId, ChatItem.parentId, ChatItem.parentType, ChatItem.sender, ChatItem.content, ChatItem.messageType, ChatItem.createTime, ChatItem.updateTime, ChatItem.flags, ChatItem.sendStatus, ChatItem.draftStatus, ChatItem.commentCount, ChatItem.extra FROM ChatItem WHERE chatRoomId = ? AND clientId = ?""", mapper, 2) {
      bindLong(0, chatRoomId)
      bindString(1, clientId)
    }

    override fun toString(): String = "ChatItem.sq:selectByClientId"
  }

  /**
   * Stores only the room; comment = 0 is fixed in the SQL.
   */
  private inner class SelectMessagesQuery<out T : Any>(
    public val chatRoomId: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("ChatItem", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("ChatItem", listener = listener)
    }

    /**
     * The one parameter is the room; the ORDER BY gives ascending createTime.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1_210_337_829, """SELECT ChatItem._id, ChatItem.accountKey, ChatItem.chatRoomId, ChatItem.comment, ChatItem.serverId, ChatItem.clientId, ChatItem.parentId, ChatItem.parentType, ChatItem.sender, ChatItem.content, ChatItem.messageType, ChatItem.createTime, ChatItem.updateTime, ChatItem.flags, ChatItem.sendStatus, ChatItem.draftStatus, ChatItem.commentCount, ChatItem.extra FROM ChatItem WHERE chatRoomId = ? AND comment = 0 ORDER BY createTime""", mapper, 1) {
      bindLong(0, chatRoomId)
    }

    override fun toString(): String = "ChatItem.sq:selectMessages"
  }

  /**
   * Stores room and parentId; comment = 1 is fixed in the SQL.
   */
  private inner class SelectCommentsQuery<out T : Any>(
    public val chatRoomId: Long,
    public val parentId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("ChatItem", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("ChatItem", listener = listener)
    }

    /**
     * chatRoomId is bound at 0 and parentId at 1, following the WHERE order.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(860_306_791, """SELECT ChatItem._id, ChatItem.accountKey, ChatItem.chatRoomId, ChatItem.comment, ChatItem.serverId, ChatItem.clientId, ChatItem.parentId, ChatItem.parentType, ChatItem.sender, ChatItem.content, ChatItem.messageType, ChatItem.createTime, ChatItem.updateTime, ChatItem.flags, ChatItem.sendStatus, ChatItem.draftStatus, ChatItem.commentCount, ChatItem.extra FROM ChatItem WHERE chatRoomId = ? AND comment = 1 AND parentId = ? ORDER BY createTime""", mapper, 2) {
      bindLong(0, chatRoomId)
      bindString(1, parentId)
    }

    override fun toString(): String = "ChatItem.sq:selectComments"
  }

  /**
   * Stores only the room; the draft and comment filters and LIMIT 1 live in the SQL.
   */
  private inner class SelectLatestQuery<out T : Any>(
    public val chatRoomId: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("ChatItem", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("ChatItem", listener = listener)
    }

    /**
     * Ordering by createTime descending with LIMIT 1 keeps only the newest matching message.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1_698_671_205, """SELECT ChatItem._id, ChatItem.accountKey, ChatItem.chatRoomId, ChatItem.comment, ChatItem.serverId, ChatItem.clientId, ChatItem.parentId, ChatItem.parentType, ChatItem.sender, ChatItem.content, ChatItem.messageType, ChatItem.createTime, ChatItem.updateTime, ChatItem.flags, ChatItem.sendStatus, ChatItem.draftStatus, ChatItem.commentCount, ChatItem.extra FROM ChatItem WHERE chatRoomId = ? AND comment = 0 AND draftStatus = 0 ORDER BY createTime DESC LIMIT 1""", mapper, 1) {
      bindLong(0, chatRoomId)
    }

    override fun toString(): String = "ChatItem.sq:selectLatest"
  }
}
