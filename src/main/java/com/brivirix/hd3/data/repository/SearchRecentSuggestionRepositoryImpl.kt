/*
 * Keeps the recent searches of one app pane in the RecentSuggestion table, with the pane's ordinal
 * as the row's kind. Each row holds the search items as a JSON array of type names and serialized
 * keywords, the search's display text and a timestamp. saveRecentQuery adds a row, or updates the
 * timestamp of the matching one. query and item read rows back into SuggestionItems, and the
 * remove and clear methods affect only this pane's rows.
 */
package com.brivirix.hd3.data.repository

import app.rendavan.desktop.schema.RecentSuggestion
import com.brivirix.hd3.data.database.RendaVanDatabase
import com.brivirix.hd3.domain.model.AppPane
import com.brivirix.hd3.domain.model.SuggestionItem
import com.brivirix.hd3.domain.model.search.SearchSyntaxItem
import com.brivirix.hd3.domain.model.search.SearchSyntaxKeyword
import com.brivirix.hd3.domain.model.search.SearchSyntaxType
import org.json.JSONArray
import org.json.JSONObject

/**
 * The searches made in one pane ([appPane]'s ordinal is the RecentSuggestion kind), newest first:
 * each kept as its search items (type code and serialized keyword) and its text.
 */
class SearchRecentSuggestionRepositoryImpl(
    private val database: RendaVanDatabase,
    appPane: AppPane
) : com.brivirix.hd3.domain.repository.SearchRecentSuggestionRepository {
    /**
     * The kind is the enum's ordinal, so reordering AppPane would put the stored rows under
     * another pane.
     */
    private val kind = appPane.ordinal.toLong()
    private val queries get() = database.recentSuggestionQueries

    private fun item(row: RecentSuggestion): SuggestionItem {
        // A row with no data gives a search with no items. Each item's keyword is rebuilt by the
        // deserializer of its own type.
        val array = JSONArray(row.suggestionData ?: "[]")
        val items = (0 until array.length()).map { array.getJSONObject(it) }.map {
            val type = SearchSyntaxType.of(it.getString(TYPE))
            SearchSyntaxItem(type, type.toDeserialize(it.getString(VALUE)))
        }
        return SuggestionItem(row._id, true, items)
    }

    /**
     * Long.MAX_VALUE as the limit reads every row of the pane.
     */
    private fun all() = queries.selectRecentSuggestions(kind, Long.MAX_VALUE).executeAsList()

    /**
     * The keywords' display texts, joined by spaces. This text is what a search matches against
     * and what duplicates are found by.
     */
    private fun text(item: SuggestionItem) = item.items.joinToString(" ") { it.keyword.display }

    /** The recent searches, or those whose text holds [query] when one is typed. */
    override suspend fun query(query: String, recentList: Boolean): List<SuggestionItem> =
        if (recentList || query.isBlank()) {
            queries.selectRecentSuggestions(kind, LIMIT).executeAsList().map(::item)
        } else {
            // The trimmed text is wrapped in % wildcards, so it matches anywhere in the stored
            // text. At most LIMIT rows come back.
            queries.queryRecentSuggestions(kind, "%${query.trim()}%", LIMIT).executeAsList().map(::item)
        }

    /** A search made again moves to the top instead of being kept twice. */
    override suspend fun saveRecentQuery(query: SuggestionItem) {
        val text = text(query)
        val now = System.currentTimeMillis()
        // A match on the same id or on the same text counts as the same search. Only its timestamp
        // changes, and its stored items stay as they were.
        val same = all().firstOrNull { it._id == query.id || it.query == text }
        if (same != null) {
            queries.updateTimestamp(now, same._id)
            return
        }
        val data = JSONArray(query.items.map { JSONObject().put(TYPE, it.type.typeName).put(VALUE, it.type.toSerialize(it.keyword)) })
        queries.insert(data.toString(), text, now, kind)
    }

    override suspend fun clearHistory() {
        queries.deleteByKind(kind)
    }

    /** The suggestion of searching for [name] as typed. */
    override suspend fun buildKeyword(name: String): List<SuggestionItem> =
        if (name.isBlank()) emptyList() else listOf(SuggestionItem(0, false, listOf(SearchSyntaxItem(SearchSyntaxType.Unset, SearchSyntaxKeyword(name, name)))))

    /** False when the pane has no such search. */
    override suspend fun removeHistory(id: Long): Boolean {
        // Checks only this pane's rows, so an id from another pane returns false and is not
        // deleted.
        if (all().none { it._id == id }) return false
        queries.deleteById(id)
        return true
    }

    override suspend fun updateTimestamp(id: Long, timestamp: Long) {
        queries.updateTimestamp(timestamp, id)
    }

    private companion object {
        const val TYPE = "type"
        const val VALUE = "value"
        /**
         * The most suggestions that query returns.
         */
        const val LIMIT = 20L
    }
}
