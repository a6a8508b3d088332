/*
 * Base for chat browse repositories: it wraps a subclass-supplied Browser of TransientChatData and
 * publishes browse progress through a StateFlow. search sets the browser's argument id and query,
 * then starts a first-page browse. browse and loadNext run the browser on the single-threaded
 * dispatcher and emit Loading, then a final status. Subclasses also supply the insert methods.
 */
package com.brivirix.hd3.domain.chat

import android.content.Context
import com.brivirix.hd3.domain.browse.BaseBrowseRepository
import com.brivirix.hd3.domain.browse.BrowseOption
import com.brivirix.hd3.domain.browse.BrowseSyncStatus
import com.brivirix.hd3.domain.browse.Browser
import com.brivirix.hd3.domain.entity.ChatRoomEntity
import com.brivirix.hd3.domain.model.chat.ChatRemoteItem
import com.brivirix.hd3.domain.model.chat.TransientChatData
import com.brivirix.hd3.domain.repository.ChatMemberRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

abstract class ChatBrowserRepository constructor(
    val context: Context,
    val chatAppManager: ChatAppManager,
    val chatMemberRepository: ChatMemberRepository
) : BaseBrowseRepository {
    // Single-threaded IO dispatcher so browse operations run one at a time
    @OptIn(ExperimentalCoroutinesApi::class)
    protected val dispatcher: CoroutineDispatcher by lazy { Dispatchers.IO.limitedParallelism(1) }

    private val _browseStatus =
        MutableStateFlow<BrowseSyncStatus>(BrowseSyncStatus.Init)
    override val browseStatus: StateFlow<BrowseSyncStatus> =
        _browseStatus.asStateFlow()

    protected abstract val browser: Browser<String, TransientChatData>

    val endOfRange: Boolean
        get() = browser.endOfRange

    /**
     * Each read copies the browser's items into a new list sorted newest first by sortDateMs. For
     * example, dates 100, 300, 200 come back as 300, 200, 100. isEmpty goes through this getter,
     * so it copies as well.
     */
    val items: List<TransientChatData>
        get() = browser.items.run {
            val list = this.toMutableList()

            // Lists of zero or one item are returned as an unsorted copy.
            if (list.size > 1) {
                list.sortByDescending { it.sortDateMs }
            }

            return@run list
        }

    /**
     * After clearing, the status becomes Done, not Init.
     */
    override suspend fun clear() {
        browser.clearItems()
        withContext(dispatcher) {
            _browseStatus.emit(BrowseSyncStatus.Done)
        }
    }

    /**
     * This returns at once, so the items may still be present just after the call.
     */
    override fun clearSync() {
        CoroutineScope(dispatcher).launch {
            clear()
        }
    }

    override fun isEmpty(): Boolean = items.isEmpty()

    override suspend fun updateStatus(status: BrowseSyncStatus) {
        withContext(dispatcher) {
            _browseStatus.emit(status)
        }
    }

    abstract suspend fun insertOrUpdateItem(
        accountKey: Long,
        accountEmail: String,
        chatRoomId: Long,
        parentId: String,
        remoteItem: ChatRemoteItem
    ): Boolean

    abstract suspend fun insertByChatItem(
        accountKey: Long,
        accountEmail: String,
        chatRoomId: Long,
        chatItem: TransientChatData,
        remoteItem: ChatRemoteItem
    )

    fun search(
        chatRoom: ChatRoomEntity?,
        query: String,
        loading: () -> Unit,
        callback: () -> Unit,
        error: (Exception) -> Unit
    ) {
        // A null chatRoom passes a null argument id to the browser.
        browser.updateArgumentId(chatRoom?.chatRoomId)
        browser.updateQuery(query)
        browse(BrowseOption.First, loading, callback, error)
    }

    fun browse(
        browseOption: BrowseOption,
        loading: () -> Unit,
        callback: () -> Unit,
        error: (Exception) -> Unit
    ) {
        // Each call launches in a fresh scope on the dispatcher. The loading, callback and error
        // lambdas therefore run on that worker thread, not the caller's.
        CoroutineScope(dispatcher).launch {
            _browseStatus.emit(BrowseSyncStatus.Loading)
            loading()

            try {
                this@ChatBrowserRepository.browser.execute(browseOption, false)

                // The callback and Done follow at least 250 ms after execute returns.
                delay(250)

                callback()
                _browseStatus.emit(BrowseSyncStatus.Done)
            } catch (e: Exception) {
                error(e)
                _browseStatus.emit(BrowseSyncStatus.Error)
                e.printStackTrace()
            }
        }
    }

    /**
     * Returns false if execute throws and true otherwise.
     */
    override suspend fun loadNext(): Boolean = withContext(dispatcher) {
        _browseStatus.emit(BrowseSyncStatus.Loading)

        try {
            browser.execute(BrowseOption.LoadMore, false)
        } catch (e: Exception) {
            return@withContext false
        } finally {
            // This runs on both paths, so a failed load ends in Done rather than Error.
            _browseStatus.emit(BrowseSyncStatus.Done)
        }

        return@withContext true
    }

    suspend fun deleteChatRoom(chatRoomId: Long) {
        // Only the browser's items change here; the status flow is left as it is.
        browser.removeItemIf { it.chatRoomId == chatRoomId }
    }

    override fun hasNext(): Boolean = browser.hasNext()
}
