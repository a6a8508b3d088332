/*
 * Keeps one row per email address, with a use count in rank. Reads are TableQuery objects
 * listening on "SuggestContact", sorted by rank highest first and then by _id; each write runs one
 * statement and notifies that name, so the reads re-run.
 */
package app.rendavan.desktop.schema

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlPreparedStatement

/**
 * The addresses that mail has been sent to or received from, one row an address (case-insensitive),
 * ranked by how often they were used. Every write notifies "SuggestContact".
 */
public class SuggestContactQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Reads columns by position, so the table's column order must match SuggestContact's fields.
   */
  private fun row(cursor: SqlCursor) = SuggestContact(
    cursor.getLong(0)!!, cursor.getLong(1)!!, cursor.getString(2), cursor.getString(3)!!,
    cursor.getLong(4)!!, cursor.getLong(5)!!, cursor.getLong(6)!!
  )

  private fun select(label: String, where: String, argCount: Int, binder: SqlPreparedStatement.() -> Unit):
      Query<SuggestContact> = TableQuery(driver, "SuggestContact", label,
      "SELECT * FROM SuggestContact WHERE $where ORDER BY rank DESC, _id", argCount, binder, ::row)

  /**
   * The addresses whose address or name starts with [prefix], taken literally, most used first.
   */
  public fun search(prefix: String, limit: Long): Query<SuggestContact> {
    // Backslash is escaped first so the escapes added for % and _ are not doubled; e.g. "a_b%"
    // becomes "a\_b\%%".
    val pattern = prefix.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%"
    return TableQuery(driver, "SuggestContact", "search", """
        |SELECT * FROM SuggestContact WHERE emailAddress LIKE ? ESCAPE '\' OR personal LIKE ? ESCAPE '\'
        |ORDER BY rank DESC, _id LIMIT ?
        """.trimMargin(), 3, {
      bindString(0, pattern)
      bindString(1, pattern)
      // SQLite treats a negative LIMIT as no limit.
      bindLong(2, limit)
    }, ::row)
  }

  public fun selectByEmail(emailAddress: String): Query<SuggestContact> =
      select("selectByEmail", "emailAddress = ?", 1) { bindString(0, emailAddress) }

  /**
   * A new address is added with rank 1; a known one counts one use more and keeps its name unless
   * a name is given.
   */
  public fun upsert(accountKey: Long, personal: String?, emailAddress: String, replyFlag: Long) {
    // ON CONFLICT(emailAddress) needs a unique index on emailAddress. On a conflict accountKey is
    // kept and replyFlag is OR-ed, so set bits are never cleared; e.g. rank 3, personal "Ann",
    // replyFlag 0 upserted with a null name and replyFlag 1 gives rank 4, "Ann", 1.
    driver.execute(-1_448_210_383, """
        |INSERT INTO SuggestContact(accountKey, personal, emailAddress, rank, replyFlag) VALUES (?, ?, ?, 1, ?)
        |ON CONFLICT(emailAddress) DO UPDATE SET rank = rank + 1, personal = coalesce(excluded.personal, personal),
        |    replyFlag = replyFlag | excluded.replyFlag
        """.trimMargin(), 4) {
      bindLong(0, accountKey)
      bindString(1, personal)
      bindString(2, emailAddress)
      bindLong(3, replyFlag)
    }
    notifyQueries(-1_448_210_383) { emit -> emit("SuggestContact") }
  }

  public fun deleteByEmail(emailAddress: String) {
    driver.execute(906_455_230, "DELETE FROM SuggestContact WHERE emailAddress = ?", 1) { bindString(0, emailAddress) }
    notifyQueries(906_455_230) { emit -> emit("SuggestContact") }
  }
}
