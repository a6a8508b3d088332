/*
 * Sends, edits, reacts to, deletes and pages chat messages and room comments against the chat
 * service's REST API, and keeps the local item store in step. ChatItemApiBase holds the shared
 * flow: each call goes through chat.api(), reads the replies into ChatRemoteItem with ChatJson,
 * and writes them to the ChatItemRepository it was given. ChatMessageApiImpl and
 * ChatCommentApiImpl add only how a room or a comment's parent is found. A send must first call
 * insertPendingChatItem, because post uses the client id it returns to replace that pending row or
 * mark it failed. I/O failures become Failed or false; other exceptions reach the caller.
 */
package com.brivirix.hd3.data.manager.chat

import com.brivirix.hd3.data.manager.vendor.VendorResponseException
import com.brivirix.hd3.domain.chat.ChatBaseApi
import com.brivirix.hd3.domain.chat.ChatCommentApi
import com.brivirix.hd3.domain.chat.ChatMessageApi
import com.brivirix.hd3.domain.entity.ChatCommentEntity
import com.brivirix.hd3.domain.entity.ChatItemEntity
import com.brivirix.hd3.domain.entity.ChatMessageEntity
import com.brivirix.hd3.domain.entity.ChatParent
import com.brivirix.hd3.domain.entity.ChatRoomEntity
import com.brivirix.hd3.domain.model.chat.ChatItemFlags
import com.brivirix.hd3.domain.model.chat.ChatItemParentType
import com.brivirix.hd3.domain.model.chat.ChatItemPosition
import com.brivirix.hd3.domain.model.chat.ChatItemRange
import com.brivirix.hd3.domain.model.chat.ChatItemSource
import com.brivirix.hd3.domain.model.chat.ChatMessageInThread
import com.brivirix.hd3.domain.model.chat.ChatParentMetaData
import com.brivirix.hd3.domain.model.chat.ChatReactionInput
import com.brivirix.hd3.domain.model.chat.ChatRemoteFile
import com.brivirix.hd3.domain.model.chat.ChatRemoteItem
import com.brivirix.hd3.domain.model.chat.ChatReply
import com.brivirix.hd3.domain.model.chat.ChatResult
import com.brivirix.hd3.domain.model.chat.ChatRoomIdentity
import com.brivirix.hd3.domain.model.chat.GetChatQueryParam
import com.brivirix.hd3.domain.model.chat.MessageWithMentions
import com.brivirix.hd3.domain.model.chat.OpenChatComment
import com.brivirix.hd3.domain.model.chat.TransientChatData
import com.brivirix.hd3.domain.repository.ChatItemRepository
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException

