/*
 * One class serves both messages and comments: the comments flag chooses the proxy type, the file
 * parent type, the comment column value and the query rowsOf runs. Remote items become rows
 * through row(), which merges over a local row found by serverId or clientId, so the local id,
 * account and stored metaData survive. store() saves a row and attaches its files to the resulting
 * id in one transaction. Drafts and pending sends are written by draftOrPending, and a pending row
 * is later matched by clientId and overwritten with the server's version. Reads go through
 * entity(), which can also load files, the sender member and a link preview.
 */
package com.brivirix.hd3.data.repository

import app.rendavan.desktop.RendaVanDb
import app.rendavan.desktop.schema.ChatItem
import com.brivirix.hd3.domain.entity.ChatCommentEntity
import com.brivirix.hd3.domain.entity.ChatFileEntity
import com.brivirix.hd3.domain.entity.ChatItemEntity
import com.brivirix.hd3.domain.entity.ChatLinkPreviewEntity
import com.brivirix.hd3.domain.entity.ChatMemberEntity
import com.brivirix.hd3.domain.entity.ChatMessageEntity
import com.brivirix.hd3.domain.entity.ChatParent
import com.brivirix.hd3.domain.model.chat.ChatDraftStatus
import com.brivirix.hd3.domain.model.chat.ChatFileParent
import com.brivirix.hd3.domain.model.chat.ChatFileParentType
import com.brivirix.hd3.domain.model.chat.ChatItemFlags
import com.brivirix.hd3.domain.model.chat.ChatItemParentType
import com.brivirix.hd3.domain.model.chat.ChatItemSendStatus
import com.brivirix.hd3.domain.model.chat.ChatItemType
import com.brivirix.hd3.domain.model.chat.ChatParentMetaData
import com.brivirix.hd3.domain.model.chat.ChatReaction
import com.brivirix.hd3.domain.model.chat.ChatRemoteComment
import com.brivirix.hd3.domain.model.chat.ChatRemoteFile
import com.brivirix.hd3.domain.model.chat.ChatRemoteItem
import com.brivirix.hd3.domain.model.chat.ChatReply
import com.brivirix.hd3.domain.model.chat.ChatSystem
import com.brivirix.hd3.domain.model.chat.LinkPreviewUrl
import com.brivirix.hd3.domain.model.chat.MentionMember
import com.brivirix.hd3.domain.model.chat.MessageWithMentions
import com.brivirix.hd3.domain.model.chat.toChatMentionsDeserialize
import com.brivirix.hd3.domain.model.chat.toSerialize
import com.brivirix.hd3.domain.repository.ChatFileRepository
import com.brivirix.hd3.domain.repository.ChatItemRepository
import com.brivirix.hd3.domain.repository.ChatLinkPreviewRepository
import com.brivirix.hd3.domain.repository.ChatMemberRepository
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

/**
 * The chat's messages ([comments] false) or comments ([comments] true), kept in the ChatItem table;
 * the extra column holds, as JSON, what a row has besides its columns (system change, reactions,
 * mentions, reply, preview address, paging state, the parent message's row).
 */
