/*
 * Reads and writes per-account string properties kept as AccountExt rows, keyed by an account
 * number and a property name. Reads return lazy Query objects from private inner classes that run
 * their SELECT only when executed and listen on the "AccountExt" table name. Each write runs its
 * statement, then calls notifyQueries with that name, so every live exist, select or selectAll
 * query re-runs, whatever keys it holds.
 */
package app.rendavan.desktop.schema

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlPreparedStatement

public class AccountExtQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * SELECT count() always yields one row, so the non-null assertion holds; the value is 0 when the
   * pair is absent and could exceed 1 if duplicates exist, since insert checks nothing.
   */
  public fun exist(accountKey: Long, propertyKey: String): Query<Long> = ExistQuery(accountKey,
      propertyKey) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Zero rows come back when the pair is missing, so executeAsOne would throw there while
   * executeAsOneOrNull returns null.
   */
  public fun select(accountKey: Long, propertyKey: String): Query<String> =
      SelectQuery(accountKey, propertyKey) { cursor ->
        cursor.getString(0)!!

      }

  /**
   * The mapper reads columns by position 0 to 3, which must match the SELECT list order in
   * SelectAllQuery; reordering that list would misplace values or fail on getLong.
   */
  public fun <T : Any> selectAll(accountKey: Long,
                                 mapper: (
    _id: Long,
    accountKey: Long,
    propertyKey: String,
    propertyData: String,
  ) -> T): Query<T> = SelectAllQuery(accountKey) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!
    )
  }

  public fun selectAll(accountKey: Long): Query<AccountExt> = selectAll(accountKey) { _id, accountKey, propertyKey, propertyData ->
    AccountExt(
      _id,
      accountKey,
      propertyKey,
      propertyData
    )
  }

  /**
   * Zero-based binding indices follow placeholder order, so insert(7, "k", "v") stores accountKey
   * 7, propertyKey "k", propertyData "v".
   */
  public fun insert(
    accountKey: Long,
    propertyKey: String,
    propertyData: String,
  ) {
    driver.execute(-664058476, """
    |INSERT INTO AccountExt (accountKey, propertyKey, propertyData) VALUES (?, ?, ?)
    """.trimMargin(), 3) {
          bindLong(0, accountKey)
          bindString(1, propertyKey)
          bindString(2, propertyData)
        }
    notifyQueries(-664058476) { emit ->
      emit("AccountExt")
    }
  }

  /**
   * propertyData comes first because its SET placeholder precedes the two in WHERE. If no row
   * matches, nothing is added, yet the notification still fires.
   */
  public fun update(
    propertyData: String,
    akey: Long,
    pkey: String,
  ) {
    driver.execute(-319112284,
        """
    |UPDATE AccountExt SET
    |    propertyData= ?
    |WHERE accountKey = ? AND propertyKey = ?
    """.trimMargin(), 3) {
          bindString(0, propertyData)
          bindLong(1, akey)
          bindString(2, pkey)
        }
    notifyQueries(-319112284) { emit ->
      emit("AccountExt")
    }
  }

  /**
   * Removes every property of the account; with no matching rows it changes nothing but still
   * notifies.
   */
  public fun deleteByAccountKey(accountKey: Long) {
    driver.execute(-1_213_644_042, """DELETE FROM AccountExt WHERE accountKey = ?""", 1) {
      bindLong(0, accountKey)
    }
    notifyQueries(-1_213_644_042) { emit ->
      emit("AccountExt")
    }
  }

  /**
   * Inner, so it uses the enclosing driver; its listener hears every AccountExt change, not only
   * this key pair.
   */
  private inner class ExistQuery<out T : Any>(
    public val accountKey: Long,
    public val propertyKey: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("AccountExt", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("AccountExt", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(945004732, """SELECT count() FROM  AccountExt WHERE accountKey = ? AND propertyKey = ?""",
        mapper, 2) {
      bindLong(0, accountKey)
      bindString(1, propertyKey)
    }

    override fun toString(): String = "AccountExt.sq:exist"
  }

  private inner class SelectQuery<out T : Any>(
    public val accountKey: Long,
    public val propertyKey: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("AccountExt", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("AccountExt", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-386287657, """SELECT propertyData FROM  AccountExt WHERE accountKey = ? AND propertyKey = ?""",
        mapper, 2) {
      bindLong(0, accountKey)
      bindString(1, propertyKey)
    }

    override fun toString(): String = "AccountExt.sq:select"
  }

  private inner class SelectAllQuery<out T : Any>(
    public val accountKey: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("AccountExt", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("AccountExt", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1678137782, """SELECT AccountExt._id, AccountExt.accountKey, AccountExt.propertyKey, AccountExt.propertyData FROM  AccountExt WHERE accountKey = ?""",
        mapper, 1) {
      bindLong(0, accountKey)
    }

    override fun toString(): String = "AccountExt.sq:selectAll"
  }
}
