/*
 * Reads and writes the Colors table, which holds colors per account name and account type. The
 * class extends RowQueries with the table name and adds generated statements: two lookups that
 * pass each row's seven columns to a caller's mapper, a typed overload that builds Colors, a full
 * delete and an insert. The lookups listen on Colors, and both writes emit Colors through
 * notifyQueries, so the lookups re-run.
 */
package app.rendavan.desktop.schema

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class ColorsQueries(
  driver: SqlDriver,
) : RowQueries(driver, "Colors") {
  /**
   * Generic form in which the caller's mapper receives the columns in SELECT order. The trailing
   * underscores on accountName_ and accountType_ only keep them apart from the method's own
   * parameters. Indexes 0, 1, 2, 4, 5 and 6 are read with !! and throw on NULL; data at index 3
   * may be null.
   */
  public fun <T : Any> handleColorsByAccount(accountName: String, accountType: String, mapper: (
    _id: Long,
    accountName_: String,
    accountType_: String,
    data: String?,
    colorType: Long,
    colorKey: String,
    color: Long,
  ) -> T): Query<T> = HandleColorsByAccountQuery(accountName, accountType) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getLong(4)!!,
      cursor.getString(5)!!,
      cursor.getLong(6)!!
    )
  }

  /**
   * colorType arrives as an Int and is widened to Long at binding, since the statement binds it
   * with bindLong.
   */
  public fun <T : Any> getColorByAccountWithColorType(accountName: String, accountType: String, colorType: Int, mapper: (
    _id: Long,
    accountName_: String,
    accountType_: String,
    data: String?,
    colorType_: Long,
    colorKey: String,
    color: Long,
  ) -> T): Query<T> = GetColorByAccountWithColorTypeQuery(accountName, accountType, colorType) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getLong(4)!!,
      cursor.getString(5)!!,
      cursor.getLong(6)!!
    )
  }

  public fun getColorByAccountWithColorType(accountName: String, accountType: String, colorType: Int): Query<Colors> = getColorByAccountWithColorType(accountName, accountType, colorType) { _id, accountName_, accountType_, data, colorType_, colorKey, color ->
    Colors(
      _id,
      accountName_,
      accountType_,
      data,
      colorType_,
      colorKey,
      color
    )
  }

  public fun deleteAllColors() {
    driver.execute(428_418_312, """DELETE FROM Colors""", 0)
    notifyQueries(428_418_312) { emit ->
      emit("Colors")
    }
  }

  /**
   * _id is left out of the column list, so the _id of the Colors argument is never written.
   */
  public fun insertColor(Colors: Colors) {
    driver.execute(-1_795_994_324, """INSERT INTO Colors (accountName, accountType, data, colorType, colorKey, color) VALUES (?, ?, ?, ?, ?, ?)""", 6) {
      bindString(0, Colors.accountName)
      bindString(1, Colors.accountType)
      bindString(2, Colors.data)
      bindLong(3, Colors.colorType)
      bindString(4, Colors.colorKey)
      bindLong(5, Colors.color)
    }
    notifyQueries(-1_795_994_324) { emit ->
      emit("Colors")
    }
  }

  /**
   * Keeps the account pair as properties, so each re-run after a Colors write binds the same two
   * values again.
   */
  private inner class HandleColorsByAccountQuery<out T : Any>(
    public val accountName: String,
    public val accountType: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("Colors", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("Colors", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(455_390_592, """SELECT Colors._id, Colors.accountName, Colors.accountType, Colors.data, Colors.colorType, Colors.colorKey, Colors.color FROM Colors WHERE accountName = ? AND accountType = ?""", mapper, 2) {
      bindString(0, accountName)
      bindString(1, accountType)
    }

    override fun toString(): String = "Colors.sq:handleColorsByAccount"
  }

  /**
   * Listens on Colors only. All three fields are bound again on every execute, and a row must
   * match all three exactly; for example, rows of colorType 1 are not returned for 2.
   */
  private inner class GetColorByAccountWithColorTypeQuery<out T : Any>(
    public val accountName: String,
    public val accountType: String,
    public val colorType: Int,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("Colors", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("Colors", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1_325_242_028, """SELECT Colors._id, Colors.accountName, Colors.accountType, Colors.data, Colors.colorType, Colors.colorKey, Colors.color FROM Colors WHERE accountName = ? AND accountType = ? AND colorType = ?""", mapper, 3) {
      bindString(0, accountName)
      bindString(1, accountType)
      bindLong(2, colorType.toLong())
    }

    override fun toString(): String = "Colors.sq:getColorByAccountWithColorType"
  }
}
