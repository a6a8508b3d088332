/*
 * Reads, writes and deletes Attachment rows through a SQLDelight driver. Most reads go through
 * select, which builds "SELECT * ... WHERE ... ORDER BY _id" from fixed where text and a binder;
 * row then maps each result by column position. insert and update share the columns list and
 * bindRow, so those three must keep one order. Every write then emits "Attachment" so that
 * listening queries re-run.
 */
package app.rendavan.desktop.schema

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlPreparedStatement

/**
 * Reads and writes Attachment: the files of a message (messageKey) or of an event (eventKey).
 * Every write notifies "Attachment".
 */
public class AttachmentQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Reads the 24 columns of SELECT * by position, so the table's column order must match
   * Attachment's constructor. Index 13 is a blob, and each !! column must never be NULL.
   */
  private fun row(cursor: SqlCursor) = Attachment(
    cursor.getLong(0)!!, cursor.getString(1), cursor.getString(2), cursor.getLong(3)!!,
    cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getLong(7)!!,
    cursor.getLong(8)!!, cursor.getString(9), cursor.getString(10), cursor.getString(11),
    cursor.getLong(12)!!, cursor.getBytes(13), cursor.getLong(14)!!, cursor.getLong(15)!!,
    cursor.getLong(16)!!, cursor.getLong(17)!!, cursor.getString(18), cursor.getString(19),
    cursor.getString(20), cursor.getString(21), cursor.getString(22), cursor.getLong(23)!!
  )

  /**
   * where is fixed text from this class and every value goes in as a bound parameter; argCount
   * must equal the number of ? marks in where.
   */
  private fun select(label: String, where: String, argCount: Int, binder: SqlPreparedStatement.() -> Unit):
      Query<Attachment> = TableQuery(driver, "Attachment", label,
      "SELECT * FROM Attachment WHERE $where ORDER BY _id", argCount, binder, ::row)

  public fun selectById(_id: Long): Query<Attachment> = select("selectById", "_id = ?", 1) { bindLong(0, _id) }

  public fun selectByMessageKey(messageKey: Long): Query<Attachment> =
      select("selectByMessageKey", "messageKey = ?", 1) { bindLong(0, messageKey) }

  public fun selectByEventKey(eventKey: Long): Query<Attachment> =
      select("selectByEventKey", "eventKey = ?", 1) { bindLong(0, eventKey) }

  public fun selectByAccountKey(accountKey: Long): Query<Attachment> =
      select("selectByAccountKey", "accountKey = ?", 1) { bindLong(0, accountKey) }

  /**
   * Attachments of the messages that sit in one mailbox.
   */
  public fun selectByMailboxKey(mailboxKey: Long): Query<Attachment> = select("selectByMailboxKey",
      "messageKey IN (SELECT _id FROM Message WHERE mailboxKey = ?)", 1) { bindLong(0, mailboxKey) }

  /**
   * Rows with any of the given flag bits set.
   */
  public fun selectByFlags(flags: Long): Query<Attachment> =
      select("selectByFlags", "(flags & ?) != 0", 1) { bindLong(0, flags) }

  /**
   * Binds the same URI twice, so a row matches on either column; a null URI matches nothing.
   */
  public fun selectByContentUri(contentUri: String?): Query<Attachment> =
      select("selectByContentUri", "contentUri = ? OR cachedFileUri = ?", 2) {
        bindString(0, contentUri)
        bindString(1, contentUri)
      }

  public fun selectByOriginId(originId: String): Query<Attachment> =
      select("selectByOriginId", "originId = ?", 1) { bindString(0, originId) }

  /**
   * Attachments not on this device yet (uiState other than 3), of messages received on or after
   * [timeStamp], of at most [size] bytes, outside the listed accounts; the newest messages first.
   */
  public fun selectToDownload(accountKeys: Collection<Long>, size: Long, timeStamp: Long): Query<Attachment> {
    // Builds one ? per account key: keys [4, 9] give "(?,?)". With no keys the list is "()", which
    // SQLite accepts, so no account is then excluded.
    val indexes = createArguments(count = accountKeys.size)
    // The inner join keeps only attachments whose messageKey names an existing Message row.
    // Selecting only Attachment.* keeps the column layout that row expects.
    return TableQuery(driver, "Attachment", "selectToDownload", """
        |SELECT Attachment.* FROM Attachment JOIN Message ON Message._id = Attachment.messageKey
        |WHERE Attachment.uiState != 3 AND Attachment.size <= ? AND Message.timeStamp >= ?
        |AND Attachment.accountKey NOT IN $indexes ORDER BY Message.timeStamp DESC
        """.trimMargin(), 2 + accountKeys.size, {
      bindLong(0, size)
      bindLong(1, timeStamp)
      // Account keys bind from index 2 on, after size and timeStamp: keys [4, 9] bind 4 at index 2
      // and 9 at index 3, for 2 + 2 = 4 parameters.
      accountKeys.forEachIndexed { index, key -> bindLong(index + 2, key) }
    }, ::row)
  }

  /**
   * Has no table key, so it never re-runs on changes. SQLite keeps the value per connection, so
   * read it right after insert on the same connection.
   */
  public fun selectLastInsertedRowId(): ExecutableQuery<Long> = Query(1_731_000_425, driver,
      "Attachment.sq", "selectLastInsertedRowId", "SELECT last_insert_rowid()") { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Binds indexes 0 to 22 in the order of columns. _id is not bound here, which is why update adds
   * it at index 23.
   */
  private fun SqlPreparedStatement.bindRow(Attachment: Attachment) {
    bindString(0, Attachment.fileName)
    bindString(1, Attachment.mimeType)
    bindLong(2, Attachment.size)
    bindString(3, Attachment.contentId)
    bindString(4, Attachment.contentUri)
    bindString(5, Attachment.cachedFileUri)
    bindLong(6, Attachment.messageKey)
    bindLong(7, Attachment.eventKey)
    bindString(8, Attachment.location)
    bindString(9, Attachment.encoding)
    bindString(10, Attachment.content)
    bindLong(11, Attachment.flags)
    bindBytes(12, Attachment.contentBytes)
    bindLong(13, Attachment.accountKey)
    bindLong(14, Attachment.uiState)
    bindLong(15, Attachment.uiDestination)
    bindLong(16, Attachment.uiDownloadedSize)
    bindString(17, Attachment.originId)
    bindString(18, Attachment.richAttachment)
    bindString(19, Attachment.ewsAttachmentId)
    bindString(20, Attachment.synapKey)
    bindString(21, Attachment.webUrl)
    bindLong(22, Attachment.attachmentSource)
  }

  /**
   * Shared by insert and update: 23 names, in the same count and order as bindRow.
   */
  private val columns = "fileName, mimeType, size, contentId, contentUri, cachedFileUri, messageKey, eventKey, " +
      "location, encoding, content, flags, contentBytes, accountKey, uiState, uiDestination, uiDownloadedSize, " +
      "originId, richAttachment, ewsAttachmentId, synapKey, webUrl, attachmentSource"

  /**
   * _id is left out of the column list, so SQLite assigns it; read it with selectLastInsertedRowId.
   */
  public fun insert(Attachment: Attachment) {
    // (1..23) joins into 23 "?" marks separated by commas, one for each of the 23 columns.
    driver.execute(-84_519_317, "INSERT INTO Attachment($columns) VALUES (${(1..23).joinToString { "?" }})", 23) {
      bindRow(Attachment)
    }
    notifyQueries(-84_519_317) { emit -> emit("Attachment") }
  }

  public fun update(Attachment: Attachment) {
    // Splitting columns on ", " gives the 23 names, each written as "name = ?", and the _id in
    // WHERE is the 24th parameter. An _id with no row updates nothing but still notifies.
    driver.execute(1_508_417_776, "UPDATE Attachment SET ${columns.split(", ").joinToString { "$it = ?" }} WHERE _id = ?", 24) {
      bindRow(Attachment)
      bindLong(23, Attachment._id)
    }
    notifyQueries(1_508_417_776) { emit -> emit("Attachment") }
  }

  /**
   * Runs a DELETE with fixed where text and the caller's binds, then emits "Attachment" even if no
   * row was removed.
   */
  private fun delete(identifier: Int, where: String, argCount: Int, binder: SqlPreparedStatement.() -> Unit) {
    driver.execute(identifier, "DELETE FROM Attachment WHERE $where", argCount, binder)
    notifyQueries(identifier) { emit -> emit("Attachment") }
  }

  public fun deleteById(_id: Long): Unit = delete(-1_017_240_711, "_id = ?", 1) { bindLong(0, _id) }

  public fun deleteByMessageKey(messageKey: Long): Unit =
      delete(1_942_808_655, "messageKey = ?", 1) { bindLong(0, messageKey) }

  public fun deleteByEventKey(eventKey: Long): Unit =
      delete(-310_648_029, "eventKey = ?", 1) { bindLong(0, eventKey) }

  public fun deleteByAccountKey(accountKey: Long): Unit =
      delete(720_915_264, "accountKey = ?", 1) { bindLong(0, accountKey) }

  /**
   * Rows with any of the given flag bits set, such as the attachments of events found by an online
   * search.
   */
  public fun deleteByFlags(flags: Long): Unit =
      delete(-1_575_020_880, "(flags & ?) != 0", 1) { bindLong(0, flags) }

  /**
   * Drops the message attachments whose message row is gone.
   */
  public fun deleteOrphans(): Unit =
      delete(402_133_971, "messageKey > 0 AND messageKey NOT IN (SELECT _id FROM Message)", 0) {}
}
