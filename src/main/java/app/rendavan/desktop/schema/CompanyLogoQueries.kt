/*
 * Keeps the CompanyLogo table, which maps a domain to a logo file path, an eTag and a BIMI value.
 * Lookups by domain return SQLDelight queries that give either the path alone or the whole row.
 * Each comes as a generic mapper form plus a typed overload. Every write notifies listeners on
 * CompanyLogo, so those lookups re-run: insert, the eTag and path update, delete by domain, and
 * delete of rows without a path.
 */
package app.rendavan.desktop.schema

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class CompanyLogoQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Selects only filePath, so the mapper gets one nullable value. A domain with no row gives no
   * element at all, while a row with a NULL path gives a FindCompanyLogoPath holding null.
   */
  public fun <T : Any> findCompanyLogoPath(domain: String, mapper: (
    filePath: String?,
  ) -> T): Query<T> = FindCompanyLogoPathQuery(domain) { cursor ->
    mapper(
      cursor.getString(0)
    )
  }

  public fun findCompanyLogoPath(domain: String): Query<FindCompanyLogoPath> = findCompanyLogoPath(domain) { filePath ->
    FindCompanyLogoPath(
      filePath
    )
  }

  /**
   * Index 0 (_id) and index 1 (domain) are read with !!. eTag, filePath and BIMI may be NULL and
   * reach the mapper as null.
   */
  public fun <T : Any> findCompanyLogo(domain: String, mapper: (
    _id: Long,
    domain_: String,
    filePath: String?,
    eTag: String?,
    BIMI: String?,
  ) -> T): Query<T> = FindCompanyLogoQuery(domain) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3),
      cursor.getString(4)
    )
  }

  public fun findCompanyLogo(domain: String): Query<CompanyLogo> = findCompanyLogo(domain) { _id, domain_, filePath, eTag, BIMI ->
    CompanyLogo(
      _id,
      domain_,
      filePath,
      eTag,
      BIMI
    )
  }

  /**
   * Adds a row without checking for an existing row of the domain. If the table holds two rows for
   * one domain, the lookups by domain return both, because their SQL has no LIMIT.
   */
  public fun insert(domain: String, filePath: String?, eTag: String?, BIMI: String?) {
    driver.execute(1_921_799_311, """INSERT INTO CompanyLogo (domain, filePath, eTag, BIMI) VALUES (?, ?, ?, ?)""", 4) {
      bindString(0, domain)
      bindString(1, filePath)
      bindString(2, eTag)
      bindString(3, BIMI)
    }
    notifyQueries(1_921_799_311) { emit ->
      emit("CompanyLogo")
    }
  }

  /**
   * Rows are matched by domain, so every row of that domain gets the new eTag and path. Null
   * arguments store NULL, and a domain with no row changes nothing.
   */
  public fun updateCompanyLogoETagAndFilePath(eTag: String?, filePath: String?, domain: String) {
    driver.execute(1_792_151_450, """UPDATE CompanyLogo SET eTag = ?, filePath = ? WHERE domain = ?""", 3) {
      bindString(0, eTag)
      bindString(1, filePath)
      bindString(2, domain)
    }
    notifyQueries(1_792_151_450) { emit ->
      emit("CompanyLogo")
    }
  }

  /**
   * Removes every row of the domain, so a later findCompanyLogo for it returns no element.
   */
  public fun deleteCompanyhLogo(domain: String) {
    driver.execute(-1_953_299_977, """DELETE FROM CompanyLogo WHERE domain = ?""", 1) {
      bindString(0, domain)
    }
    notifyQueries(-1_953_299_977) { emit ->
      emit("CompanyLogo")
    }
  }

  /**
   * Rows stored without a logo file (a letter photo stands in for them) are dropped.
   */
  public fun clearNotPathItem() {
    // Both NULL and the empty string count as no file; a row with filePath '' is removed just like
    // one with NULL.
    driver.execute(653_587_092, """DELETE FROM CompanyLogo WHERE filePath IS NULL OR filePath = ''""", 0)
    notifyQueries(653_587_092) { emit ->
      emit("CompanyLogo")
    }
  }

  private inner class FindCompanyLogoPathQuery<out T : Any>(
    public val domain: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("CompanyLogo", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("CompanyLogo", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1_131_001_598, """SELECT filePath FROM CompanyLogo WHERE domain = ?""", mapper, 1) {
      bindString(0, domain)
    }

    override fun toString(): String = "CompanyLogo.sq:findCompanyLogoPath"
  }

  private inner class FindCompanyLogoQuery<out T : Any>(
    public val domain: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("CompanyLogo", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("CompanyLogo", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1_474_962_233, """SELECT CompanyLogo._id, CompanyLogo.domain, CompanyLogo.filePath, CompanyLogo.eTag, CompanyLogo.BIMI FROM CompanyLogo WHERE domain = ?""", mapper, 1) {
      bindString(0, domain)
    }

    override fun toString(): String = "CompanyLogo.sq:findCompanyLogo"
  }
}