internal class ChatItemRepositoryImpl<T : ChatItemEntity>(
    private val db: RendaVanDb,
    private val comments: Boolean,
    private val files: ChatFileRepository,
    private val members: ChatMemberRepository,
    private val previews: ChatLinkPreviewRepository,
) : ChatItemRepository<T> {
    private val queries get() = db.chatItemQueries
    private val fileType = if (comments) ChatFileParentType.Comment else ChatFileParentType.Message

    @Suppress("UNCHECKED_CAST")
    private fun entity(row: ChatItem, withFiles: Boolean = false, withMember: Boolean = false, withPreview: Boolean = false): T {
        // The result is cast to T unchecked, so the repository must be created with T matching the
        // comments flag, or the caller fails on use.
        val item = if (comments) ChatCommentProxy(row) else ChatMessageProxy(row)
        if (withFiles) item.files = files.getChatFiles(ChatFileParent(row._id, fileType, row.serverId))
        if (withMember) item.senderMember = members.findMember(row.accountKey, row.sender)
        // A preview is looked up only when the row stored a preview url.
        if (withPreview) item.linkPreview = item.linkPreviewUrl?.let { previews.queryByUrl(it.url) }
        return item as T
    }

    /**
     * Comments are selected by the parent's serverId. For messages the parent is ignored and the
     * whole room is read.
     */
    private fun rowsOf(chatRoomId: Long, parent: ChatParent) =
        if (comments) queries.selectComments(chatRoomId, parent.serverId).executeAsList() else queries.selectMessages(chatRoomId).executeAsList()

    private fun store(row: ChatItem, remoteFiles: List<ChatRemoteFile>?): Long = queries.transactionWithResult {
        queries.save(row)
        // A new row has _id 0, so its id is read as the last inserted rowid. That read sits in the
        // same transaction as the save so it sees this row. An existing row keeps its _id.
        val id = if (row._id > 0) row._id else queries.selectLastInsertedRowId().executeAsOne()
        // Null files leave the stored attachments alone, while an empty list is passed on to the
        // file repository.
        remoteFiles?.let { files.updateFiles(ChatFileParent(id, fileType, row.serverId), row.chatRoomId, row.accountKey, it) }
        id
    }

    /**
     * org.json removes a key when put gets a null value, so absent parts leave no key. Readers
     * then get "" from optString, or -1 from optLong with that default.
     */
    private fun extra(system: ChatSystem?, reactions: List<ChatReaction>?, mentions: List<MentionMember>?, reply: ChatReply?, previewUrl: String?,
                      metaData: ChatParentMetaData? = null, parentRawId: Long? = null) = JSONObject()
        .put("system", system?.toJson()).put("reactions", reactions?.let { list -> JSONArray(list.map { it.toJson() }) })
        .put("mentions", mentions.toSerialize()).put("reply", reply?.toJson()).put("previewUrl", previewUrl).put("metaData", metaData?.toJson())
        .put("parentRawId", parentRawId).toString()

    /** The row [remote] makes, over [local] when there is one. */
    private fun row(accountKey: Long, remote: ChatRemoteItem, local: ChatItem?): ChatItem {
        val comment = remote as? ChatRemoteComment
        val old = local?.extra?.let(::JSONObject)
        // The parent message's row id, or null while that parent is not stored locally.
        val parentRawId = comment?.let { queries.selectByServerId(it.parentId).executeAsList().firstOrNull()?._id }
        // The local _id and accountKey win over the arguments. A non-empty remote clientId wins
        // over the local one. Send status becomes Done and draft status None. commentCount comes
        // only from a ChatRemoteMessage, otherwise 0. Every other extra part, such as reactions or
        // the reply, is replaced from remote, while metaData is kept from the old extra.
        return ChatItem(local?._id ?: 0, local?.accountKey ?: accountKey, remote.chatRoomId, if (comments) 1 else 0, remote.serverId,
            remote.clientId?.ifEmpty { null } ?: local?.clientId, comment?.parentId, comment?.parentType?.value, remote.sender, remote.content,
            remote.type.value, remote.createdTime, remote.updateTime, remote.status.value.toLong(), ChatItemSendStatus.Done.ordinal.toLong(),
            ChatDraftStatus.None.ordinal.toLong(), ((remote as? com.brivirix.hd3.domain.model.chat.ChatRemoteMessage)?.commentCount ?: 0).toLong(),
            extra(remote.system, remote.reactions, remote.mentions, remote.chatReply, remote.previewUrl,
                old?.optString("metaData")?.let(ChatParentMetaData::of), parentRawId))
    }

    private fun sync(accountKey: Long, remoteItems: List<ChatRemoteItem>): Boolean? {
        // An empty list gives null and anything else gives true. Each item is stored under its own
        // chatRoomId, so the chatRoomId and parent passed to the sync methods are not used.
        if (remoteItems.isEmpty()) return null
        remoteItems.forEach { insertOrUpdateChatItem(accountKey, it.chatRoomId, it) }
        return true
    }

    override suspend fun syncChangedItems(accountKey: Long, chatRoomId: Long, parent: ChatParent, remoteItems: List<ChatRemoteItem>) = sync(accountKey, remoteItems)

    override suspend fun syncItems(accountKey: Long, chatRoomId: Long, parent: ChatParent, remoteItems: List<ChatRemoteItem>) = sync(accountKey, remoteItems)

    override fun getChatItems(accountKey: Long, chatRoomId: Long, parent: ChatParent, withFiles: Boolean, withMember: Boolean, withPreview: Boolean): List<T> =
        rowsOf(chatRoomId, parent).filter { it.draftStatus == ChatDraftStatus.None.ordinal.toLong() }.map { entity(it, withFiles, withMember, withPreview) }

    override fun updateChatItemFlag(chatRawId: Long, flags: ChatItemFlags): Boolean {
        val row = queries.selectById(chatRawId).executeAsOneOrNull() ?: return false
        // Only flags and updateTime change, and files are left untouched.
        queries.save(row.copy(flags = flags.value.toLong(), updateTime = System.currentTimeMillis()))
        return true
    }

    override fun editChatItem(chatItem: T, message: String, chatFiles: List<ChatRemoteFile>) {
        val row = queries.selectById(chatItem.rawId).executeAsOneOrNull() ?: return
        // Marked Edit, with updateTime now. The given files go through store, so they are passed
        // on as the item's files.
        store(row.copy(content = message, flags = ChatItemFlags.Edit.value.toLong(), updateTime = System.currentTimeMillis()), chatFiles)
    }

    override fun findChatItemByRawId(chatRawId: Long, withFile: Boolean, withMember: Boolean): T? =
        queries.selectById(chatRawId).executeAsOneOrNull()?.let { entity(it, withFile, withMember) }

    override fun findChatItemByServerId(serverId: String, withFile: Boolean, withMember: Boolean): T? =
        queries.selectByServerId(serverId).executeAsList().firstOrNull { it.comment == (if (comments) 1L else 0L) }?.let { entity(it, withFile, withMember) }

    override fun insertOrUpdateChatItem(accountKey: Long, chatRoomId: Long, chatItem: ChatRemoteItem) {
        // The serverId is tried first, in either kind. Then the clientId is tried within the room,
        // which finds a pending row this client sent before the server assigned an id.
        val local = queries.selectByServerId(chatItem.serverId).executeAsList().firstOrNull()
            ?: chatItem.clientId?.takeIf { it.isNotEmpty() }?.let { queries.selectByClientId(chatRoomId, it).executeAsOneOrNull() }
        store(row(accountKey, chatItem, local), chatItem.files)
    }

    override fun updateChatItem(chatRoomId: Long, chatItem: ChatRemoteItem) {
        // Only existing rows are updated; an unknown serverId is ignored.
        val local = queries.selectByServerId(chatItem.serverId).executeAsList().firstOrNull() ?: return
        store(row(local.accountKey, chatItem, local), chatItem.files)
    }

    override fun deleteChatItem(chatItem: ChatRemoteItem) = queries.deleteByServerId(chatItem.serverId)

    /**
     * serverId is null until the server answers. Comments take the parent's serverId and type.
     * Both times are now. A draft gets send status Unknown and draft status Draft, while a pending
     * item gets Pending and None. The reply is stored as a snapshot of the replied item, and
     * parentRawId is set only for comments.
     */
    private fun draftOrPending(chatParent: ChatParent, clientId: String, sender: String, message: MessageWithMentions, reply: ChatItemEntity?,
                               previewUrl: String?, draft: Boolean, rawId: Long = 0) = ChatItem(rawId, chatParent.accountKey, chatParent.chatRoomId,
        if (comments) 1 else 0, null, clientId, if (comments) chatParent.serverId else null, if (comments) chatParent.type.value else null, sender,
        message.message, (if (comments) ChatItemType.Comment else ChatItemType.Message).value, System.currentTimeMillis(), System.currentTimeMillis(),
        ChatItemFlags.Active.value.toLong(), (if (draft) ChatItemSendStatus.Unknown else ChatItemSendStatus.Pending).ordinal.toLong(),
        (if (draft) ChatDraftStatus.Draft else ChatDraftStatus.None).ordinal.toLong(), 0,
        extra(null, null, message.mentions, reply?.let { ChatReply(it.serverId, it.senderMember?.name ?: it.sender, it.sender, it.content, null) },
            previewUrl, parentRawId = chatParent.rawId.takeIf { comments }))

    override fun insertOrUpdateDraftChatItem(chatItem: T?, clientId: String, chatParent: ChatParent, sender: String, message: MessageWithMentions,
                                             chatFiles: List<ChatRemoteFile>, replyChatItem: ChatItemEntity?) {
        // Passing the existing draft's rawId makes store update that row, and a null item inserts
        // a new one. Files are not attached through store; they are handled below.
        val id = store(draftOrPending(chatParent, clientId, sender, message, replyChatItem, null, true, chatItem?.rawId ?: 0), null)
        // Draft files are keyed by the stored id and the file type, with no serverId.
        files.updateDraftFiles(ChatFileParent(id, fileType), chatParent.chatRoomId, chatParent.accountKey, chatFiles)
    }

    override fun insertPendingChatItem(chatParent: ChatParent, sender: String, message: MessageWithMentions, previewUrl: LinkPreviewUrl?,
                                       chatFiles: List<ChatRemoteFile>, replyChatItem: ChatItemEntity?): String {
        // The returned clientId is what updatePendingChatItem and updateSendFailed later use to
        // find this row.
        val clientId = UUID.randomUUID().toString()
        store(draftOrPending(chatParent, clientId, sender, message, replyChatItem, previewUrl?.url, false), chatFiles)
        return clientId
    }

    override fun updatePendingChatItem(clientMessageId: String, chatItem: ChatRemoteItem) {
        val local = queries.selectByClientId(chatItem.chatRoomId, clientMessageId).executeAsOneOrNull()
        // With no pending row found, local is null, so the server item is inserted as a new row
        // with accountKey 0.
        store(row(local?.accountKey ?: 0, chatItem, local), chatItem.files)
    }

    override fun findChatRoomIdByChatParent(parentId: String, parentType: ChatItemParentType): Long? =
        queries.selectByServerId(parentId).executeAsList().firstOrNull()?.chatRoomId

    override fun getChatParentOfComment(chatRoomId: Long, parentType: ChatItemParentType, parentId: String): ChatParent? =
        queries.selectByServerId(parentId).executeAsList().firstOrNull { it.chatRoomId == chatRoomId && it.comment == 0L }?.let(::ChatMessageProxy)

    override fun updateChatParentOfCommentMetaData(commandParentRawId: Long, parentType: ChatItemParentType, metaData: ChatParentMetaData) {
        val row = queries.selectById(commandParentRawId).executeAsOneOrNull() ?: return
        // Only the metaData key of extra is rewritten, and the other keys are kept.
        queries.save(row.copy(extra = JSONObject(row.extra).put("metaData", metaData.toJson()).toString()))
    }

    override fun updateSendFailed(clientId: String) = queries.updateSendStatus(ChatItemSendStatus.Failed.ordinal.toLong(), clientId)

    override fun deleteChatItem(chatItemRawId: Long) = queries.deleteById(chatItemRawId)

    override fun findChatItemByClientId(chatRoomId: Long, clientId: String): T? =
        queries.selectByClientId(chatRoomId, clientId).executeAsOneOrNull()?.let { entity(it, withFiles = true) }

    override fun updateReactions(chatItemRawId: Long, reactions: List<ChatReaction>) {
        val row = queries.selectById(chatItemRawId).executeAsOneOrNull() ?: return
        // The reactions list is replaced whole.
        queries.save(row.copy(extra = JSONObject(row.extra).put("reactions", JSONArray(reactions.map { it.toJson() })).toString()))
    }

    override fun latestChatItem(chatRoomId: Long): T? = queries.selectLatest(chatRoomId).executeAsOneOrNull()?.let { entity(it, withMember = true) }

    override fun clearDeleteChatMessage() = queries.deleteByFlags(ChatItemFlags.Delete.value.toLong())

    /**
     * For each draft row, its files are deleted before the row itself, all in one transaction.
     */
    override fun deleteDraftChatItem(chatParent: ChatParent) = queries.transaction {
        rowsOf(chatParent.chatRoomId, chatParent).filter { it.draftStatus == ChatDraftStatus.Draft.ordinal.toLong() }.forEach {
            files.deleteFiles(ChatFileParent(it._id, fileType))
            queries.deleteById(it._id)
        }
    }

    /**
     * Only Pending rows are removed, so Failed rows stay and can be shown again.
     */
    override fun clearPendingItem() = queries.deleteBySendStatus(ChatItemSendStatus.Pending.ordinal.toLong())
}

