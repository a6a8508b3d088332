/*
 * Holds the mutable settings for listing messages: sort field and direction, filters,
 * focused-inbox and search modes, conversation grouping, and conversation or email ids to keep.
 * Its fields are vars, so callers can change one instance in place. isUseConversation combines the
 * conversation flag with the folder's UI type.
 */
package com.brivirix.hd3.domain.model.virtual

import com.brivirix.hd3.domain.model.FocusedInbox
import com.brivirix.hd3.domain.model.MessageFromOtherFolders
import com.brivirix.hd3.domain.model.SearchMode
import com.brivirix.hd3.domain.status.UiFolderType

/**
 * By default, messages list by date, newest first, grouped into conversations, with no filters,
 * focused-inbox choice or search mode.
 */
data class MessageOption(
    var sortOption: MessageSortOption = MessageSortOption.ByDate,
    var orderOption: MessageOrderOption = MessageOrderOption.Descending,
    var messageFromOtherFolders: MessageFromOtherFolders = MessageFromOtherFolders.defaultValue(),
    var filterOption: List<MessageFilterOption> = emptyList(),
    var focusInboxOption: FocusedInbox? = null,
    var useConversation: Boolean = true,
    var seenQuery: Boolean = true,
    var withThreadMessage: Boolean = true,
    var keepCurrentConversationId: String? = null,
    var keepEmailIds: List<Long> = emptyList(),
    var searchMode: SearchMode = SearchMode.None
) {
    /**
     * Whether a folder of this UI type lists conversations: drafts and the outbox always list
     * single messages.
     */
    fun isUseConversation(folderType: Int): Boolean =
        useConversation && folderType != UiFolderType.DRAFT && folderType != UiFolderType.OUTBOX
}
