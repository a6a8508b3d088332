/*
 * Declares recent-search suggestion storage covering queries, saving, per-id removal, timestamp
 * updates and clearing all history. Every member is a suspend function, so each call must run
 * inside a coroutine.
 */
package com.brivirix.hd3.domain.repository

import com.brivirix.hd3.domain.model.SuggestionItem

interface SearchRecentSuggestionRepository {

    suspend fun query(query: String, recentList: Boolean): List<SuggestionItem>

    suspend fun saveRecentQuery(query: SuggestionItem)

    suspend fun clearHistory()

    suspend fun buildKeyword(name: String): List<SuggestionItem>

    suspend fun removeHistory(id: Long): Boolean

    suspend fun updateTimestamp(id: Long, timestamp: Long)
}