/** What a ChatItem row holds, for both kinds of item. */
internal abstract class ChatItemProxy(row: ChatItem) {
    /**
     * extra is parsed once per proxy. Missing keys read as "" through optString.
     */
    private val extra = JSONObject(row.extra)
    open var rawId = row._id
    open var accountKey = row.accountKey
    open var chatRoomId = row.chatRoomId
    open var createTime = row.createTime
    open var updateTime = row.updateTime
    open var flags = ChatItemFlags.of(row.flags.toInt())
    /**
     * The clientId is preferred, so an item keeps the same contentId before and after the server
     * assigns its serverId.
     */
    open var contentId = row.clientId ?: row.serverId.orEmpty()
    open var content = row.content
    /**
     * Both statuses are indexed by the stored ordinal, and a number outside the enum's range
     * throws.
     */
    open var status = ChatItemSendStatus.entries[row.sendStatus.toInt()]
    open var draftStatus = ChatDraftStatus.entries[row.draftStatus.toInt()]
    open var system: ChatSystem? = ChatSystem.of(extra.optString("system"))
    open var reactions: List<ChatReaction>? = extra.optJSONArray("reactions")?.let { list -> List(list.length()) { ChatReaction.create(list.getJSONObject(it)) } }
    open var mentions: List<MentionMember>? = extra.optString("mentions").toChatMentionsDeserialize()
    open var chatReply: ChatReply? = ChatReply.of(extra.optString("reply"))
    open var linkPreviewUrl: LinkPreviewUrl? = extra.optString("previewUrl").takeIf { it.isNotEmpty() }?.let(::LinkPreviewUrl)
    open var linkPreview: ChatLinkPreviewEntity? = null
    open var senderMember: ChatMemberEntity? = null
    open var files: List<ChatFileEntity>? = null
    open var hasAttachment = false
    protected val storedMetaData: ChatParentMetaData? = ChatParentMetaData.of(extra.optString("metaData"))
    /**
     * -1 when the row stored no parent row id.
     */
    protected val parentRawId = extra.optLong("parentRawId", -1)
}

