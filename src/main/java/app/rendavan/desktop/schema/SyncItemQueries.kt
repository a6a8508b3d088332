/*
 * Reads and writes one table of the shape createTable declares, named at construction, with rows
 * as SyncItem. The columns list fixes one order for every SELECT, for the positional reads in
 * syncItem and for the bindings in save, so all three must change together. Reads are ItemQuery
 * objects listening on the table name, and save and every delete notify that name afterwards, so
 * open reads re-run.
 */
package app.rendavan.desktop.schema

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlPreparedStatement

/**
 * The queries of a table of synced items (TodoList, Notes), whose rows are SyncItem: the items of
 * a mailbox, one by its server id, saving one and deleting by id, server id, mailbox or account.
 */
public open class SyncItemQueries(
  driver: SqlDriver,
  private val table: String,
) : TransacterImpl(driver) {
  /**
   * 24 names in the DDL's order; name n is cursor column n and binding n.
   */
  private val columns = "_id, accountKey, mailboxKey, serverId, clientId, changeKey, etag, historyId, originalServerId, subject, body, " +
      "bodyType, size, lastModifiedDate, createdDate, categories, snippet, tag, status, tryCount, syncFlags, flags, syncDirty, isDeleted"

  public fun selectByMailbox(mailboxKey: Long): Query<SyncItem> = ItemQuery("selectByMailbox",
      """SELECT $columns FROM $table WHERE mailboxKey = ? ORDER BY _id""", 1, { bindLong(0, mailboxKey) }, ::syncItem)

  public fun selectById(_id: Long): Query<SyncItem> = ItemQuery("selectById",
      """SELECT $columns FROM $table WHERE _id = ?""", 1, { bindLong(0, _id) }, ::syncItem)

  /**
   * The DDL puts no unique constraint on serverId, so this can return more than one row.
   */
  public fun selectByServerId(mailboxKey: Long, serverId: String): Query<SyncItem> = ItemQuery("selectByServerId",
      """SELECT $columns FROM $table WHERE mailboxKey = ? AND serverId = ?""", 2, { bindLong(0, mailboxKey); bindString(1, serverId) }, ::syncItem)

  /**
   * Listens on no table; SQLite gives the last id inserted on the same connection, so call it
   * right after save on that connection.
   */
  public fun selectLastInsertedRowId(): ExecutableQuery<Long> = Query(-1, driver, "$table.sq", "selectLastInsertedRowId",
      "SELECT last_insert_rowid()") { cursor -> cursor.getLong(0)!! }

  /** Inserts the row, or replaces the one with the same _id; an _id of 0 or less inserts a new row. */
  public fun save(item: SyncItem) {
    // OR REPLACE: a row with the bound _id is deleted and the new one inserted in its place, so
    // every column takes item's value.
    driver.execute(null, """INSERT OR REPLACE INTO $table ($columns) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)""", 24) {
      // An _id of 0 or less binds NULL, and the AUTOINCREMENT primary key then gets a new id above
      // any used before.
      bindLong(0, item._id.takeIf { it > 0 })
      bindLong(1, item.accountKey)
      bindLong(2, item.mailboxKey)
      bindString(3, item.serverId)
      bindString(4, item.clientId)
      bindString(5, item.changeKey)
      bindString(6, item.etag)
      bindLong(7, item.historyId)
      bindString(8, item.originalServerId)
      bindString(9, item.subject)
      bindString(10, item.body)
      bindLong(11, item.bodyType)
      bindLong(12, item.size)
      bindLong(13, item.lastModifiedDate)
      bindLong(14, item.createdDate)
      bindString(15, item.categories)
      bindString(16, item.snippet)
      bindString(17, item.tag)
      bindLong(18, item.status)
      bindLong(19, item.tryCount)
      bindLong(20, item.syncFlags)
      bindLong(21, item.flags)
      bindLong(22, item.syncDirty)
      bindLong(23, item.isDeleted)
    }
    // Notifies even if no row changed; the emitted table name is what ItemQuery listens on.
    notifyQueries(table.hashCode()) { emit -> emit(table) }
  }

  public fun deleteById(_id: Long): Unit = delete("_id = ?", 1) { bindLong(0, _id) }

  public fun deleteByServerId(mailboxKey: Long, serverId: String): Unit = delete("mailboxKey = ? AND serverId = ?", 2) {
    bindLong(0, mailboxKey)
    bindString(1, serverId)
  }

  public fun deleteByMailbox(mailboxKey: Long): Unit = delete("mailboxKey = ?", 1) { bindLong(0, mailboxKey) }

  public fun deleteByAccount(accountKey: Long): Unit = delete("accountKey = ?", 1) { bindLong(0, accountKey) }

  /**
   * Removes the account's items in every mailbox but mailboxKey.
   */
  public fun deleteByAccountExceptMailbox(accountKey: Long, mailboxKey: Long): Unit = delete("accountKey = ? AND mailboxKey <> ?", 2) {
    bindLong(0, accountKey)
    bindLong(1, mailboxKey)
  }

  /**
   * Shared by every delete: where is fixed text from the methods above, and all values come in
   * through binders.
   */
  private fun delete(where: String, parameters: Int, binders: SqlPreparedStatement.() -> Unit) {
    driver.execute(null, """DELETE FROM $table WHERE $where""", parameters, binders)
    notifyQueries(table.hashCode()) { emit -> emit(table) }
  }

  /**
   * Positions 0 to 23 follow columns; !! is used only on columns the DDL declares NOT NULL, while
   * historyId stays nullable.
   */
  private fun syncItem(cursor: SqlCursor): SyncItem = SyncItem(
      cursor.getLong(0)!!, cursor.getLong(1)!!, cursor.getLong(2)!!, cursor.getString(3), cursor.getString(4), cursor.getString(5),
      cursor.getString(6), cursor.getLong(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getLong(11)!!,
      cursor.getLong(12)!!, cursor.getLong(13)!!, cursor.getLong(14)!!, cursor.getString(15), cursor.getString(16), cursor.getString(17),
      cursor.getLong(18)!!, cursor.getLong(19)!!, cursor.getLong(20)!!, cursor.getLong(21)!!, cursor.getLong(22)!!, cursor.getLong(23)!!,
  )

  /**
   * Works like TableQuery but takes the enclosing driver and table: it re-runs on writes that
   * notify the table name and runs sql with binders on each execution.
   */
  private inner class ItemQuery<out T : Any>(
    private val label: String,
    private val sql: String,
    private val parameters: Int,
    private val binders: SqlPreparedStatement.() -> Unit,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener(table, listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener(table, listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null, sql, mapper, parameters, binders)

    override fun toString(): String = "$table.sq:$label"
  }

  /**
   * createTable builds the CREATE TABLE text for any table name; its column order must match
   * columns and syncItem. AUTOINCREMENT keeps deleted ids from being reused, and NOT NULL DEFAULT
   * 0 backs the non-null SyncItem fields.
   */
  public companion object {
    /** The DDL of a table of synced items. */
    public fun createTable(table: String): String = """
        |CREATE TABLE $table (
        |  _id INTEGER PRIMARY KEY AUTOINCREMENT,
        |  accountKey INTEGER NOT NULL,
        |  mailboxKey INTEGER NOT NULL,
        |  serverId TEXT,
        |  clientId TEXT,
        |  changeKey TEXT,
        |  etag TEXT,
        |  historyId INTEGER,
        |  originalServerId TEXT,
        |  subject TEXT,
        |  body TEXT,
        |  bodyType INTEGER NOT NULL DEFAULT 0,
        |  size INTEGER NOT NULL DEFAULT 0,
        |  lastModifiedDate INTEGER NOT NULL DEFAULT 0,
        |  createdDate INTEGER NOT NULL DEFAULT 0,
        |  categories TEXT,
        |  snippet TEXT,
        |  tag TEXT,
        |  status INTEGER NOT NULL DEFAULT 0,
        |  tryCount INTEGER NOT NULL DEFAULT 0,
        |  syncFlags INTEGER NOT NULL DEFAULT 0,
        |  flags INTEGER NOT NULL DEFAULT 0,
        |  syncDirty INTEGER NOT NULL DEFAULT 0,
        |  isDeleted INTEGER NOT NULL DEFAULT 0
        |)
        """.trimMargin()
  }
}
