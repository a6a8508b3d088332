/*
 * Reads and writes the Signature table by hand. Every read builds a TableQuery that listens on
 * "Signature" and maps each row by position into Signature, and every write runs one statement and
 * then notifies "Signature", so those reads re-run. insert and update share bindRow, so their
 * column lists must stay in the same order.
 */
package app.rendavan.desktop.schema

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlPreparedStatement

/**
 * The signatures: the user's own, the pre-defined one, those synced with the vendor's server
 * (serverId) and those of Gmail's send-as addresses (uid). Every write notifies "Signature".
 */
public class SignatureQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Reads by position from SELECT *, so the table's column order must match Signature's fields,
   * and each !! column must never hold NULL.
   */
  private fun row(cursor: SqlCursor) = Signature(
    cursor.getLong(0)!!, cursor.getString(1), cursor.getString(2), cursor.getString(3),
    cursor.getLong(4)!!, cursor.getLong(5)!!, cursor.getString(6), cursor.getString(7),
    cursor.getString(8), cursor.getLong(9)!!, cursor.getLong(10)!!, cursor.getLong(11)!!,
    cursor.getString(12)
  )

  private fun select(label: String, where: String, argCount: Int, binder: SqlPreparedStatement.() -> Unit):
      Query<Signature> = TableQuery(driver, "Signature", label,
      "SELECT * FROM Signature WHERE $where ORDER BY _id", argCount, binder, ::row)

  /**
   * Only rows with deleteFlag 0; the lookups by id, uid and server id below return deleted rows
   * too.
   */
  public fun selectAll(): Query<Signature> = select("selectAll", "deleteFlag = 0", 0) {}

  public fun selectById(_id: Long): Query<Signature> = select("selectById", "_id = ?", 1) { bindLong(0, _id) }

  public fun selectByUid(uid: String): Query<Signature> = select("selectByUid", "uid = ?", 1) { bindString(0, uid) }

  public fun selectByServerId(serverId: String): Query<Signature> =
      select("selectByServerId", "serverId = ?", 1) { bindString(0, serverId) }

  /**
   * Matches the flags value exactly, not bit by bit, and skips deleted rows.
   */
  public fun selectByFlags(flags: Long): Query<Signature> =
      select("selectByFlags", "flags = ? AND deleteFlag = 0", 1) { bindLong(0, flags) }

  /**
   * Listens on no table; SQLite gives the last id inserted on the same connection, so run it right
   * after insert, in one transaction with it.
   */
  public fun selectLastInsertedRowId(): ExecutableQuery<Long> = Query(1_377_502_190, driver,
      "Signature.sq", "selectLastInsertedRowId", "SELECT last_insert_rowid()") { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Binds the 12 writable columns at 0 to 11 in the order insert and update name them; _id is not
   * bound here.
   */
  private fun bindRow(statement: SqlPreparedStatement, row: Signature) = with(statement) {
    bindString(0, row.uid)
    bindString(1, row.signatureData)
    bindString(2, row.signatureTitle)
    bindLong(3, row.timeStamp)
    bindLong(4, row.flags)
    bindString(5, row.snippet)
    bindString(6, row.email)
    bindString(7, row.serverId)
    bindLong(8, row.deleteFlag)
    bindLong(9, row.defaultFlag)
    bindLong(10, row.dirty)
    bindString(11, row.images)
  }

  /**
   * row._id is ignored; read the new id with selectLastInsertedRowId.
   */
  public fun insert(row: Signature) {
    driver.execute(-2_036_194_711, """
        |INSERT INTO Signature(uid, signatureData, signatureTitle, timeStamp, flags, snippet, email, serverId,
        |    deleteFlag, defaultFlag, dirty, images) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 12) { bindRow(this, row) }
    notifyQueries(-2_036_194_711) { emit -> emit("Signature") }
  }

  public fun update(row: Signature) {
    driver.execute(611_384_259, """
        |UPDATE Signature SET uid = ?, signatureData = ?, signatureTitle = ?, timeStamp = ?, flags = ?, snippet = ?,
        |    email = ?, serverId = ?, deleteFlag = ?, defaultFlag = ?, dirty = ?, images = ? WHERE _id = ?
        """.trimMargin(), 13) {
      bindRow(this, row)
      // _id fills the 13th placeholder, after the 12 that bindRow fills.
      bindLong(12, row._id)
    }
    notifyQueries(611_384_259) { emit -> emit("Signature") }
  }

  /**
   * Only [_id] keeps the default flag; 0 clears it everywhere.
   */
  public fun updateDefault(_id: Long) {
    // (_id = ?) is 1 on the matching row and 0 on every other, and all rows are written; e.g. ids
    // 3, 5, 7 with 5 give defaultFlag 0, 1, 0.
    driver.execute(-873_200_152, "UPDATE Signature SET defaultFlag = (_id = ?)", 1) { bindLong(0, _id) }
    notifyQueries(-873_200_152) { emit -> emit("Signature") }
  }

  public fun deleteByIds(ids: Collection<Long>) {
    // One placeholder per id, e.g. "(?,?)" for two ids.
    driver.execute(null, "DELETE FROM Signature WHERE _id IN ${createArguments(ids.size)}", ids.size) {
      ids.forEachIndexed { index, id -> bindLong(index, id) }
    }
    notifyQueries(1_090_554_617) { emit -> emit("Signature") }
  }

  /**
   * The signatures that came from the vendor's server are dropped.
   */
  public fun deleteSynced() {
    // A row with any non-null serverId is deleted; rows whose serverId is NULL stay.
    driver.execute(-1_622_880_305, "DELETE FROM Signature WHERE serverId IS NOT NULL", 0)
    notifyQueries(-1_622_880_305) { emit -> emit("Signature") }
  }
}