/** What sending, reacting, deleting and paging of messages and comments share. */
internal abstract class ChatItemApiBase<T : ChatItemEntity>(
    protected val chat: ChatAppManagerImpl,
    protected val items: ChatItemRepository<T>,
) : ChatBaseApi {

    /** The room's items: its messages, or the comments on [parentId]; those changed since [since]. */
    protected fun fetch(chatRoomId: Long, parentId: String?, since: Long = 0): List<ChatRemoteItem> =
        chat.items(JSONArray(chat.api().get("rooms/$chatRoomId/messages?since=$since" + (parentId?.let { "&parent=$it" } ?: ""))))

    /** Sends the pending item [clientId]; the stored item then takes what the service made of it. */
    protected fun post(chatRoomId: Long, clientId: String, body: JSONObject): ChatResult = try {
        // The pending row keyed by clientId is replaced before chat.onItemStored is told, so the
        // notice comes after the store.
        val item = ChatJson.item(chat.api().postObject("rooms/$chatRoomId/messages", body), chat.self())
        items.updatePendingChatItem(clientId, item)
        chat.onItemStored(chatRoomId, item)
        ChatResult.Success
    } catch (e: IOException) {
        // Only an IOException marks the pending item failed, which leaves it for resendChatItem.
        // An error while reading the reply's JSON is not caught here.
        items.updateSendFailed(clientId)
        ChatResult.Failed
    }

    /** Fetches [parent]'s items changed since the newest one stored here ([parentId] null for the room's messages). */
    protected suspend fun syncChanged(chatRoomId: Long, parent: ChatParent, parentId: String?): Boolean {
        // since is one past the newest stored updateTime, so the newest item is not fetched again.
        // For example, a newest updateTime of 1700 gives since=1701, and an empty store gives 0.
        val since = items.getChatItems(parent.accountKey, chatRoomId, parent, false, false, false).maxOfOrNull { it.updateTime }?.plus(1) ?: 0
        // A null result from syncChangedItems counts as false.
        return items.syncChangedItems(parent.accountKey, chatRoomId, parent, fetch(chatRoomId, parentId, since)) == true
    }

    /** Edits the sent item [serverId]; the stored item then takes what the service made of it. */
    protected fun edit(chatRoomId: Long, serverId: String, message: MessageWithMentions, chatFiles: List<ChatRemoteFile>, chatReply: ChatReply?): Boolean = try {
        // The edit reuses ChatJson.post with a null client id and no parentId. Because org.json
        // drops a key that is put with null, the body carries no clientMessageId or parentId.
        val edited = chat.api().putObject("rooms/$chatRoomId/messages/$serverId", ChatJson.post(null, message.message, message.mentions, chatFiles, chatReply))
        // The item that the service returns overwrites the stored row in chatRoomId.
        items.updateChatItem(chatRoomId, ChatJson.item(edited, chat.self()))
        true
    } catch (e: IOException) {
        false
    }

    /**
     * Shared by reaction and clearReaction. A null reaction sends type 0, no data and clear=true.
     * The item is looked up by its local raw id to get its room and server id, and an unknown id
     * fails without sending a request.
     */
    private fun react(chatRawId: Long, reaction: ChatReactionInput?): ChatResult {
        val item = items.findChatItemByRawId(chatRawId) ?: return ChatResult.Failed
        return try {
            chat.api().put("rooms/${item.chatRoomId}/messages/${item.serverId}/reactions",
                JSONObject().put("type", reaction?.type?.value ?: 0).put("data", reaction?.data).put("clear", reaction == null))
            // The stored reactions change only after the service accepts the PUT, through the
            // item's own updateReaction for this user.
            items.updateReactions(chatRawId, item.updateReaction(chat.self(), reaction, true))
            ChatResult.Success
        } catch (e: IOException) {
            ChatResult.Failed
        }
    }

    override suspend fun reaction(chatRawId: Long, reaction: ChatReactionInput): ChatResult = react(chatRawId, reaction)

    /**
     * The result of the clear is dropped, so a failure is not reported to the caller.
     */
    override suspend fun clearReaction(chatRawId: Long) {
        react(chatRawId, null)
    }

    /**
     * Removes only the local row. Nothing is sent to the service, and the result is always true.
     */
    override suspend fun deleteLocalChatItem(itemId: Long): Boolean {
        items.deleteChatItem(itemId)
        return true
    }

    override suspend fun deleteChatItem(chatRawId: Long): Boolean {
        val item = items.findChatItemByRawId(chatRawId) ?: return false
        return try {
            // The local row is kept and flagged Delete after the service deletes the item; the
            // result of the flag update is returned.
            chat.api().delete("rooms/${item.chatRoomId}/messages/${item.serverId}")
            items.updateChatItemFlag(chatRawId, ChatItemFlags.Delete)
        } catch (e: IOException) {
            false
        }
    }

    /**
     * Re-posts the item with its original contentId as clientMessageId, so the reply replaces the
     * same pending row. Files are turned back into remote files through ChatFileProxy, and a
     * comment keeps its parentId so it returns to the same parent.
     */
    override suspend fun resendChatItem(chatRawId: Long): ChatResult {
        val item = items.findChatItemByRawId(chatRawId, withFile = true) ?: return ChatResult.Failed
        val clientId = item.contentId
        val files = item.files.orEmpty().map { (it as com.brivirix.hd3.data.repository.ChatFileProxy).toRemote() }
        val parentId = (item as? ChatCommentEntity)?.parentId
        return post(item.chatRoomId, clientId, ChatJson.post(clientId, item.content, item.mentions, files, item.chatReply, parentId))
    }

    /**
     * Reads only the local store, by server id, with the files and sender member loaded.
     */
    override suspend fun getChatItem(chatRoomId: Long, parentId: String?, serverId: String): ChatItemEntity? =
        items.findChatItemByServerId(serverId, withFile = true, withMember = true)

    /**
     * Asks the service for one item. A 404 means the item no longer exists and gives null; any
     * other service error is rethrown.
     */
    override suspend fun existItem(chatRoomId: Long, parentId: String?, serverId: String): ChatRemoteItem? = try {
        ChatJson.item(chat.api().getObject("rooms/$chatRoomId/messages/$serverId"), chat.self())
    } catch (e: VendorResponseException) {
        if (e.status != 404) throw e
        null
    }

    /**
     * The local store is checked first (Source Local). Otherwise the item is fetched, stored and
     * read back from the store, so the caller gets an entity with files and member, tagged Remote.
     * The result is null when neither side has the item.
     */
    override suspend fun searchChatItem(chatParent: ChatParent, serverId: String): Pair<ChatItemEntity, ChatItemSource>? {
        items.findChatItemByServerId(serverId, withFile = true, withMember = true)?.let { return it to ChatItemSource.Local }
        val remote = existItem(chatParent.chatRoomId, null, serverId) ?: return null
        items.insertOrUpdateChatItem(chatParent.accountKey, chatParent.chatRoomId, remote)
        return items.findChatItemByServerId(serverId, withFile = true, withMember = true)?.let { it to ChatItemSource.Remote }
    }

    /** Fetches the whole of [chatParent]'s items; nothing older is left to load after it. */
    override suspend fun syncLoadMore(chatParent: ChatParent): ChatParentMetaData? {
        // A room pages its messages with no parent filter; any other parent pages the comments on
        // its serverId.
        val parentId = chatParent.serverId.takeIf { chatParent.type != ChatItemParentType.Room }
        val remote = fetch(chatParent.chatRoomId, parentId)
        items.syncItems(chatParent.accountKey, chatParent.chatRoomId, chatParent, remote)
        // The store is synced before this check, so an empty reply still reaches syncItems before
        // null is returned.
        val oldest = remote.minByOrNull { it.createdTime } ?: return null
        // The loaded range starts at the oldest item by createdTime; the false in the range marks
        // that nothing more is left to load.
        val metaData = ChatParentMetaData(ChatItemRange(ChatItemPosition(oldest.serverId, oldest.createdTime), false), null)
        // A room's metadata goes to the room repository; a message or comment parent keeps its
        // metadata in the item repository.
        if (chatParent is ChatRoomEntity) chat.chatRepository.updateRoomMetaData(chatParent.rawId, metaData)
        else items.updateChatParentOfCommentMetaData(chatParent.rawId, chatParent.type, metaData)
        return metaData
    }

    protected fun transient(chatRoomId: Long, remote: ChatRemoteItem): TransientChatData? = chat.transient(chatRoomId, remote)
}

