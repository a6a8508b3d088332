/*
 * Stores and reads CRL rows keyed by url. findByUrl and selectUrls listen on the "CRL" key, and
 * insertOrReplace emits that key after writing, so both reads re-run on changes.
 */
package app.rendavan.desktop.schema

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class CRLQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * url, data and lastUpdate are read with !!, so a NULL in any of them throws.
   */
  public fun findByUrl(url: String): Query<CRL> = FindByUrlQuery(url) { cursor ->
    CRL(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getBytes(2)!!,
      cursor.getLong(3)!!
    )
  }

  /**
   * The "CRL" key makes this list re-run after insertOrReplace.
   */
  public fun selectUrls(): Query<String> = Query(1_306_218_874, arrayOf("CRL"), driver, "CRL.sq", "selectUrls",
      """SELECT url FROM CRL""") { cursor ->
    cursor.getString(0)!!
  }

  /**
   * _id is not bound, so SQLite assigns one. OR REPLACE swaps out a row only when a unique or
   * primary key conflicts; otherwise a new row is added.
   */
  public fun insertOrReplace(url: String, data_: ByteArray, lastUpdate: Long) {
    driver.execute(-487_551_203, """INSERT OR REPLACE INTO CRL (url, data, lastUpdate) VALUES (?, ?, ?)""", 3) {
      bindString(0, url)
      bindBytes(1, data_)
      bindLong(2, lastUpdate)
    }
    notifyQueries(-487_551_203) { emit ->
      emit("CRL")
    }
  }

  private inner class FindByUrlQuery<out T : Any>(
    public val url: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("CRL", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("CRL", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1_040_226_305, """SELECT _id, url, data, lastUpdate FROM CRL WHERE url = ?""", mapper, 1) {
      bindString(0, url)
    }

    override fun toString(): String = "CRL.sq:findByUrl"
  }
}
