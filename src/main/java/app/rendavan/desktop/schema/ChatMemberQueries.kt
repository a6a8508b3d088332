/*
 * Reads and writes the ChatMember table through a SqlDriver. Reads return SQLDelight Query objects
 * that share one cursor mapper and listen on ChatMember. Each write runs its statement and then
 * calls notifyQueries with that table, so a live read re-runs after save, deleteAll or updateName.
 * Transactions come from TransacterImpl.
 */
package app.rendavan.desktop.schema

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class ChatMemberQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Turns a cursor row into a ChatMember by column position, so the order must match the SELECT
   * lists below: _id, accountKey, email, name, avatarUrl, createdAt. Indexes 0, 1, 2 and 5 are
   * read with !!, so a NULL there throws; name and avatarUrl stay nullable.
   */
  private val mapper: (SqlCursor) -> ChatMember = { cursor ->
    ChatMember(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getLong(5)!!
    )
  }

  /**
   * The account's rows sorted by name; in SQLite, rows with a NULL name sort first.
   */
  public fun selectByAccount(accountKey: Long): Query<ChatMember> = SelectByAccountQuery(accountKey, mapper)

  public fun selectByEmail(email: String): Query<ChatMember> = SelectByEmailQuery(email, mapper)

  /**
   * SQLite's last_insert_rowid() is kept per connection, so it gives the id of save's new row only
   * when it runs on the same connection with no other insert in between, for example inside one
   * transaction.
   */
  public fun selectLastInsertedRowId(): ExecutableQuery<Long> = Query(1_599_887_471,
      driver, "ChatMember.sq", "selectLastInsertedRowId", "SELECT last_insert_rowid()") { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Inserts the row, or replaces the one with the same _id; an _id of 0 or less inserts a new row,
   * whose id selectLastInsertedRowId then gives.
   */
  public fun save(ChatMember: ChatMember) {
    driver.execute(1_088_539_409, """INSERT OR REPLACE INTO ChatMember (_id, accountKey, email, name, avatarUrl, createdAt) VALUES (?, ?, ?, ?, ?, ?)""", 6) {
      // takeIf binds NULL in place of an _id of 0 or below, which is how the insert case of save
      // is reached. For example, 12 is bound as 12, while 0 and -1 are bound as NULL.
      bindLong(0, ChatMember._id.takeIf { it > 0 })
      bindLong(1, ChatMember.accountKey)
      bindString(2, ChatMember.email)
      bindString(3, ChatMember.name)
      bindString(4, ChatMember.avatarUrl)
      bindLong(5, ChatMember.createdAt)
    }
    notifyQueries(1_088_539_409) { emit ->
      emit("ChatMember")
    }
  }

  public fun deleteAll() {
    driver.execute(-1_429_274_590, """DELETE FROM ChatMember""", 0)
    notifyQueries(-1_429_274_590) { emit ->
      emit("ChatMember")
    }
  }

  public fun updateName(name: String, email: String) {
    // Matches by email, so every row with that email gets the new name, whatever its accountKey.
    driver.execute(-90_073_932, """UPDATE ChatMember SET name = ? WHERE email = ?""", 2) {
      bindString(0, name)
      bindString(1, email)
    }
    notifyQueries(-90_073_932) { emit ->
      emit("ChatMember")
    }
  }

  private inner class SelectByAccountQuery<out T : Any>(
    public val accountKey: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("ChatMember", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("ChatMember", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1_632_172_434, """SELECT ChatMember._id, ChatMember.accountKey, ChatMember.email, ChatMember.name, ChatMember.avatarUrl, ChatMember.createdAt FROM ChatMember WHERE accountKey = ? ORDER BY name""", mapper, 1) {
      bindLong(0, accountKey)
    }

    override fun toString(): String = "ChatMember.sq:selectByAccount"
  }

  private inner class SelectByEmailQuery<out T : Any>(
    public val email: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("ChatMember", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("ChatMember", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1_394_783_205, """SELECT ChatMember._id, ChatMember.accountKey, ChatMember.email, ChatMember.name, ChatMember.avatarUrl, ChatMember.createdAt FROM ChatMember WHERE email = ?""", mapper, 1) {
      bindString(0, email)
    }

    override fun toString(): String = "ChatMember.sq:selectByEmail"
  }
}