/**
 * Room messages, where the parent is the room itself, found by chatRoomId. A room missing from the
 * local store makes the syncs do nothing or return false.
 */
internal class ChatMessageApiImpl(chat: ChatAppManagerImpl, items: ChatItemRepository<ChatMessageEntity>) :
    ChatItemApiBase<ChatMessageEntity>(chat, items), ChatMessageApi {

    override suspend fun syncMessages(chatRoomId: Long, params: GetChatQueryParam) {
        val room = chat.chatRepository.getChatRoom(chatRoomId) ?: return
        items.syncItems(room.accountKey, chatRoomId, room, fetch(chatRoomId, null))
    }

    override suspend fun syncChangedMessages(chatRoomId: Long): Boolean = chat.chatRepository.getChatRoom(chatRoomId)?.let { syncChangedMessages(it) } ?: false

    override suspend fun syncChangedMessages(room: ChatRoomEntity): Boolean = syncChanged(room.chatRoomId, room, null)

    override suspend fun getTransientMessage(chatRoomId: Long, serverId: String): TransientChatData? =
        existItem(chatRoomId, null, serverId)?.let { transient(chatRoomId, it) }

    override suspend fun sendMessage(chatRoomIdentity: ChatRoomIdentity, primaryId: String, message: MessageWithMentions,
                                     chatFiles: List<ChatRemoteFile>, replyMessage: ChatMessageEntity?): ChatResult {
        val room = chatRoomIdentity.chatRoom
        // The pending row is stored first and its client id tags the post. The sender is the
        // account's e-mail address, else the signed-in user.
        val clientId = items.insertPendingChatItem(room, chatRoomIdentity.account.emailAddress ?: chat.self(), message, null, chatFiles, replyMessage)
        // The reply quotes the replied message. Its sender name falls back to the sender address
        // when no member is loaded.
        val reply = replyMessage?.let { ChatReply(it.serverId, it.senderMember?.name ?: it.sender, it.sender, it.content, null) }
        return post(room.chatRoomId, clientId, ChatJson.post(clientId, message.message, message.mentions, chatFiles, reply))
    }

    override suspend fun editMessage(chatRoomIdentity: ChatRoomIdentity, primaryId: String, chatInThread: ChatMessageInThread,
                                     message: MessageWithMentions, chatFiles: List<ChatRemoteFile>, chatReply: ChatReply?): Boolean {
        // A message with no server id has not reached the service, so it cannot be edited and the
        // call gives false.
        val serverId = chatInThread.chatItemServerId ?: return false
        return edit(chatRoomIdentity.chatRoomId, serverId, message, chatFiles, chatReply)
    }
}

