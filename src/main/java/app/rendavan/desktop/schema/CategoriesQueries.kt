/*
 * Reads and writes account categories. Every select goes through select, which puts its WHERE into
 * one SQL text with a shared ORDER BY and hands TableQuery the table name, the argument count, a
 * binder and row as the mapper. Writes share bindRow for the ten data columns: insert leaves _id
 * to the database, and update binds it last. Each write ends with notifyQueries emitting
 * "Categories", so listeners keyed on that table learn of the change. To read an inserted row's
 * id, call selectLastInsertedRowId next, on the same connection.
 */
package app.rendavan.desktop.schema

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlPreparedStatement

/**
 * The categories of each account: mail categories, Gmail labels (syncId, mailboxId) and contact
 * groups (resourceName). Every write notifies "Categories".
 */
public class CategoriesQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Reads by position, so SELECT * must return the columns in the order of Categories' fields. A
   * getLong wrapped in !! throws if that column is NULL.
   */
  private fun row(cursor: SqlCursor) = Categories(
    cursor.getLong(0)!!, cursor.getLong(1)!!, cursor.getString(2), cursor.getLong(3)!!,
    cursor.getLong(4)!!, cursor.getLong(5)!!, cursor.getLong(6)!!, cursor.getString(7),
    cursor.getString(8), cursor.getLong(9)!!, cursor.getString(10)
  )

  /**
   * argCount must equal the number of ? in where, and binder indices start at 0. The _id tie-break
   * gives rows with equal orderItem a fixed order.
   */
  private fun select(label: String, where: String, argCount: Int, binder: SqlPreparedStatement.() -> Unit):
      Query<Categories> = TableQuery(driver, "Categories", label,
      "SELECT * FROM Categories WHERE $where ORDER BY orderItem, _id", argCount, binder, ::row)

  public fun selectByAccountId(accountId: Long): Query<Categories> =
      select("selectByAccountId", "accountId = ?", 1) { bindLong(0, accountId) }

  /**
   * createArguments(n) yields one placeholder per id: for ids [7, 9] the clause is "_id IN (?,
   * ?)", with 7 bound at 0 and 9 at 1. A repeated id still matches its row once.
   */
  public fun selectByIds(ids: Collection<Long>): Query<Categories> =
      select("selectByIds", "_id IN ${createArguments(ids.size)}", ids.size) {
        ids.forEachIndexed { index, id -> bindLong(index, id) }
      }

  public fun selectBySyncId(accountId: Long, syncId: String): Query<Categories> =
      select("selectBySyncId", "accountId = ? AND syncId = ?", 2) {
        bindLong(0, accountId)
        bindString(1, syncId)
      }

  /**
   * NOCASE folds ASCII case only, so "Work" matches "work" while non-ASCII letters must match
   * exactly.
   */
  public fun selectByDisplayName(accountId: Long, displayName: String): Query<Categories> =
      select("selectByDisplayName", "accountId = ? AND displayName = ? COLLATE NOCASE", 2) {
        bindLong(0, accountId)
        bindString(1, displayName)
      }

  public fun selectByMailboxId(mailboxId: Long): Query<Categories> =
      select("selectByMailboxId", "mailboxId = ?", 1) { bindLong(0, mailboxId) }

  /**
   * last_insert_rowid belongs to the connection, so run this right after insert on the same
   * connection. It reports the newest insert into any table.
   */
  public fun selectLastInsertedRowId(): ExecutableQuery<Long> = Query(-1_305_214_006, driver,
      "Categories.sq", "selectLastInsertedRowId", "SELECT last_insert_rowid()") { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Indices 0 to 9 follow the column order of both the INSERT list and the UPDATE SET list.
   * Reordering one SQL text means reordering the other and these binds.
   */
  private fun bindRow(statement: SqlPreparedStatement, row: Categories) = with(statement) {
    bindLong(0, row.accountId)
    bindString(1, row.displayName)
    bindLong(2, row.color)
    bindLong(3, row.isDeleted)
    bindLong(4, row.orderItem)
    bindLong(5, row.textColor)
    bindString(6, row.syncId)
    bindString(7, row.extraInfo)
    bindLong(8, row.mailboxId)
    bindString(9, row.resourceName)
  }

  /**
   * row._id is never bound; the new row's id comes from the database and can be read with
   * selectLastInsertedRowId.
   */
  public fun insert(row: Categories) {
    driver.execute(1_168_311_072, """
        |INSERT INTO Categories(accountId, displayName, color, isDeleted, orderItem, textColor, syncId,
        |    extraInfo, mailboxId, resourceName) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 10) { bindRow(this, row) }
    notifyQueries(1_168_311_072) { emit -> emit("Categories") }
  }

  /**
   * Matches by row._id and overwrites all ten other columns. With no such row nothing changes, but
   * listeners are still notified.
   */
  public fun update(row: Categories) {
    driver.execute(-1_940_774_221, """
        |UPDATE Categories SET accountId = ?, displayName = ?, color = ?, isDeleted = ?, orderItem = ?,
        |    textColor = ?, syncId = ?, extraInfo = ?, mailboxId = ?, resourceName = ? WHERE _id = ?
        """.trimMargin(), 11) {
      bindRow(this, row)
      bindLong(10, row._id)
    }
    notifyQueries(-1_940_774_221) { emit -> emit("Categories") }
  }

  /**
   * Renames every category sharing the mailboxId; a null displayName writes NULL.
   */
  public fun updateDisplayNameByMailboxId(displayName: String?, mailboxId: Long) {
    driver.execute(702_583_217, "UPDATE Categories SET displayName = ? WHERE mailboxId = ?", 2) {
      bindString(0, displayName)
      bindLong(1, mailboxId)
    }
    notifyQueries(702_583_217) { emit -> emit("Categories") }
  }

  /**
   * Removes every category of the mailbox and notifies even when none matched.
   */
  public fun deleteByMailboxId(mailboxId: Long) {
    driver.execute(-455_120_938, "DELETE FROM Categories WHERE mailboxId = ?", 1) { bindLong(0, mailboxId) }
    notifyQueries(-455_120_938) { emit -> emit("Categories") }
  }

  /**
   * Notifies even when no row had that _id.
   */
  public fun deleteById(_id: Long) {
    driver.execute(-1_012_667_341, "DELETE FROM Categories WHERE _id = ?", 1) { bindLong(0, _id) }
    notifyQueries(-1_012_667_341) { emit -> emit("Categories") }
  }
}
