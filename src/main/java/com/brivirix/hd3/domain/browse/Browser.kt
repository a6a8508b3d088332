/*
 * Pages through a remote listing and keeps the loaded results in memory, de-duplicated by
 * distinctKey. Each Browser wraps a suspend command that turns BrowseQueryParams into a
 * BrowseResult. execute runs that command on the IO dispatcher, then merges the result into items
 * and moves the range forward on the Main dispatcher. updateArgumentId, updateQuery, modeChanged
 * and clearItems reset the range and clear items, so the next execute starts again from the
 * default range. The companion factories each bind a command to one manager call, a name and a
 * mode.
 */
package com.brivirix.hd3.domain.browse

import com.brivirix.hd3.domain.chat.ChatAppManager
import com.brivirix.hd3.domain.chat.FileKind
import com.brivirix.hd3.domain.debug.NPDebug
import com.brivirix.hd3.domain.extension.utf16Size
import com.brivirix.hd3.domain.manager.NFALManager
import com.brivirix.hd3.domain.model.chat.ChatRemoteFile
import com.brivirix.hd3.domain.model.chat.ChatRemoteRoom
import com.brivirix.hd3.domain.model.chat.TransientChatData
import com.rework.foundation.model.browse.BrowseQueryParams
import com.rework.foundation.model.browse.BrowseRange
import com.rework.foundation.model.browse.BrowseResult
import com.rework.foundation.model.browse.BrowserMode
import com.rework.foundation.model.browse.Distinctable
import com.rework.foundation.model.customercontact.CustomerContactListUser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import so.rework.app.desktop.BuildConfig