/**
 * Comments on a parent found by room, parent type and parent server id. The separate message
 * repository is read only by openComment.
 */
internal class ChatCommentApiImpl(chat: ChatAppManagerImpl, items: ChatItemRepository<ChatCommentEntity>,
                                  private val messages: ChatItemRepository<ChatMessageEntity>) :
    ChatItemApiBase<ChatCommentEntity>(chat, items), ChatCommentApi {

    private fun parent(chatRoomId: Long, parentId: String, parentType: ChatItemParentType) = items.getChatParentOfComment(chatRoomId, parentType, parentId)

    override suspend fun syncComments(chatRoomId: Long, parentId: String, parentType: ChatItemParentType, params: GetChatQueryParam) {
        val parent = parent(chatRoomId, parentId, parentType) ?: return
        items.syncItems(parent.accountKey, chatRoomId, parent, fetch(chatRoomId, parentId))
    }

    override suspend fun syncChangedComments(chatRoomId: Long, parentId: String, parentType: ChatItemParentType): Boolean {
        val parent = parent(chatRoomId, parentId, parentType) ?: return false
        return syncChanged(chatRoomId, parent, parentId)
    }

    override suspend fun writeComment(chatParent: ChatParent, message: MessageWithMentions, chatFiles: List<ChatRemoteFile>,
                                      replyItem: ChatItemEntity?): ChatResult {
        // Unlike sendMessage, the sender here is always chat.self(). The comment is posted to the
        // room with the parent's serverId as its parentId.
        val clientId = items.insertPendingChatItem(chatParent, chat.self(), message, null, chatFiles, replyItem)
        val reply = replyItem?.let { ChatReply(it.serverId, it.senderMember?.name ?: it.sender, it.sender, it.content, null) }
        return post(chatParent.chatRoomId, clientId, ChatJson.post(clientId, message.message, message.mentions, chatFiles, reply, chatParent.serverId))
    }

    override suspend fun updateComment(commentRawId: Long, message: MessageWithMentions, chatFiles: List<ChatRemoteFile>, chatReply: ChatReply?): Boolean {
        // An unknown raw id gives false without sending a request.
        val comment = items.findChatItemByRawId(commentRawId) ?: return false
        return edit(comment.chatRoomId, comment.serverId, message, chatFiles, chatReply)
    }

    /** The first message of the room that [openChatComment]'s e-mail opened, its comments synced. */
    override suspend fun openComment(chatRoomId: Long, openChatComment: OpenChatComment): ChatMessageEntity? {
        // The room is found by id, else by openChatComment's primaryId. All its messages are
        // synced before the first one is read, and an empty room gives null.
        val room = chat.chatRepository.getChatRoom(chatRoomId) ?: chat.chatRepository.findChatRoom(openChatComment.primaryId) ?: return null
        chat.messageApi.syncMessages(room.chatRoomId, GetChatQueryParam(null))
        val message = messages.getChatItems(room.accountKey, room.chatRoomId, room, true, true, true).firstOrNull() ?: return null
        syncComments(room.chatRoomId, message.serverId, ChatItemParentType.Message, GetChatQueryParam(null))
        return message
    }
}
