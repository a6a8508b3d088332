/*
 * Reads and writes the PIMItemMove table through a SQL driver. One select builds a live Query
 * whose rows are mapped either through a caller's lambda or into PIMItemMove objects, and four
 * statements insert, update or delete rows. After each write runs, listeners registered under the
 * "PIMItemMove" table name are notified, which tells a GetRowToProcessQuery that its results are
 * stale. Where a filter is nullable, the SQL uses IS for a null argument and = otherwise, so a
 * null matches NULL columns instead of matching nothing.
 */
package app.rendavan.desktop.schema

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class PIMItemMoveQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * The cursor positions 0 to 10 follow the select list in GetRowToProcessQuery. _id and tryCount
   * are read with !!, so a NULL in either column throws when that row is mapped.
   */
  public fun <T : Any> getRowToProcess(
    accountKey: Long?,
    status: Long?,
    mapper: (
      _id: Long,
      mailboxKind: Long?,
      itemKey: Long?,
      serverId: String?,
      accountKey: Long?,
      status: Long?,
      tryCount: Long,
      srcFolderKey: Long?,
      dstFolderKey: Long?,
      srcFolderServerId: String?,
      dstFolderServerId: String?,
    ) -> T,
  ): Query<T> = GetRowToProcessQuery(accountKey, status) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1),
      cursor.getLong(2),
      cursor.getString(3),
      cursor.getLong(4),
      cursor.getLong(5),
      cursor.getLong(6)!!,
      cursor.getLong(7),
      cursor.getLong(8),
      cursor.getString(9),
      cursor.getString(10)
    )
  }

  /**
   * This overload passes a lambda that builds a PIMItemMove from the eleven columns, in select
   * order.
   */
  public fun getRowToProcess(accountKey: Long?, status: Long?): Query<PIMItemMove> = getRowToProcess(accountKey, status) { _id, mailboxKind, itemKey, serverId, accountKey_, status_, tryCount, srcFolderKey, dstFolderKey, srcFolderServerId, dstFolderServerId ->
    PIMItemMove(
      _id,
      mailboxKind,
      itemKey,
      serverId,
      accountKey_,
      status_,
      tryCount,
      srcFolderKey,
      dstFolderKey,
      srcFolderServerId,
      dstFolderServerId
    )
  }

  public fun insertPIMItemMove(
    itemKey: Long?,
    serverId: String?,
    accountKey: Long?,
    status: Long?,
    srcFolderKey: Long?,
    dstFolderKey: Long?,
    srcFolderServerId: String?,
    dstFolderServerId: String?,
    mailboxKind: Long?,
  ) {
    // _id and tryCount are not in the column list, so the table supplies their values on insert.
    driver.execute(-640998638, """
        |INSERT INTO PIMItemMove (
        |    itemKey,
        |    serverId,
        |    accountKey,
        |    status,
        |    srcFolderKey,
        |    dstFolderKey,
        |    srcFolderServerId,
        |    dstFolderServerId,
        |    mailboxKind
        |) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 9) {
          bindLong(0, itemKey)
          bindString(1, serverId)
          bindLong(2, accountKey)
          bindLong(3, status)
          bindLong(4, srcFolderKey)
          bindLong(5, dstFolderKey)
          bindString(6, srcFolderServerId)
          bindString(7, dstFolderServerId)
          bindLong(8, mailboxKind)
        }
    notifyQueries(-640998638) { emit ->
      emit("PIMItemMove")
    }
  }

  /**
   * status is the new value, and status_ is the current value that picks the rows. For example,
   * updateStatus(2, 5, null) sets status to 2 where accountKey = 5 and status IS NULL.
   */
  public fun updateStatus(
    status: Long?,
    accountKey: Long?,
    status_: Long?,
  ) {
    // The operator is chosen per argument because SQL "= NULL" is never true, so a null filter
    // needs IS to match anything.
    driver.execute(null, """UPDATE PIMItemMove SET  status = ? WHERE accountKey ${ if (accountKey == null) "IS" else "=" } ? AND status ${ if (status_ == null) "IS" else "=" } ?""", 3) {
          bindLong(0, status)
          bindLong(1, accountKey)
          bindLong(2, status_)
        }
    notifyQueries(1405451752) { emit ->
      emit("PIMItemMove")
    }
  }

  public fun deleteRowsForPIMItems(itemKey: Collection<Long?>) {
    // createArguments sizes the placeholder list to the collection, so three keys give three
    // placeholders. A null element binds NULL, and IN never matches NULL.
    val itemKeyIndexes = createArguments(count = itemKey.size)
    driver.execute(null, """DELETE FROM PIMItemMove WHERE itemKey IN $itemKeyIndexes""", itemKey.size) {
          itemKey.forEachIndexed { index, _itemKey ->
            bindLong(index, _itemKey)
          }
        }
    notifyQueries(-1249891196) { emit ->
      emit("PIMItemMove")
    }
  }

  public fun updateStatusFromItemIds(status: Long?, itemKey: Collection<Long?>) {
    val itemKeyIndexes = createArguments(count = itemKey.size)
    // Placeholder 0 holds the new status, so the item keys bind from index 1. Two keys give three
    // arguments in all.
    driver.execute(null, """UPDATE PIMItemMove SET status = ? WHERE itemKey IN $itemKeyIndexes""", 1 + itemKey.size) {
          bindLong(0, status)
          itemKey.forEachIndexed { index, _itemKey ->
            bindLong(index + 1, _itemKey)
          }
        }
    notifyQueries(-1426277229) { emit ->
      emit("PIMItemMove")
    }
  }

  /**
   * Runs the select again on each execute, so it reads the table as it is at that moment.
   * Listeners attach and detach by table name, so any write to PIMItemMove reaches them.
   */
  private inner class GetRowToProcessQuery<out T : Any>(
    public val accountKey: Long?,
    public val status: Long?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("PIMItemMove", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("PIMItemMove", listener = listener)
    }

    /**
     * Rows come back in ascending _id order, so the first row is the one with the lowest _id.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null, """SELECT PIMItemMove._id, PIMItemMove.mailboxKind, PIMItemMove.itemKey, PIMItemMove.serverId, PIMItemMove.accountKey, PIMItemMove.status, PIMItemMove.tryCount, PIMItemMove.srcFolderKey, PIMItemMove.dstFolderKey, PIMItemMove.srcFolderServerId, PIMItemMove.dstFolderServerId FROM PIMItemMove WHERE accountKey ${ if (accountKey == null) "IS" else "=" } ? AND status ${ if (status == null) "IS" else "=" } ? ORDER BY _id ASC""", mapper, 2) {
          bindLong(0, accountKey)
          bindLong(1, status)
        }

    override fun toString(): String = "PIMItemMove.sq:getRowToProcess"
  }
}