class Browser<F, T : Distinctable<F>> private constructor(
    private val browserMode: BrowserMode,
    private val name: String?,
    private val command: suspend (BrowseQueryParams) -> BrowseResult<T>
) {

    /**
     * Holds the range, limit, argumentId and argumentQuery that every non-Local execute passes to
     * the command.
     */
    var queryParam: BrowseQueryParams = createBrowserQueryParam()
        private set

    /**
     * Set to the opposite of range.hasNext after a successful remote fetch, and reset to false
     * when a fetch fails.
     */
    var endOfRange: Boolean = false
        private set

    var items: List<T> = emptyList()
        private set

    /**
     * Copied from every result; a Local execute passes the stored value back through unchanged.
     */
    var recentCount: Int = 0
        private set

    private fun createBrowserQueryParam(): BrowseQueryParams {
        return BrowseQueryParams(browserMode)
    }

    suspend fun execute(
        browseOption: BrowseOption,
        useDefault: Boolean = true
    ): List<T> = withContext(Dispatchers.Main) {

        // First and Refresh go back to the default range and a limit of 30, which nextRange then
        // uses as the page size.
        if (browseOption == BrowseOption.Refresh || browseOption == BrowseOption.First) {
            queryParam = queryParam.copy(
                range = BrowseRange.createDefault(),
                limit = 30
            )
        }

        return@withContext try {
            // Local calls no command: it builds an empty result that carries the current
            // recentCount, so the merge below just returns the existing items.
            val result = if (browseOption == BrowseOption.Local) {
                BrowseResult<T>(
                    emptyList(),
                    false,
                    recentCount,
                )
            } else {
                withContext(Dispatchers.IO) {
                    command(queryParam)
                }
            }

            val newItems = result.items

            // First and Refresh start from an empty list, while other options append the new page
            // after the items already loaded.
            val rooms = if (browseOption == BrowseOption.First || browseOption == BrowseOption.Refresh) {
                mutableListOf<T>()
            } else {
                items.toMutableList()
            }.apply {
                addAll(newItems)
            }

            recentCount = result.recentCount

            if (browseOption == BrowseOption.Local) {
                // local browsing only returns the de-duplicated items, the stored state stays untouched
                rooms.distinctBy { it.distinctKey }
            } else {
                // distinctBy keeps the first occurrence, so an item already loaded wins over a
                // duplicate that arrives in a later page.
                items = rooms.distinctBy { it.distinctKey }

                // The size passed here is taken before de-duplication. For example, 30 loaded plus
                // 30 new with 2 duplicates gives 58 items, but an offset of 60 and page 2.
                nextRange(rooms.size, result.hasNext)
                endOfRange = !queryParam.range.hasNext
                items
            }
        } catch (e: Exception) {
            // The stored items stay as they were, and endOfRange becomes false so paging can be
            // tried again. With useDefault set to false, the exception reaches the caller instead.
            e.printStackTrace()
            endOfRange = false
            if (!useDefault) {
                throw e
            }
            items.toList()
        }
    }

    private fun nextRange(currentSize: Int, hasNext: Boolean) {
        // The page comes from integer division: 45 accumulated items with a limit of 30 gives page
        // 1.
        val page = if (currentSize == 0) {
            0
        } else {
            currentSize / queryParam.limit
        }

        val newRange = BrowseRange(currentSize, page, hasNext)
        queryParam = queryParam.copy(range = newRange)
    }

    fun updateArgumentId(argumentId: Long?) {
        // An unchanged id keeps the loaded items and the current range.
        if (queryParam.argumentId == argumentId) return

        queryParam = queryParam.copy(
            range = BrowseRange.createDefault(),
            argumentId = argumentId,
        )
        items = emptyList()
    }

    fun updateQuery(query: String, limitSize: Int = -1): Boolean {
        // Browser mode takes no query text, so the call changes nothing and returns false.
        if (browserMode == BrowserMode.Browser) return false

        // When limitSize is positive and the query is shorter than it in UTF-16 units, the stored
        // query and items are cleared. For example, limitSize 2 with "a" clears them. This still
        // returns false even though state changed.
        if (limitSize > 0 && (query.isEmpty() || query.utf16Size() < limitSize)) {
            queryParam = queryParam.copy(
                range = BrowseRange.createDefault(),
                argumentQuery = ""
            )
            items = emptyList()
            return false
        }

        // Repeating the same query returns false and leaves the items in place.
        if (queryParam.argumentQuery == query) return false

        queryParam = queryParam.copy(
            range = BrowseRange.createDefault(),
            argumentQuery = query
        )

        items = emptyList()
        // true tells the caller that the query changed and a new execute is needed.
        return true
    }

    fun modeChanged(changeMode: BrowserMode) {
        // Only a non-Browser instance switching to a non-Browser mode resets. The query is rebuilt
        // from the constructor's browserMode, not from changeMode.
        if (browserMode == BrowserMode.Browser) return
        if (changeMode == BrowserMode.Browser) return
        items = emptyList()
        queryParam = createBrowserQueryParam()
    }

    /**
     * Reflects the last successful fetch, or the default range after any reset.
     */
    fun hasNext(): Boolean {
        return queryParam.range.hasNext
    }

    fun clearItems() {
        queryParam = createBrowserQueryParam()
        items = emptyList()
    }

    suspend fun replace(position: Int, item: T) = withContext(Dispatchers.Main) {
        val target = items.toMutableList()
        // The replacement is appended at the end rather than put back at position. An invalid
        // position throws.
        target.removeAt(position)
        target.add(item)
        items = target
    }

    suspend fun removeItemIf(filter: (T) -> Boolean) = withContext(Dispatchers.Main) {
        val target = items.toMutableList()
        // Removes every item that matches the filter, then reassigns a new list instead of
        // changing the old one.
        target.removeIf { filter(it) }
        items = target
    }

    suspend fun removeItem(position: Int) = withContext(Dispatchers.Main) {
        val target = items.toMutableList()
        target.removeAt(position)
        items = target
    }

    suspend fun appendItem(item: T) = withContext(Dispatchers.Main) {
        val target = items.toMutableList()
        // No distinctKey check is done, so appending an item that is already present creates a
        // duplicate.
        target.add(item)
        items = target
    }

    companion object {
        fun createMentionBrowser(
            chatAppManager: ChatAppManager,
            browserMode: BrowserMode
        ): Browser<String, TransientChatData> {
            return Browser(browserMode, "Mention") { params ->
                chatAppManager.browseMentions(params)
            }
        }

        /**
         * A fixed Browser mode means updateQuery and modeChanged have no effect on this instance.
         */
        fun createCustomerContacts(manager: NFALManager): Browser<Long, CustomerContactListUser> {
            return Browser(BrowserMode.Browser, "Customer") { params ->
                manager.createCustomerContactManager().browseUsers(params)
            }
        }

        fun createCustomerFavoriteContacts(manager: NFALManager): Browser<Long, CustomerContactListUser> {
            return Browser(BrowserMode.Browser, "Customer-Favorite") { params ->
                manager.createCustomerContactManager().browseFavoritesUsers(params)
            }
        }

        fun createTrashCustomerContacts(manager: NFALManager): Browser<Long, CustomerContactListUser> {
            return Browser(BrowserMode.Browser, "Customer-Trash") { params ->
                manager.createCustomerContactManager().browseTrashUsers(params)
            }
        }

        fun createCustomerLabelContacts(manager: NFALManager): Browser<Long, CustomerContactListUser> {
            return Browser(BrowserMode.Browser, "Customer-Label") { params ->
                val contactManager = manager.createCustomerContactManager()
                // The label browser needs argumentId. Without it, debug builds throw, and other
                // builds return an empty result with no next page.
                val argument = params.argumentId
                if (argument == null) {
                    if (BuildConfig.DEBUG) throw NPDebug.shouldNotBeHere()
                    BrowseResult(emptyList(), false, 0)
                } else {
                    contactManager.browseUsersByCategory(params, argument)
                }
            }
        }

        fun createSearchCustomerContacts(manager: NFALManager): Browser<Long, CustomerContactListUser> {
            // Query mode lets updateQuery feed search text to findUsers.
            return Browser(BrowserMode.Query, "Customer-Query") { params ->
                manager.createCustomerContactManager().findUsers(params)
            }
        }

        fun createCommentBrowser(
            chatAppManager: ChatAppManager,
            browserMode: BrowserMode
        ): Browser<String, TransientChatData> {
            return Browser(browserMode, "Comment") { params ->
                chatAppManager.browseComments(params)
            }
        }

        fun createSearch(chatAppManager: ChatAppManager):
            Browser<String, TransientChatData> {
            return Browser(BrowserMode.Query, "Chat-Search") { params ->
                chatAppManager.findInChat(params)
            }
        }

        fun createChannelBrowser(
            chatAppManager: ChatAppManager,
            browserMode: BrowserMode
        ): Browser<Long, ChatRemoteRoom> {
            return Browser(browserMode, "Chat-Channel") { params ->
                chatAppManager.browsePublicChannels(params)
            }
        }

        fun createFileBrowser(
            chatAppManager: ChatAppManager,
            browserMode: BrowserMode,
            chatRoomId: Long,
            fileKind: FileKind
        ): Browser<String, ChatRemoteFile> {
            // chatRoomId and fileKind are captured when the browser is created; only params change
            // between calls.
            return Browser(browserMode, "Chat-File") { params ->
                chatAppManager.browseFiles(chatRoomId, fileKind, params)
            }
        }
    }
}
