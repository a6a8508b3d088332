/*
 * Runs the chat feature for the workspace account. REST calls through the NFAL manager's API
 * client fill and change the local chat tables. A realtime client feeds events into a listener
 * that stores them and wakes the registered observables. Every change ends in broadcast, which
 * picks the observables by room id (or -1 for all rooms) and by change type, then fires them on an
 * IO scope. The realtime client is built on demand from the cached login and is held until
 * clearMemoryCache destroys it.
 */
package com.brivirix.hd3.data.manager.chat

import android.content.Context
import app.rendavan.desktop.RendaVanDb
import android.util.Base64
import androidx.core.os.CancellationSignal
import com.brivirix.hd3.data.manager.vendor.NFALManagerImpl
import com.brivirix.hd3.data.manager.vendor.VendorResponseException
import com.brivirix.hd3.data.manager.vendor.mapObjects
import com.brivirix.hd3.data.repository.BrowseChatItemsRepositoryImpl
import com.brivirix.hd3.data.repository.BrowseMentionsRepositoryImpl
import com.brivirix.hd3.data.repository.ChatFileProxy
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.browse.BrowseSyncStatus
import com.brivirix.hd3.domain.browse.Browser
import com.brivirix.hd3.domain.chat.ChatAppManager
import com.brivirix.hd3.domain.chat.ChatBrowserRepository
import com.brivirix.hd3.domain.chat.ChatCommentApi
import com.brivirix.hd3.domain.chat.ChatMessageApi
import com.brivirix.hd3.domain.chat.FcmNotificationHandler
import com.brivirix.hd3.domain.chat.FileKind
import com.brivirix.hd3.domain.chat.RealtimeChatClient
import com.brivirix.hd3.domain.chat.RealtimeChatListener
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.ChatCommentEntity
import com.brivirix.hd3.domain.entity.ChatMessageEntity
import com.brivirix.hd3.domain.entity.ChatParent
import com.brivirix.hd3.domain.entity.ChatRoomEntity
import com.brivirix.hd3.domain.extension.emailName
import com.brivirix.hd3.domain.interactor.interactors.ChatBroadcastType
import com.brivirix.hd3.domain.interactor.interactors.ObservableChannels
import com.brivirix.hd3.domain.interactor.interactors.ObservableChatComments
import com.brivirix.hd3.domain.interactor.interactors.ObservableChatMembers
import com.brivirix.hd3.domain.interactor.interactors.ObservableChatMessages
import com.brivirix.hd3.domain.interactor.interactors.ObservableChatParentMessage
import com.brivirix.hd3.domain.interactor.interactors.ObservableChatRead
import com.brivirix.hd3.domain.interactor.interactors.ObservableChatRoom
import com.brivirix.hd3.domain.interactor.interactors.ObservableChatSystemEvent
import com.brivirix.hd3.domain.interactor.interactors.ObservableChatTyping
import com.brivirix.hd3.domain.interactor.interactors.ObservableReworkChat
import com.brivirix.hd3.domain.model.AppType
import com.brivirix.hd3.domain.model.ChatPrimaryRoomId
import com.brivirix.hd3.domain.model.FileUploadProgressCallback
import com.brivirix.hd3.domain.exception.NFALErrorCode
import com.brivirix.hd3.domain.exception.NFALException
import com.brivirix.hd3.domain.model.chat.AssignChatMember
import com.brivirix.hd3.domain.model.chat.ChatApp
import com.brivirix.hd3.domain.model.chat.ChatDownloadType
import com.brivirix.hd3.domain.model.chat.ChatFileParentType
import com.brivirix.hd3.domain.model.chat.ChatFindMemberStatus
import com.brivirix.hd3.domain.model.chat.ChatMemberLastMessageIdOfRoom
import com.brivirix.hd3.domain.model.chat.ChatMemberOfRoom
import com.brivirix.hd3.domain.model.chat.ChatPhoto
import com.brivirix.hd3.domain.model.chat.ChatRealtimeReaction
import com.brivirix.hd3.domain.model.chat.ChatRemoteComment
import com.brivirix.hd3.domain.model.chat.ChatRemoteFile
import com.brivirix.hd3.domain.model.chat.ChatRemoteItem
import com.brivirix.hd3.domain.model.chat.ChatRemoteMember
import com.brivirix.hd3.domain.model.chat.ChatRemoteMessage
import com.brivirix.hd3.domain.model.chat.ChatRemoteRoom
import com.brivirix.hd3.domain.model.chat.ChatResultCode
import com.brivirix.hd3.domain.model.chat.ChatRoomAccessRole
import com.brivirix.hd3.domain.model.chat.ChatRoomIdentity
import com.brivirix.hd3.domain.model.chat.ChatSocketMessage
import com.brivirix.hd3.domain.model.chat.ChatState
import com.brivirix.hd3.domain.model.chat.ChatSystemEvent
import com.brivirix.hd3.domain.model.chat.ChatUploadFile
import com.brivirix.hd3.domain.model.chat.RealtimeChatRoom
import com.brivirix.hd3.domain.model.chat.RealtimeRead
import com.brivirix.hd3.domain.model.chat.RealtimeTyping
import com.brivirix.hd3.domain.model.chat.ReplaceFile
import com.brivirix.hd3.domain.model.chat.TransientChatData
import com.brivirix.hd3.domain.model.chat.TransientChatItem
import com.brivirix.hd3.domain.model.chat.TransientType
import com.brivirix.hd3.domain.model.notification.ChatNotificationAttr
import com.brivirix.hd3.domain.model.notification.ChatNotificationStatus
import com.brivirix.hd3.domain.platform.cypher.file.IFile
import com.brivirix.hd3.domain.repository.ChatAppRepository
import com.brivirix.hd3.domain.repository.ChatFileRepository
import com.brivirix.hd3.domain.repository.ChatItemRepository
import com.brivirix.hd3.domain.repository.ChatMemberRepository
import com.rework.foundation.model.browse.BrowseQueryParams
import com.rework.foundation.model.browse.BrowseResult
import com.rework.foundation.model.browse.BrowserMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet

