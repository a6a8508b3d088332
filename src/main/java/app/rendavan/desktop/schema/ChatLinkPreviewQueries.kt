/*
 * Stores and reads link previews by url. selectByUrl wraps the url in a private Query that listens
 * on the driver under "ChatLinkPreview". save ends by emitting that key, so a live preview query
 * is told to re-read after any save.
 */
package app.rendavan.desktop.schema

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class ChatLinkPreviewQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Positions 0 to 5 match the SELECT columns; url and timestamp use !! and throw on NULL.
   */
  private val mapper: (SqlCursor) -> ChatLinkPreview = { cursor ->
    ChatLinkPreview(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3),
      cursor.getString(4),
      cursor.getLong(5)!!
    )
  }

  /**
   * Matches the url exactly, as given, with no normalization.
   */
  public fun selectByUrl(url: String): Query<ChatLinkPreview> = SelectByUrlQuery(url, mapper)

  public fun selectLastInsertedRowId(): ExecutableQuery<Long> = Query(725_291_960,
      driver, "ChatLinkPreview.sq", "selectLastInsertedRowId", "SELECT last_insert_rowid()") { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Inserts the row, or replaces the one with the same _id; an _id of 0 or less inserts a new row,
   * whose id selectLastInsertedRowId then gives.
   */
  public fun save(ChatLinkPreview: ChatLinkPreview) {
    // Six placeholders follow the column list, and bind indices 0 to 5 must match it.
    driver.execute(881_230_022, """INSERT OR REPLACE INTO ChatLinkPreview (_id, url, title, description, imageUrl, timestamp) VALUES (?, ?, ?, ?, ?, ?)""", 6) {
      // An _id of 0 or less binds NULL; a positive _id replaces that row.
      bindLong(0, ChatLinkPreview._id.takeIf { it > 0 })
      bindString(1, ChatLinkPreview.url)
      bindString(2, ChatLinkPreview.title)
      bindString(3, ChatLinkPreview.description)
      bindString(4, ChatLinkPreview.imageUrl)
      bindLong(5, ChatLinkPreview.timestamp)
    }
    // Every save notifies, so selectByUrl listeners re-read even for another url.
    notifyQueries(881_230_022) { emit ->
      emit("ChatLinkPreview")
    }
  }

  /**
   * Being inner, it uses the enclosing driver; the url is bound on each execution.
   */
  private inner class SelectByUrlQuery<out T : Any>(
    public val url: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("ChatLinkPreview", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("ChatLinkPreview", listener = listener)
    }

    /**
     * The single ? is the url, bound with bindString at index 0.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(489_796_273, """SELECT ChatLinkPreview._id, ChatLinkPreview.url, ChatLinkPreview.title, ChatLinkPreview.description, ChatLinkPreview.imageUrl, ChatLinkPreview.timestamp FROM ChatLinkPreview WHERE url = ?""", mapper, 1) {
      bindString(0, url)
    }

    override fun toString(): String = "ChatLinkPreview.sq:selectByUrl"
  }
}
