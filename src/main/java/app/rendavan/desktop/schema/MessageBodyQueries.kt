/*
 * Maps the MessageBody table through a SqlDriver. Reads turn cursor rows into MessageBody values
 * by column position. Each write runs one statement, then signals the table so live queries
 * re-run. Inserts leave _id to SQLite, so the new key must be fetched afterwards with
 * selectLastInsertedRowId.
 */
package app.rendavan.desktop.schema

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * Reads and writes MessageBody, one row a message (messageKey), holding its HTML and text bodies
 * and the reply parts. Every write notifies "MessageBody".
 */
public class MessageBodyQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Reads columns by index in table order; the four non-null Long columns use !!, so a NULL there
   * throws NullPointerException.
   */
  private fun row(cursor: SqlCursor) = MessageBody(
    cursor.getLong(0)!!,
    cursor.getLong(1)!!,
    cursor.getString(2),
    cursor.getString(3),
    cursor.getString(4),
    cursor.getString(5),
    cursor.getLong(6)!!,
    cursor.getString(7),
    cursor.getLong(8)!!
  )

  /**
   * Returns every row for the key, highest _id first, so the first element is the latest inserted
   * body.
   */
  public fun selectByMessageKey(messageKey: Long): Query<MessageBody> = TableQuery(driver,
      "MessageBody", "selectByMessageKey", "SELECT * FROM MessageBody WHERE messageKey = ? ORDER BY _id DESC", 1,
      { bindLong(0, messageKey) }, ::row)

  /**
   * LIMIT 1 keeps only the sourceKey of the highest-_id row; with no row for the key the result is
   * empty.
   */
  public fun selectSourceKey(messageKey: Long): Query<Long> = TableQuery(driver, "MessageBody", "selectSourceKey",
      "SELECT sourceKey FROM MessageBody WHERE messageKey = ? ORDER BY _id DESC LIMIT 1", 1, { bindLong(0, messageKey) }) { cursor -> cursor.getLong(0)!! }

  /**
   * SQLite keeps last_insert_rowid() per connection, so run this right after insert on the same
   * connection, or it may report another insert's id.
   */
  public fun selectLastInsertedRowId(): ExecutableQuery<Long> = Query(-1_390_228_402, driver,
      "MessageBody.sq", "selectLastInsertedRowId", "SELECT last_insert_rowid()") { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * _id is left out of the column list, so SQLite assigns it; read it with selectLastInsertedRowId.
   */
  public fun insert(MessageBody: MessageBody) {
    driver.execute(1_201_532_270, """
        |INSERT INTO MessageBody(messageKey, htmlContent, textContent, htmlReply, textReply, sourceKey,
        |    introText, quotedTextStartPos) VALUES (?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 8) {
      // Bind indexes 0 to 7 follow the column list order; the passed _id is ignored.
      bindLong(0, MessageBody.messageKey)
      bindString(1, MessageBody.htmlContent)
      bindString(2, MessageBody.textContent)
      bindString(3, MessageBody.htmlReply)
      bindString(4, MessageBody.textReply)
      bindLong(5, MessageBody.sourceKey)
      bindString(6, MessageBody.introText)
      bindLong(7, MessageBody.quotedTextStartPos)
    }
    notifyQueries(1_201_532_270) { emit -> emit("MessageBody") }
  }

  public fun update(MessageBody: MessageBody) {
    driver.execute(-2_037_416_615, """
        |UPDATE MessageBody SET messageKey = ?, htmlContent = ?, textContent = ?, htmlReply = ?, textReply = ?,
        |    sourceKey = ?, introText = ?, quotedTextStartPos = ? WHERE _id = ?
        """.trimMargin(), 9) {
      bindLong(0, MessageBody.messageKey)
      bindString(1, MessageBody.htmlContent)
      bindString(2, MessageBody.textContent)
      bindString(3, MessageBody.htmlReply)
      bindString(4, MessageBody.textReply)
      bindLong(5, MessageBody.sourceKey)
      bindString(6, MessageBody.introText)
      bindLong(7, MessageBody.quotedTextStartPos)
      // _id is bound last for the WHERE clause, so every other column of that row is overwritten,
      // messageKey included.
      bindLong(8, MessageBody._id)
    }
    notifyQueries(-2_037_416_615) { emit -> emit("MessageBody") }
  }

  public fun deleteByMessageKey(messageKey: Long) {
    driver.execute(487_622_021, "DELETE FROM MessageBody WHERE messageKey = ?", 1) {
      bindLong(0, messageKey)
    }
    notifyQueries(487_622_021) { emit -> emit("MessageBody") }
  }

  /**
   * Drops the bodies whose message row is gone, as after a bulk delete of messages.
   */
  public fun deleteOrphans() {
    // Takes no parameters, hence the count 0 and no binder; a body stays only while some Message
    // has _id equal to its messageKey.
    driver.execute(-958_114_350,
        "DELETE FROM MessageBody WHERE messageKey NOT IN (SELECT _id FROM Message)", 0)
    notifyQueries(-958_114_350) { emit -> emit("MessageBody") }
  }
}
