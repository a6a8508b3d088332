/*
 * Reads and writes ChatFile rows. Each select wraps its arguments in a private Query subclass,
 * whose execute binds the stored arguments and runs the SQL every time the query is executed;
 * mapper turns each cursor row into a ChatFile. Those queries register their listeners on the
 * driver under "ChatFile", and every write ends with notifyQueries emitting that same key. A live
 * query is therefore told to re-read after any save or delete, whatever row changed. After save,
 * selectLastInsertedRowId gives the new id if it runs on the same connection.
 */
package app.rendavan.desktop.schema

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class ChatFileQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Positions 0 to 18 match the column lists of every SELECT here. The !! reads throw on NULL,
   * while parentServerId, contentUri, dimension, verify, fileLink, storageProvider,
   * overrideLatestTime and tempDigest may be null.
   */
  private val mapper: (SqlCursor) -> ChatFile = { cursor ->
    ChatFile(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!,
      cursor.getString(5),
      cursor.getLong(6)!!,
      cursor.getString(7)!!,
      cursor.getString(8)!!,
      cursor.getString(9)!!,
      cursor.getString(10),
      cursor.getLong(11)!!,
      cursor.getString(12),
      cursor.getString(13),
      cursor.getString(14),
      cursor.getString(15),
      cursor.getLong(16),
      cursor.getString(17),
      cursor.getLong(18)!!
    )
  }

  /**
   * Returns a lazy Query: nothing runs until a result is asked for, and each request re-runs the
   * SQL with this _id.
   */
  public fun selectById(_id: Long): Query<ChatFile> = SelectByIdQuery(_id, mapper)

  /**
   * draft is compared exactly, so draft and sent files of the same parent are read separately.
   */
  public fun selectByParent(parentRawId: Long, parentType: Long, draft: Long): Query<ChatFile> = SelectByParentQuery(parentRawId, parentType, draft, mapper)

  /**
   * The SQL fixes draft at 0, so draft files of the room never appear here. deleteByRoom, by
   * contrast, removes them too.
   */
  public fun selectByRoom(chatRoomId: Long, parentType: Long): Query<ChatFile> = SelectByRoomQuery(chatRoomId, parentType, mapper)

  /**
   * Matches fileKey exactly, across all rooms and accounts.
   */
  public fun selectByKey(fileKey: String): Query<ChatFile> = SelectByKeyQuery(fileKey, mapper)

  /**
   * The "ChatFile" key array ties this query to the same notifications as the inner Query classes.
   */
  public fun selectAll(): Query<ChatFile> = Query(1_126_535_610, arrayOf("ChatFile"), driver, "ChatFile.sq", "selectAll",
      "SELECT ChatFile._id, ChatFile.accountKey, ChatFile.chatRoomId, ChatFile.parentRawId, ChatFile.parentType, ChatFile.parentServerId, ChatFile.draft, ChatFile.fileName, ChatFile.fileKey, ChatFile.contentType, ChatFile.contentUri, ChatFile.fileSize, ChatFile.dimension, ChatFile.verify, ChatFile.fileLink, ChatFile.storageProvider, ChatFile.overrideLatestTime, ChatFile.tempDigest, ChatFile.updateTime FROM ChatFile", mapper)

  /**
   * Has no table key, so no write notifies it. Run it right after save on the same connection,
   * since last_insert_rowid is per connection.
   */
  public fun selectLastInsertedRowId(): ExecutableQuery<Long> = Query(1_911_728_761,
      driver, "ChatFile.sq", "selectLastInsertedRowId", "SELECT last_insert_rowid()") { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Inserts the row, or replaces the one with the same _id; an _id of 0 or less inserts a new row,
   * whose id selectLastInsertedRowId then gives.
   */
  public fun save(ChatFile: ChatFile) {
    // The nineteen placeholders follow the column list, and bind indices 0 to 18 must keep that
    // order. REPLACE drops the conflicting row before inserting, so nothing of the old row
    // survives.
    driver.execute(1_850_685_703, """INSERT OR REPLACE INTO ChatFile (_id, accountKey, chatRoomId, parentRawId, parentType, parentServerId, draft, fileName, fileKey, contentType, contentUri, fileSize, dimension, verify, fileLink, storageProvider, overrideLatestTime, tempDigest, updateTime) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)""", 19) {
      // An _id of 0 binds NULL and 42 binds 42; a negative _id also binds NULL.
      bindLong(0, ChatFile._id.takeIf { it > 0 })
      bindLong(1, ChatFile.accountKey)
      bindLong(2, ChatFile.chatRoomId)
      bindLong(3, ChatFile.parentRawId)
      bindLong(4, ChatFile.parentType)
      bindString(5, ChatFile.parentServerId)
      bindLong(6, ChatFile.draft)
      bindString(7, ChatFile.fileName)
      bindString(8, ChatFile.fileKey)
      bindString(9, ChatFile.contentType)
      bindString(10, ChatFile.contentUri)
      bindLong(11, ChatFile.fileSize)
      bindString(12, ChatFile.dimension)
      bindString(13, ChatFile.verify)
      bindString(14, ChatFile.fileLink)
      bindString(15, ChatFile.storageProvider)
      // A null overrideLatestTime binds SQL NULL, which mapper reads back as null.
      bindLong(16, ChatFile.overrideLatestTime)
      bindString(17, ChatFile.tempDigest)
      bindLong(18, ChatFile.updateTime)
    }
    // Runs after execute, so listeners re-read only once the row is written.
    notifyQueries(1_850_685_703) { emit ->
      emit("ChatFile")
    }
  }

  /**
   * Notifies even when no row had this _id.
   */
  public fun deleteById(_id: Long) {
    driver.execute(1_428_176_349, """DELETE FROM ChatFile WHERE _id = ?""", 1) {
      bindLong(0, _id)
    }
    notifyQueries(1_428_176_349) { emit ->
      emit("ChatFile")
    }
  }

  /**
   * Uses the same three-column match as selectByParent, so it removes exactly the files that query
   * returns.
   */
  public fun deleteByParent(parentRawId: Long, parentType: Long, draft: Long) {
    driver.execute(-168_721_263, """DELETE FROM ChatFile WHERE parentRawId = ? AND parentType = ? AND draft = ?""", 3) {
      bindLong(0, parentRawId)
      bindLong(1, parentType)
      bindLong(2, draft)
    }
    notifyQueries(-168_721_263) { emit ->
      emit("ChatFile")
    }
  }

  /**
   * Filters on chatRoomId alone, so it removes drafts and files of every parentType in the room.
   */
  public fun deleteByRoom(chatRoomId: Long) {
    driver.execute(-150_182_546, """DELETE FROM ChatFile WHERE chatRoomId = ?""", 1) {
      bindLong(0, chatRoomId)
    }
    notifyQueries(-150_182_546) { emit ->
      emit("ChatFile")
    }
  }

  /**
   * Takes no parameters, hence the count of 0 and no binder.
   */
  public fun deleteAll() {
    driver.execute(-1_310_603_926, """DELETE FROM ChatFile""", 0)
    notifyQueries(-1_310_603_926) { emit ->
      emit("ChatFile")
    }
  }

  /**
   * Being inner, it uses the enclosing driver. The mapper passed here becomes the Query's row
   * mapper, while execute receives a separate cursor function from whatever Query method reads the
   * result.
   */
  private inner class SelectByIdQuery<out T : Any>(
    public val _id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Any write that emits "ChatFile" reaches this listener, even one that touched another row.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("ChatFile", listener = listener)
    }

    /**
     * Must use the same key as addListener; otherwise the listener stays registered.
     */
    override fun removeListener(listener: Listener) {
      driver.removeListener("ChatFile", listener = listener)
    }

    /**
     * Binds _id on every execution, from the value stored when the query was made.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-754_898_083, """SELECT ChatFile._id, ChatFile.accountKey, ChatFile.chatRoomId, ChatFile.parentRawId, ChatFile.parentType, ChatFile.parentServerId, ChatFile.draft, ChatFile.fileName, ChatFile.fileKey, ChatFile.contentType, ChatFile.contentUri, ChatFile.fileSize, ChatFile.dimension, ChatFile.verify, ChatFile.fileLink, ChatFile.storageProvider, ChatFile.overrideLatestTime, ChatFile.tempDigest, ChatFile.updateTime FROM ChatFile WHERE _id = ?""", mapper, 1) {
      bindLong(0, _id)
    }

    /**
     * Names the query as file:label.
     */
    override fun toString(): String = "ChatFile.sq:selectById"
  }

  /**
   * Keeps all three match values, so each execution binds the same parent and draft state.
   */
  private inner class SelectByParentQuery<out T : Any>(
    public val parentRawId: Long,
    public val parentType: Long,
    public val draft: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Registers under the whole table, so deleting files of any parent also reaches this listener.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("ChatFile", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("ChatFile", listener = listener)
    }

    /**
     * The bind order parentRawId, parentType, draft follows the ? order in the WHERE clause.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-2_008_555_874, """SELECT ChatFile._id, ChatFile.accountKey, ChatFile.chatRoomId, ChatFile.parentRawId, ChatFile.parentType, ChatFile.parentServerId, ChatFile.draft, ChatFile.fileName, ChatFile.fileKey, ChatFile.contentType, ChatFile.contentUri, ChatFile.fileSize, ChatFile.dimension, ChatFile.verify, ChatFile.fileLink, ChatFile.storageProvider, ChatFile.overrideLatestTime, ChatFile.tempDigest, ChatFile.updateTime FROM ChatFile WHERE parentRawId = ? AND parentType = ? AND draft = ?""", mapper, 3) {
      bindLong(0, parentRawId)
      bindLong(1, parentType)
      bindLong(2, draft)
    }

    override fun toString(): String = "ChatFile.sq:selectByParent"
  }

  /**
   * Stores only room and parentType; the draft filter lives in the SQL text.
   */
  private inner class SelectByRoomQuery<out T : Any>(
    public val chatRoomId: Long,
    public val parentType: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("ChatFile", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("ChatFile", listener = listener)
    }

    /**
     * Two parameters only, because draft = 0 is written into the SQL.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(945_540_693, """SELECT ChatFile._id, ChatFile.accountKey, ChatFile.chatRoomId, ChatFile.parentRawId, ChatFile.parentType, ChatFile.parentServerId, ChatFile.draft, ChatFile.fileName, ChatFile.fileKey, ChatFile.contentType, ChatFile.contentUri, ChatFile.fileSize, ChatFile.dimension, ChatFile.verify, ChatFile.fileLink, ChatFile.storageProvider, ChatFile.overrideLatestTime, ChatFile.tempDigest, ChatFile.updateTime FROM ChatFile WHERE chatRoomId = ? AND parentType = ? AND draft = 0""", mapper, 2) {
      bindLong(0, chatRoomId)
      bindLong(1, parentType)
    }

    override fun toString(): String = "ChatFile.sq:selectByRoom"
  }

  /**
   * Holds the key as a String, bound with bindString instead of bindLong.
   */
  private inner class SelectByKeyQuery<out T : Any>(
    public val fileKey: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("ChatFile", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("ChatFile", listener = listener)
    }

    /**
     * The single ? is the fileKey, bound at index 0.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1_959_653_208, """SELECT ChatFile._id, ChatFile.accountKey, ChatFile.chatRoomId, ChatFile.parentRawId, ChatFile.parentType, ChatFile.parentServerId, ChatFile.draft, ChatFile.fileName, ChatFile.fileKey, ChatFile.contentType, ChatFile.contentUri, ChatFile.fileSize, ChatFile.dimension, ChatFile.verify, ChatFile.fileLink, ChatFile.storageProvider, ChatFile.overrideLatestTime, ChatFile.tempDigest, ChatFile.updateTime FROM ChatFile WHERE fileKey = ?""", mapper, 1) {
      bindString(0, fileKey)
    }

    override fun toString(): String = "ChatFile.sq:selectByKey"
  }
}