/**
 * The team chat's client: rooms, members, messages and comments against the chat service (under the
 * NFAL endpoint's "chat" folder, or its own host in a known deployment), kept in the chat tables,
 * and its realtime socket, whose events update them and the observables handed out here.
 */
internal class ChatAppManagerImpl(
    private val context: Context,
    private val domainFactory: DomainFactory,
    override val chatRepository: ChatAppRepository,
    override val chatFileRepository: ChatFileRepository,
    override val chatCommentRepository: ChatItemRepository<ChatCommentEntity>,
    override val chatMessageRepository: ChatItemRepository<ChatMessageEntity>,
    private val chatMemberRepository: ChatMemberRepository,
    private val db: RendaVanDb,
) : ChatAppManager {
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later broadcasts and
     * listener work still run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Copy-on-write, because broadcast iterates on the IO scope while observables are registered
     * and removed from other callers.
     */
    private val observables = CopyOnWriteArraySet<ObservableReworkChat>()
    private val accounts get() = domainFactory.accountRepository

    /**
     * The manager is cast to its implementation, so any other implementation fails here with a
     * ClassCastException.
     */
    fun api() = (domainFactory.nFALManager as NFALManagerImpl).api({ it.chatApiUrl }, "chat")

    /**
     * Server-backed methods go through this, so without a workspace account they throw
     * NFALException with ErrorNoAccount instead of returning a failure value.
     */
    private fun account(): AccountEntity = accounts.getWorkspaceAccountOrNull() ?: throw NFALException(NFALErrorCode.ErrorNoAccount, "no workspace account")

    /** The signed-in user's address ([account]'s). */
    fun self(account: AccountEntity = account()): String = account.emailAddress.orEmpty().lowercase()

    /** The messages and comments of [json], read with the signed-in user's address looked up once. */
    fun items(json: JSONArray): List<ChatRemoteItem> {
        val self = self()
        return json.mapObjects { ChatJson.item(it, self) }
    }

    override val chatType = ChatApp.ReworkApp
    override val soriAppManager = SoriAppManagerImpl(::api, domainFactory.accountRepository) { chatRepository }
    /**
     * Starts as Connected before any socket exists; only onDisconnected and updateChatState change
     * it.
     */
    private val chatState = MutableStateFlow(ChatState.Connected)
    override val observableChatState: Flow<ChatState> = chatState
    /**
     * Replay of 1 lets a late collector get the latest sync status or unread count.
     */
    private val syncRoomState = MutableSharedFlow<BrowseSyncStatus>(replay = 1)
    override val observableSyncRoomState: Flow<BrowseSyncStatus> = syncRoomState
    private val unreadRoomState = MutableSharedFlow<Int>(replay = 1)
    override val observableChangeUnreadRoomState: Flow<Int> = unreadRoomState
    override val observableSystemEvent = ObservableChatSystemEvent()

    /**
     * Built on first use, after construction has finished, because each one takes this manager.
     */
    override val browseCommentsRepository: ChatBrowserRepository by lazy {
        BrowseChatItemsRepositoryImpl(context, this, chatMemberRepository, Browser.createCommentBrowser(this, BrowserMode.Browser))
    }
    override val browseMentionsRepository: ChatBrowserRepository by lazy {
        BrowseMentionsRepositoryImpl(context, this, chatMemberRepository, domainFactory.appChangeNotifier)
    }
    override val chatSearchRepository: ChatBrowserRepository by lazy {
        BrowseChatItemsRepositoryImpl(context, this, chatMemberRepository, Browser.createSearch(this))
    }

    /**
     * Holds at most one open room per app type; it is read by the realtime callbacks and written
     * by enterRoom, leaveRoom and clearMemoryCache.
     */
    override var activeChatRoomIds = ConcurrentHashMap<AppType, Long>()
    override var activeChatCommentParentIds: Set<Pair<Long, String>> = emptySet()
    override var activeBrowseChatComments = false
    override var activeBrowseChatMentions = false
    override var isAppMovedToBackground = false

    /**
     * These receive this manager while it is still being built, when listener and realtime are not
     * yet set.
     */
    override val messageApi: ChatMessageApi = ChatMessageApiImpl(this, chatMessageRepository)
    override val commentApi: ChatCommentApi = ChatCommentApiImpl(this, chatCommentRepository, chatMessageRepository)

    /**
     * Volatile, so a client set by one thread is seen by the others.
     */
    @Volatile
    private var realtime: RealtimeChatClient? = null

    /** Tells the observables of [chatRoomId] (and those of every room) of the [types] of change. */
    private fun broadcast(chatRoomId: Long, vararg types: ChatBroadcastType) = scope.launch {
        // An observable with roomId -1 hears every room, and a broadcast for -1 reaches only such
        // observables; the calls run on the IO scope and may happen after the caller has returned.
        observables.filter { (it.roomId == chatRoomId || it.roomId == -1L) && it.broadcastType in types }.forEach { it(Unit) }
    }

    private fun <T : ObservableReworkChat> register(observable: T): T = observable.also { observables += it }

    /**
     * Members are synced before the room is inserted, and the row is read back so the caller gets
     * the entity as stored, or null.
     */
    private fun store(room: ChatRemoteRoom): ChatRoomEntity? {
        val account = account()
        chatMemberRepository.syncMembers(account.id, room.members.orEmpty())
        chatRepository.insertRoom(account.id, account.emailAddress.orEmpty(), room)
        return chatRepository.getChatRoom(room.chatRoomId)
    }

    /** A message or comment the service holds now: the room's latest message, and who sees it, follow. */
    fun onItemStored(chatRoomId: Long, item: ChatRemoteItem) {
        // Comments leave the room's latest message alone and wake only the comment and
        // parent-message observers.
        if (item is ChatRemoteComment) {
            broadcast(chatRoomId, ChatBroadcastType.Comment, ChatBroadcastType.ParentMessage)
            return
        }
        // The latest message is read from the stored messages, so the item must be stored before
        // this call, as both listener callbacks do.
        chatRepository.updateLatestChatRoomMessage(chatMessageRepository.latestChatItem(chatRoomId))
        broadcast(chatRoomId, ChatBroadcastType.Message, ChatBroadcastType.ChatRoom, ChatBroadcastType.ChatRoomChange, ChatBroadcastType.Channel)
    }

    /**
     * Shapes a remote item into a search or mention result; null when the room is not stored
     * locally.
     */
    fun transient(chatRoomId: Long, remote: ChatRemoteItem): TransientChatData? {
        val room = chatRepository.getChatRoom(chatRoomId) ?: return null
        val member = chatMemberRepository.findMember(-1, remote.sender)
        // When no member is found, the name is derived from the sender's address by emailName.
        val item = TransientChatItem(remote.type, remote.clientId.orEmpty(), remote.serverId, member?.name ?: "".emailName(remote.sender), remote.sender,
            member?.avatarUrl, remote.createdTime, remote.content, remote.mentions, remote.reactions, remote.status, remote.files?.size ?: 0, -1L)
        val comment = remote as? ChatRemoteComment
        // For a comment, the parent entry is the item re-typed and pointed at its parent, and the
        // comment goes in the list; a message is its own parent, has no comments and is marked as
        // a mention, and a comment reports a count of 1.
        val parent = comment?.let { item.copy(type = it.parentType.toType(), serverId = it.parentId) } ?: item
        return TransientChatData(chatRoomId, room.chatRoomDisplayName.orEmpty(), room.roomType, room.accessRole, room.primaryId,
            (remote as? ChatRemoteMessage)?.commentCount ?: 1, parent, listOfNotNull(comment?.let { item }),
            if (comment != null) TransientType.ChatComment else TransientType.ChatMention)
    }

    /**
     * Realtime events arrive here; onMessageReceived fetches an unknown room synchronously on the
     * calling thread, while the other service calls are launched on the scope.
     */
    private val listener = object : RealtimeChatListener {
        override fun onChatRoomReceived(room: RealtimeChatRoom) {
            scope.launch {
                // A room the service no longer returns gives null and is not stored, but the
                // broadcast still fires.
                getRoom(room.chatRoomId)?.let(::store)
                broadcast(room.chatRoomId, ChatBroadcastType.ChatRoom, ChatBroadcastType.ChatRoomChange, ChatBroadcastType.Channel, ChatBroadcastType.Member)
            }
        }

        override fun onSystemMessageReceived(message: ChatRemoteMessage) {
            // The message is stored first; then the room's members are fetched again and the
            // observers are told that membership changed.
            onMessageReceived(message)
            scope.launch {
                assignMembersOfRoom(account(), message.chatRoomId)
                observableSystemEvent(ChatSystemEvent.MemberChanged)
            }
        }

        override fun onMessageReceived(message: ChatRemoteMessage) {
            // An unknown room is fetched and stored first so the message has a room row; any
            // failure there is swallowed and the message is stored anyway.
            if (chatRepository.getChatRoom(message.chatRoomId) == null) runCatching { getRoomBlocking(message.chatRoomId)?.let(::store) }
            val account = account()
            val self = self(account)
            chatMessageRepository.insertOrUpdateChatItem(account.id, message.chatRoomId, message)
            // The room is updated through updateChatRoom only when someone else sent the message
            // and no app has the room open.
            if (message.sender != self && activeChatRoomIds.values.none { it == message.chatRoomId }) {
                chatRepository.updateChatRoom(RealtimeChatRoom(message.chatRoomId, true, null))
            }
            onItemStored(message.chatRoomId, message)
            scope.launch {
                // Messages with mentions are also added to the mentions browser; the unread count
                // is emitted again after every message.
                if (!message.mentions.isNullOrEmpty()) browseMentionsRepository.insertOrUpdateItem(account.id, self, message.chatRoomId, "", message)
                unreadRoomState.emit(chatRepository.unreadCount())
            }
        }

        override fun onSyncCurrentRooms(reason: String) {
            scope.launch { syncRoom() }
        }

        override fun onCommentReceived(comment: ChatRemoteComment) {
            chatCommentRepository.insertOrUpdateChatItem(account().id, comment.chatRoomId, comment)
            onItemStored(comment.chatRoomId, comment)
        }

        override fun onReactionReceived(reaction: ChatRealtimeReaction) {
            // The parent type picks the table; a reaction to an item not stored here is ignored.
            val repository = if (reaction.parentType == com.brivirix.hd3.domain.model.chat.ChatItemParentType.Comment) chatCommentRepository else chatMessageRepository
            val item = repository.findChatItemByServerId(reaction.parentId) ?: return
            // The reaction is applied to the stored item, and the result is written back by its
            // raw id.
            repository.updateReactions(item.rawId, item.updateReaction(reaction.reaction.email, reaction.reaction.input, reaction.reaction.selfAction))
            broadcast(item.chatRoomId, ChatBroadcastType.Message, ChatBroadcastType.Comment)
        }

        override fun onSyncActiveRoom() {
            // distinct, so a room open in two apps is synced once.
            scope.launch { activeChatRoomIds.values.distinct().forEach { messageApi.syncChangedMessages(it) } }
        }

        override fun onChatTypingReceived(typing: RealtimeTyping) {
            chatRepository.addTyping(typing)
            broadcast(typing.chatRoomId, ChatBroadcastType.Typing)
        }

        override fun onDisconnected() {
            // Only the state changes here; no reconnect is started.
            chatState.value = ChatState.ServerNotAvailable
        }

        override fun onChatReadReceived(read: RealtimeRead) {
            val room = chatRepository.getChatRoom(read.chatRoomId) ?: return
            // Each member keeps one last-read entry: the reader's old entry is dropped and the new
            // one appended.
            val reads = room.chatMembersLastReadMessageIds.filterNot { it.email == read.who } + ChatMemberLastMessageIdOfRoom(read.who, read.messageId)
            chatRepository.updateLastReadMessageId(read.chatRoomId, reads)
            broadcast(read.chatRoomId, ChatBroadcastType.Read)
        }
    }

    override suspend fun syncRoom() {
        // Loading is emitted before any call and Error only on IOException; any other exception
        // propagates and leaves Loading as the last status.
        syncRoomState.emit(BrowseSyncStatus.Loading)
        try {
            val account = account()
            val rooms = api().getArray("rooms").mapObjects(ChatJson::room)
            // The members of all rooms are merged and de-duplicated by e-mail before a single
            // sync.
            chatMemberRepository.syncMembers(account.id, rooms.flatMap { it.members.orEmpty() }.distinctBy { it.email })
            // Existing rows are passed in so toEntity starts from them; a room seen for the first
            // time starts from an empty room.
            val entities = rooms.map { it.toEntity(account.id, account.emailAddress.orEmpty(), chatRepository.getChatRoom(it.chatRoomId) ?: chatRepository.createEmptyRoom()) }
            chatRepository.syncRooms(account.id, true, entities)
            unreadRoomState.emit(chatRepository.unreadCount())
            broadcast(-1L, ChatBroadcastType.Channel)
            syncRoomState.emit(BrowseSyncStatus.Done)
        } catch (e: IOException) {
            syncRoomState.emit(BrowseSyncStatus.Error)
        }
    }

    override fun enterRoom(accountKey: Long, chatRoomId: Long): Boolean {
        // An unknown room is refused, and nothing changes.
        chatRepository.getChatRoom(chatRoomId) ?: return false
        // The room is always recorded under AppType.Sori, replacing any room open there.
        activeChatRoomIds[AppType.Sori] = chatRoomId
        soriAppManager.clearNotifications(chatRoomId.toString())
        return true
    }

    /** Leaves the room: the service takes the user out of it, and it is dropped here. */
    override suspend fun leaveRoom(chatRoomId: Long) {
        // removeIf on the values view removes the entry of every app that has this room open.
        activeChatRoomIds.values.removeIf { it == chatRoomId }
        leaveMember(account(), chatRoomId, listOf(self()))
        chatRepository.deleteChatRoom(chatRoomId)
        broadcast(-1L, ChatBroadcastType.Channel)
    }

    private fun getRoomBlocking(chatRoomId: Long): ChatRemoteRoom? = try {
        ChatJson.room(api().getObject("rooms/$chatRoomId"))
    } catch (e: VendorResponseException) {
        // Not found and forbidden both give null; any other HTTP error is rethrown.
        if (e.status != 404 && e.status != 403) throw e
        null
    }

    override suspend fun getRoom(chatRoomId: Long): ChatRemoteRoom? = getRoomBlocking(chatRoomId)

    override suspend fun existChatRoomByPrimaryId(primaryId: ChatPrimaryRoomId): Boolean = findChatRoomByPrimaryId(primaryId.primaryId) != null

    /**
     * The primary id is URL-encoded into the path; a missing room gives null through
     * getObjectOrNull.
     */
    override suspend fun findChatRoomByPrimaryId(primaryId: String): ChatRemoteRoom? =
        api().getObjectOrNull("rooms/primary/" + android.net.Uri.encode(primaryId))?.let(ChatJson::room)

    override suspend fun findChatRoomIdentityByPrimaryId(primaryId: String): ChatRoomIdentity? {
        // Looks in the local table first, then asks the service and stores what it returns; null
        // when neither has the room.
        val room = chatRepository.findChatRoom(primaryId) ?: findChatRoomByPrimaryId(primaryId)?.let(::store) ?: return null
        return ChatRoomIdentity(account(), room)
    }

    override suspend fun findChatRoomByChatRoomId(chatRoomId: Long): ChatRoomEntity? =
        chatRepository.getChatRoom(chatRoomId) ?: getRoom(chatRoomId)?.let(::store)

    override suspend fun deleteRoom(chatRoomId: Long): Boolean = try {
        // The local room is deleted only after the service delete succeeds; an IOException leaves
        // it in place.
        api().delete("rooms/$chatRoomId")
        chatRepository.deleteChatRoom(chatRoomId)
        chatMessageRepository.clearDeleteChatMessage()
        broadcast(-1L, ChatBroadcastType.Channel)
        true
    } catch (e: IOException) {
        false
    }

    override suspend fun createRoom(request: ChatRemoteRoom): ChatResultCode = try {
        val body = JSONObject().put("primaryId", request.primaryId).put("title", request.title).put("roomType", request.roomType.value)
            .put("accessRole", request.accessRole.value).put("description", request.description)
            .put("emails", JSONArray(request.memberEmails.orEmpty().filter { it.second != ChatFindMemberStatus.No }.map { it.first }))
            .put("firstMessage", request.firstMessage?.let { JSONObject().put("content", it.clearText) })
        store(ChatJson.room(api().postObject("rooms", body)))
        broadcast(-1L, ChatBroadcastType.Channel)
        ChatResultCode.Success
    } catch (e: VendorResponseException) {
        // 409 means the name is already taken; any other service error counts as unexpected.
        if (e.status == 409) ChatResultCode.ErrorDuplicateName else ChatResultCode.ErrorUnexpected
    } catch (e: IOException) {
        ChatResultCode.ErrorUnexpected
    }

    override suspend fun updateRoom(chatRoomId: Long, name: String, description: String, photo: ChatPhoto?, accessRole: ChatRoomAccessRole?): ChatResultCode = try {
        // A null access role is left out of the body, since org.json's put with a null value
        // removes the key.
        val body = JSONObject().put("title", name).put("description", description).put("accessRole", accessRole?.value)
        store(ChatJson.room(api().putObject("rooms/$chatRoomId", body)))
        // The photo is uploaded after the room update, and its outcome does not change the Success
        // result.
        if (photo != null && photo.hasChatPhoto()) updateChatPhoto(chatRoomId, photo)
        broadcast(chatRoomId, ChatBroadcastType.ChatRoom, ChatBroadcastType.ChatRoomChange, ChatBroadcastType.Channel)
        ChatResultCode.Success
    } catch (e: VendorResponseException) {
        if (e.status == 404) ChatResultCode.ErrorNotFindRoom else ChatResultCode.ErrorUnexpected
    } catch (e: IOException) {
        ChatResultCode.ErrorUnexpected
    }

    override fun inviteMember(account: AccountEntity, chatRoomId: Long, members: List<Pair<String, ChatFindMemberStatus>>): Boolean = try {
        api().post("rooms/$chatRoomId/members", JSONObject().put("emails", JSONArray(members.filter { it.second != ChatFindMemberStatus.No }.map { it.first })))
        true
    } catch (e: IOException) {
        false
    }

    override fun checkExistUsers(roomId: Long?, emails: List<String>): List<Pair<String, ChatFindMemberStatus>> =
        JSONArray(api().post("members/check", JSONObject().put("roomId", roomId).put("emails", JSONArray(emails))))
            .mapObjects { it.getString("email") to ChatFindMemberStatus.valueOf(it.getString("status")) }

    /** The members of [list] that were found ([ChatFindMemberStatus.Yes]), and the others. */
    override fun updateMemberState(results: List<Pair<String, ChatFindMemberStatus>>, list: List<ChatRemoteMember>): Pair<List<ChatRemoteMember>, List<ChatRemoteMember>> {
        // Matching ignores case on both sides.
        val found = results.filter { it.second == ChatFindMemberStatus.Yes }.map { it.first.lowercase() }.toSet()
        return list.partition { it.email.lowercase() in found }
    }

    /**
     * Shared by the favorite, notification and archive changes; each caller updates its local row
     * only when this returns true.
     */
    private suspend fun flags(chatRoomId: Long, json: JSONObject): Boolean = try {
        api().put("rooms/$chatRoomId/flags", json)
        broadcast(chatRoomId, ChatBroadcastType.ChatRoom, ChatBroadcastType.ChatRoomChange, ChatBroadcastType.Channel)
        true
    } catch (e: IOException) {
        false
    }

    override suspend fun changeAccessRole(chatRoomId: Long, accessRole: ChatRoomAccessRole): Boolean = try {
        api().put("rooms/$chatRoomId", JSONObject().put("accessRole", accessRole.value))
        // Unlike the flags helper, no broadcast follows.
        chatRepository.updateAccessRole(chatRoomId, accessRole)
        true
    } catch (e: IOException) {
        false
    }

    override suspend fun updateRoomFavorite(chatRoomId: Long, favorite: Boolean): Boolean =
        flags(chatRoomId, JSONObject().put("favorite", favorite)).also { if (it) chatRepository.updateFavorite(chatRoomId, favorite) }

    override suspend fun updateRoomNotification(chatRoomId: Long, status: ChatNotificationStatus, attrs: List<ChatNotificationAttr>): Boolean =
        flags(chatRoomId, JSONObject().put("notification", status.name)).also { if (it) chatRepository.updateNotification(chatRoomId, status, attrs) }

    override fun leaveMember(account: AccountEntity, chatRoomId: Long, members: List<String>): Boolean = try {
        api().post("rooms/$chatRoomId/members/remove", JSONObject().put("emails", JSONArray(members)))
        true
    } catch (e: IOException) {
        false
    }

    /**
     * No exception is caught here, so a failed search throws to the caller.
     */
    override fun searchMember(keyword: String): List<ChatRemoteMember> = api().getArray("members?q=" + android.net.Uri.encode(keyword)).mapObjects(ChatJson::member)

    override suspend fun assignMembersOfRoom(account: AccountEntity, chatRoomId: Long): AssignChatMember? = try {
        val reply = api().getObject("rooms/$chatRoomId/members")
        val members = reply.getJSONArray("members").mapObjects(ChatJson::member)
        // A read entry without a messageId gets an empty string; a missing lastReadMessageId gives
        // null.
        val reads = reply.getJSONArray("reads").mapObjects { ChatMemberLastMessageIdOfRoom(it.getString("email"), it.optString("messageId")) }
        val lastRead = reply.optString("lastReadMessageId").ifEmpty { null }
        chatMemberRepository.syncMembers(account.id, members)
        chatRepository.assignChatMembers(chatRoomId, members.map { ChatMemberOfRoom(it.email, it.name, it.type, it.status) })
        chatRepository.updateLastReadMessageId(chatRoomId, lastRead, reads)
        broadcast(chatRoomId, ChatBroadcastType.Member, ChatBroadcastType.ChatRoom, ChatBroadcastType.Read)
        AssignChatMember(members, lastRead, reads)
    } catch (e: IOException) {
        null
    }

    override fun createOrGetChannelRoomObservable(): ObservableChannels =
        observables.filterIsInstance<ObservableChannels>().firstOrNull() ?: register(ObservableChannels(chatRepository))

    override fun createChatRoomObservable(accountId: Long, chatRoomId: Long) = register(ObservableChatRoom(accountId, chatRoomId, false, chatRepository))

    override fun createChatRoomChangeObservable(accountId: Long, chatRoomId: Long) = register(ObservableChatRoom(accountId, chatRoomId, true, chatRepository))

    override fun createChatCommentsObservable(accountId: Long, chatRoomId: Long, parent: ChatParent) =
        register(ObservableChatComments(accountId, chatRoomId, parent, chatCommentRepository))

    override fun createChatMessageObservable(accountId: Long, chatRoomId: Long, parent: ChatParent) =
        register(ObservableChatMessages(accountId, chatRoomId, parent, chatMessageRepository))

    override fun createChatMembersObservable(accountId: Long, chatRoomId: Long) = register(ObservableChatMembers(accountId, chatRoomId, chatRepository))

    override fun createChatTypingObservable(accountId: Long, chatRoomId: Long) = register(ObservableChatTyping(accountId, chatRoomId, chatRepository))

    override fun createChatReadObservable(accountId: Long, chatRoomId: Long) = register(ObservableChatRead(accountId, chatRoomId, chatRepository))

    override fun createChatParentMessageObservable(accountId: Long, chatRoomId: Long, parent: ChatParent) =
        register(ObservableChatParentMessage(accountId, chatRoomId, parent, chatMessageRepository))

    override fun removeObservable(observable: ObservableReworkChat) {
        observables -= observable
    }

    /**
     * One cache folder per room, created on each call if missing; it holds files under their key
     * and previews under the key plus .preview.
     */
    private fun folder(chatRoomId: Long) = File(context.cacheDir, "chat/$chatRoomId").apply { mkdirs() }

    override suspend fun fileUpload(fileItem: ChatUploadFile, previewFile: IFile?, replaceFile: ReplaceFile?, callback: FileUploadProgressCallback?): ChatRemoteFile? = try {
        // The whole file is read into memory, since it is sent Base64-encoded in one JSON body; a
        // replacement's content URI takes the place of the picked file.
        val bytes = (context.contentResolver.openInputStream(replaceFile?.contentUri ?: fileItem.fileUri) ?: throw IOException("cannot read ${fileItem.fileUri}")).use { it.readBytes() }
        callback?.onProgress(0, bytes.size.toLong())
        // The name is the rename if given, then the replacement's name, then the original file
        // name.
        val reply = api().postObject("rooms/${fileItem.chatRoomId}/files", JSONObject().put("name", fileItem.rename ?: replaceFile?.name ?: fileItem.fileName)
            .put("mimeType", fileItem.fileType).put("data", Base64.encodeToString(bytes, Base64.NO_WRAP)))
        // The dimension is added to the reply before parsing, and the bytes are cached under the
        // returned key, so existFile and later downloads find the file without a fetch.
        ChatJson.file(reply.put("dimension", fileItem.dimension), fileItem.chatRoomId).copy(contentUri = fileItem.fileUri)
            .also { File(folder(fileItem.chatRoomId), it.key).writeBytes(bytes) }
            .also { callback?.onProgress(bytes.size.toLong(), bytes.size.toLong()); callback?.onSuccess(it) }
    } catch (e: IOException) {
        // Only an IOException is reported to the callback; other errors propagate.
        callback?.onError(NFALException(NFALErrorCode.ErrorChatMessage, e.message, e))
        null
    }

    override suspend fun existFileOrNull(chatRoomId: Long, fileName: String): ChatRemoteFile? =
        chatFileRepository.getChatFilesMap(chatRoomId, ChatFileParentType.Message).values.flatten().firstOrNull { it.fileName == fileName }
            ?.let { (it as ChatFileProxy).toRemote() }

    override suspend fun fileUploadCancel(chatRoomId: Long, cancelFileKeyList: List<String>): Boolean =
        cancelFileKeyList.all { key -> runCatching { api().delete("rooms/$chatRoomId/files/$key") }.isSuccess }

    override fun existPreviewImage(chatRoomId: Long, fileKey: String): Boolean = File(folder(chatRoomId), "$fileKey.preview").exists()

    override fun existFile(chatRoomId: Long, fileKey: String): Boolean = File(folder(chatRoomId), fileKey).exists()

    /** The file [fileKey] of the room, fetched once into the chat's cache folder under [name]. */
    private fun cached(chatRoomId: Long, fileKey: String, name: String): File {
        val file = File(folder(chatRoomId), name)
        // An existing cached file is returned as it is, without a request.
        if (!file.exists()) file.writeBytes(api().bytes("GET", "rooms/$chatRoomId/files/$fileKey"))
        return file
    }

    override fun downloadPreviewImage(chatRoomId: Long, fileKey: String, fileType: String, mustThumbnailDownload: Boolean): InputStream =
        cached(chatRoomId, fileKey, "$fileKey.preview").inputStream()

    override fun fileDownload(chatRoomId: Long, fileKey: String, downloadType: ChatDownloadType, cancelSignal: CancellationSignal?, progressCallback: ((Int) -> Unit)?): IFile {
        // Cancellation is checked only before the fetch; progress jumps straight to 100 once the
        // file is in place.
        cancelSignal?.throwIfCanceled()
        val file = cached(chatRoomId, fileKey, if (downloadType == ChatDownloadType.FilePreview) "$fileKey.preview" else fileKey)
        progressCallback?.invoke(100)
        return domainFactory.fileManager.newPlainFile(file)
    }

    override fun clearNotification(chatParent: ChatParent) = soriAppManager.clearNotifications(chatParent.chatRoomId.toString())

    override suspend fun createOrGetRealtimeChatClient(): RealtimeChatClient {
        // Once built, the client is reused until clearMemoryCache sets it back to null.
        realtime?.let { return it }
        val token = soriAppManager.loginCache() ?: throw NFALException(NFALErrorCode.ErrorNeedLogin, "no workspace account")
        // The socket URL must be set once the login is cached, or !! throws.
        return RealtimeChatClientImpl(soriAppManager.socketUrl!!, { token.accessToken }, self(), listener).also { realtime = it }
    }

    override fun closeChatClient(currentState: (Boolean) -> Unit) {
        val client = realtime
        client?.closeChat()
        // Reports whether a client existed to close; the reference stays set.
        currentState(client != null)
    }

    override suspend fun sendReadMessage(chatRoomId: Long, chatMessageId: String) = sendMessage(ChatSocketMessage.ReadMessage(chatRoomId, chatMessageId))

    override suspend fun sendMessage(message: ChatSocketMessage) {
        createOrGetRealtimeChatClient().sendMessage(message)
        // The result is recorded only after the socket send returns; a throw skips it.
        chatRepository.updateResult(message)
    }

    override fun clearData() {
        // Clears the tables first, then the sub-manager's data, then the memory state and the
        // socket.
        clearChatData()
        soriAppManager.clearData()
        clearMemoryCache()
    }

    override fun clearChatData() {
        chatRepository.clearAllData()
        chatFileRepository.deleteAllFiles()
        // Chat items and members are deleted straight through the database queries as well as
        // through the repositories.
        db.chatItemQueries.deleteAll()
        db.chatMemberQueries.deleteAll()
    }

    override fun clearMemoryCache() {
        observables.clear()
        chatRepository.clearTyping()
        activeChatRoomIds.clear()
        // Destroyed and then cleared, so the next createOrGetRealtimeChatClient builds a fresh
        // client.
        realtime?.destroy()
        realtime = null
    }

    override fun findNotificationHandler(data: Map<String, String>): FcmNotificationHandler? = soriAppManager.takeIf { it.isChatNotification(data) }

    override suspend fun clearDeleteChatMessage() {
        chatMessageRepository.clearDeleteChatMessage()
        chatCommentRepository.clearDeleteChatMessage()
    }

    override fun logServerUrl(): String = (domainFactory.nFALManager as NFALManagerImpl).serviceUrl({ it.chatApiUrl }, "chat")

    private fun page(path: String, params: BrowseQueryParams, query: String = "") =
        api().getObject("$path?offset=${params.range.nextPosition}&limit=${params.limit}$query")

    override suspend fun browsePublicChannels(queryParam: BrowseQueryParams): BrowseResult<ChatRemoteRoom> {
        // The search text is URL-encoded and appended after the paging parameters.
        val reply = page("channels", queryParam, "&q=" + android.net.Uri.encode(queryParam.argumentQuery))
        return BrowseResult(reply.getJSONArray("items").mapObjects(ChatJson::room), reply.getBoolean("hasNext"))
    }

    override suspend fun selectChannel(chatRoom: ChatRemoteRoom) {
        api().post("rooms/${chatRoom.chatRoomId}/members", JSONObject().put("emails", JSONArray(listOf(self()))))
        getRoom(chatRoom.chatRoomId)?.let(::store)
        broadcast(-1L, ChatBroadcastType.Channel)
    }

    override suspend fun browseFiles(chatRoomId: Long, fileKind: FileKind, queryParam: BrowseQueryParams): BrowseResult<ChatRemoteFile> {
        // Fetches every message of the room on each call and pages locally, with the list reversed
        // from the service's order.
        val files = items(JSONArray(api().get("rooms/$chatRoomId/messages"))).flatMap { it.files.orEmpty() }.filter {
            when (fileKind) {
                FileKind.PhotoVideo -> it.isViewAbleType
                FileKind.FileLinks -> it.isFileLink
                FileKind.Files -> !it.isViewAbleType && !it.isFileLink
            }
        }.reversed()
        val from = queryParam.range.nextPosition
        // hasNext is true while files remain past this page: with 25 files, position 20 and limit
        // 10 give 5 files and false.
        return BrowseResult(files.drop(from).take(queryParam.limit), from + queryParam.limit < files.size)
    }

    private fun search(params: BrowseQueryParams, query: String): BrowseResult<TransientChatData> {
        val reply = page("search", params, query)
        // Hits in rooms not stored locally are dropped, since transient needs the room row.
        val items = items(reply.getJSONArray("items")).mapNotNull { transient(it.chatRoomId, it) }
        return BrowseResult(items, reply.getBoolean("hasNext"))
    }

    override suspend fun browseComments(queryParam: BrowseQueryParams) = search(queryParam, "&comments=true")

    override suspend fun findInChat(queryParam: BrowseQueryParams) = search(queryParam, "&q=" + android.net.Uri.encode(queryParam.argumentQuery))

    override suspend fun browseMentions(queryParam: BrowseQueryParams) = search(queryParam, "&mentions=true")

    override suspend fun updateChatPhoto(chatRoomId: Long, chatPhoto: ChatPhoto): Boolean {
        // A failed upload returns false before the room is touched.
        val file = fileUpload(ChatUploadFile(chatRoomId, chatPhoto.fileName, chatPhoto.file, chatPhoto.contentType, null), null, null, null) ?: return false
        return try {
            store(ChatJson.room(api().putObject("rooms/$chatRoomId", JSONObject().put("photo", file.key))))
            broadcast(chatRoomId, ChatBroadcastType.ChatRoom, ChatBroadcastType.Channel)
            true
        } catch (e: IOException) {
            false
        }
    }

    override suspend fun updateChatState(state: ChatState) {
        chatState.value = state
    }

    override suspend fun updateFavoriteOrder(orders: List<Long>): Boolean = try {
        api().put("favorites", JSONArray(orders))
        // The local order changes only after the service has accepted it.
        chatRepository.updateFavoriteOrder(orders)
        broadcast(-1L, ChatBroadcastType.Channel)
        true
    } catch (e: IOException) {
        false
    }

    override suspend fun changeToArchive(chatRoomId: Long, archive: Boolean): Boolean =
        flags(chatRoomId, JSONObject().put("archive", archive)).also { if (it) chatRepository.updateArchive(chatRoomId, archive) }

    override suspend fun convertToChannel(chatRoomId: Long, displayName: String): ChatRoomEntity? = try {
        // Returns the stored room, or null when the read-back finds none.
        store(ChatJson.room(api().postObject("rooms/$chatRoomId/convert", JSONObject().put("title", displayName))))
            .also { broadcast(chatRoomId, ChatBroadcastType.ChatRoom, ChatBroadcastType.Channel) }
    } catch (e: IOException) {
        null
    }

    override fun isSupport(): Boolean = domainFactory.workspaceRepository.isChatSupport()

    override suspend fun clearPendingMessages() {
        chatMessageRepository.clearPendingItem()
        chatCommentRepository.clearPendingItem()
    }
}