internal class ChatMessageProxy(row: ChatItem) : ChatItemProxy(row), ChatMessageEntity {
    override var sender = row.sender
    override var messageId = row.serverId.orEmpty()
    override var messageType = ChatItemType.of(row.messageType)
    override var commentCount = row.commentCount.toInt()
    override var metaData: ChatParentMetaData? = storedMetaData
    override var parentType = ChatItemParentType.Room
    override var files: List<ChatFileEntity>?
        get() = super.files
        set(value) {
            super.files = value
            // hasAttachment follows every assignment of files, so entity's withFiles load also
            // sets it.
            hasAttachment = !value.isNullOrEmpty()
        }
}

internal class ChatCommentProxy(row: ChatItem) : ChatItemProxy(row), ChatCommentEntity {
    /**
     * -1 when the parent message was not stored locally when the comment was saved.
     */
    override var chatMessageRawId = parentRawId
    override var commentId = row.serverId.orEmpty()
    override var parentId = row.parentId.orEmpty()
    /**
     * A row with no parent type is read as a comment on a message.
     */
    override var parentType = row.parentType?.let(ChatItemParentType::of) ?: ChatItemParentType.Message
    override var writer = row.sender
    override val messageType = ChatItemType.Comment
    override var files: List<ChatFileEntity>?
        get() = super.files
        set(value) {
            super.files = value
            // Same rule as for messages: hasAttachment is true only when a non-empty file list is
            // set.
            hasAttachment = !value.isNullOrEmpty()
        }
}
