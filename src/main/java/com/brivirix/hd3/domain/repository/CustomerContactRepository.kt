/*
 * Wraps a Browser of customer contacts with a status flow and a local list of ids to hide from its
 * items. Search, browse and loadNext move the status through Loading to Done or Error, and do
 * their work on one single-thread dispatcher, so status emissions and browser executions run one
 * at a time. Search only browses when updateQuery reports a change. Items reads the browser's
 * items minus the hidden ids, which the favorite updates replace with a new list each time.
 */
package com.brivirix.hd3.domain.repository

import com.brivirix.hd3.domain.browse.BaseBrowseRepository
import com.brivirix.hd3.domain.browse.BrowseOption
import com.brivirix.hd3.domain.browse.BrowseSyncStatus
import com.brivirix.hd3.domain.browse.Browser
import com.rework.foundation.model.customercontact.CustomerContactListUser
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.newFixedThreadPoolContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class CustomerContactRepository(
    val browser: Browser<Long, CustomerContactListUser>
) : BaseBrowseRepository {
    /**
     * Created on first use. With one thread, browse and loadNext calls queue behind each other
     * instead of running at once.
     */
    private val dispatcher: CoroutineDispatcher by lazy {
        newFixedThreadPoolContext(1, "customer-contacts-thread")
    }
    private val _browseStatus = MutableStateFlow(BrowseSyncStatus.Init)

    /**
     * Ids added when a favorite is removed. Each update builds a copy and swaps the reference, so
     * a list already read is not changed.
     */
    private var removeFavorites: List<Long> = emptyList()

    override val browseStatus: StateFlow<BrowseSyncStatus> = _browseStatus.asStateFlow()

    val endOfRange: Boolean
        get() = browser.endOfRange

    val recentCount: Int
        get() = browser.recentCount

    val items: List<CustomerContactListUser>
        get() {
            // With nothing hidden, the browser's list is returned without copying.
            if (removeFavorites.isEmpty()) {
                return browser.items
            }

            // Hide the items whose favorite was removed
            return browser
                .items
                .filter { !removeFavorites.contains(it.id) }
        }

    val argumentId: Long?
        get() = browser.queryParam.argumentId

    override suspend fun clear() {
        // This call runs on the caller's context. Only the status emission moves to the
        // dispatcher.
        browser.clearItems()
        removeFavorites = emptyList()
        withContext(dispatcher) {
            _browseStatus.emit(BrowseSyncStatus.Done)
        }
    }

    override fun clearSync() {
        // Returns at once. Items and status may still be unchanged when the caller continues.
        CoroutineScope(dispatcher).launch {
            clear()
        }
    }

    override fun isEmpty(): Boolean {
        return items.isEmpty()
    }

    suspend fun removeItem(id: Long) {
        browser.removeItemIf { it.id == id }
    }

    suspend fun addItem(item: CustomerContactListUser) {
        browser.appendItem(item)
    }

    override suspend fun updateStatus(status: BrowseSyncStatus) {
        withContext(dispatcher) {
            _browseStatus.emit(status)
        }
    }

    suspend fun search(
        query: String,
        loading: () -> Unit,
        callback: () -> Unit,
        error: (Exception) -> Unit
    ) {
        // Update query options
        if (!browser.updateQuery(query, 3)) {
            // When updateQuery returns false, the callback runs and the status goes to Done
            // without browsing.
            callback()
            withContext(dispatcher) {
                _browseStatus.emit(BrowseSyncStatus.Done)
            }
        } else {
            browse(
                browseOption = BrowseOption.First,
                loading = loading,
                callback = callback,
                error = error
            )
        }
    }

    suspend fun browse(
        browseOption: BrowseOption,
        loading: () -> Unit,
        callback: () -> Unit,
        error: ((Exception) -> Unit)
    ) = withContext(dispatcher) {
        // Loading is emitted before the loading callback. All three callbacks run on the
        // dispatcher thread.
        _browseStatus.emit(BrowseSyncStatus.Loading)

        loading()
        try {
            browser.execute(browseOption, false)
            // The callback and Done come at least 250 ms after execute returns.
            delay(250L)
            callback()
            _browseStatus.emit(BrowseSyncStatus.Done)
        } catch (e: Exception) {
            // The exception is handed to error and not rethrown, so the suspend call returns
            // normally.
            error(e)
            _browseStatus.emit(BrowseSyncStatus.Error)
            e.printStackTrace()
        }
    }

    override suspend fun loadNext(): Boolean = withContext(dispatcher) {
        _browseStatus.emit(BrowseSyncStatus.Loading)

        // Failure is only reported through the false result. The finally block sets Done in both
        // cases, never Error.
        try {
            browser.execute(BrowseOption.LoadMore, false)
            true
        } catch (e: Exception) {
            false
        } finally {
            _browseStatus.emit(BrowseSyncStatus.Done)
        }
    }

    override fun hasNext(): Boolean {
        return browser.hasNext()
    }

    fun updateArgumentId(id: Long) {
        browser.updateArgumentId(id)
    }

    fun updateFavorite(id: Long, favorite: Boolean) {
        val updatedFavorites = removeFavorites.toMutableList()
        if (!favorite) { // remove favorites
            updatedFavorites.add(id)
        } else {
            // remove drops one occurrence. An id added twice stays hidden until it is favorited
            // twice.
            updatedFavorites.remove(id)
        }

        removeFavorites = updatedFavorites
    }

    fun updateFavoriteBulk(ids: List<Int>, favorite: Boolean) {
        // Int ids are widened to Long to match contact ids. removeAll below drops every
        // occurrence, unlike the single-id update.
        val longIds = ids.map { it.toLong() }
        val updatedFavorites = removeFavorites.toMutableList()
        if (!favorite){
            updatedFavorites.addAll(longIds)
        } else {
            updatedFavorites.removeAll { longIds.contains(it) }
        }
        removeFavorites = updatedFavorites
    }
}
