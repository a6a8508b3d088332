/*
 * Declares the chat-server manager contract that ties room lifecycle, membership, files,
 * notifications and browsing to one ChatApp. State is exposed through Flows and repositories, and
 * per-item work is split between messageApi and commentApi, the latter built on ChatBaseApi.
 * Mutable fields record which rooms and comment parents are active. Membership calls chain by
 * type: checkExistUsers yields the email/status pairs that inviteMember and updateMemberState
 * consume. Observables are created per account and room, and removeObservable takes their common
 * ObservableReworkChat type.
 */
package com.brivirix.hd3.domain.chat

import androidx.core.os.CancellationSignal

import com.brivirix.hd3.domain.browse.BrowseSyncStatus
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.ChatCommentEntity
import com.brivirix.hd3.domain.entity.ChatMessageEntity
import com.brivirix.hd3.domain.entity.ChatParent
import com.brivirix.hd3.domain.entity.ChatRoomEntity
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
import com.brivirix.hd3.domain.model.chat.AssignChatMember
import com.brivirix.hd3.domain.model.chat.ChatApp
import com.brivirix.hd3.domain.model.chat.ChatDownloadType
import com.brivirix.hd3.domain.model.chat.ChatFindMemberStatus
import com.brivirix.hd3.domain.model.chat.ChatPhoto
import com.brivirix.hd3.domain.model.chat.ChatRemoteFile
import com.brivirix.hd3.domain.model.chat.ChatRemoteMember
import com.brivirix.hd3.domain.model.chat.ChatRemoteRoom
import com.brivirix.hd3.domain.model.chat.ChatResultCode
import com.brivirix.hd3.domain.model.chat.ChatRoomAccessRole
import com.brivirix.hd3.domain.model.chat.ChatRoomIdentity
import com.brivirix.hd3.domain.model.chat.ChatSocketMessage
import com.brivirix.hd3.domain.model.chat.ChatState
import com.brivirix.hd3.domain.model.chat.ChatUploadFile
import com.brivirix.hd3.domain.model.chat.ReplaceFile
import com.brivirix.hd3.domain.model.chat.TransientChatData
import com.brivirix.hd3.domain.model.notification.ChatNotificationAttr
import com.brivirix.hd3.domain.model.notification.ChatNotificationStatus
import com.brivirix.hd3.domain.platform.cypher.file.IFile
import com.brivirix.hd3.domain.repository.ChatAppRepository
import com.brivirix.hd3.domain.repository.ChatFileRepository
import com.brivirix.hd3.domain.repository.ChatItemRepository
import com.rework.foundation.model.browse.BrowseQueryParams
import com.rework.foundation.model.browse.BrowseResult

import java.io.InputStream
import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.flow.Flow

/**
 * Definition chat server manager.
 */
interface ChatAppManager {
    /**
     * The ChatApp value that identifies which chat server this manager serves.
     */
    val chatType: ChatApp
    val soriAppManager: SoriAppManager

    /**
     * Emits ChatState values; updateChatState accepts the same type as input.
     */
    val observableChatState: Flow<ChatState>

    /**
     * [BrowseSyncStatus]를 이벤트로 전달한다.
     */
    val observableSyncRoomState: Flow<BrowseSyncStatus>

    /**
     * Int-valued stream tied to unread-room changes, so consumers receive a bare number with no
     * room detail.
     */
    val observableChangeUnreadRoomState: Flow<Int>

    val observableSystemEvent: ObservableChatSystemEvent

    /**
     * Room repository; the comment and message repositories below share the generic
     * ChatItemRepository and differ only in entity type.
     */
    val chatRepository: ChatAppRepository
    val chatFileRepository: ChatFileRepository
    val chatCommentRepository: ChatItemRepository<ChatCommentEntity>
    val chatMessageRepository: ChatItemRepository<ChatMessageEntity>

    /**
     * Three browse sources share the ChatBrowserRepository type: comments, mentions and in-chat
     * search.
     */
    val browseCommentsRepository: ChatBrowserRepository
    val browseMentionsRepository: ChatBrowserRepository
    val chatSearchRepository: ChatBrowserRepository

    /**
     * Holds at most one room id per AppType, since a put for the same key replaces the earlier
     * value; ConcurrentHashMap lets several threads read and write it without outside locking, and
     * as a var the whole map can also be swapped.
     */
    var activeChatRoomIds: ConcurrentHashMap<AppType, Long>
    /**
     * As a Set, adding the same room and parent pair twice keeps a single entry.
     */
    var activeChatCommentParentIds: Set<Pair<Long, String>> // chatRoomId, parentId
    /**
     * Plain Boolean flags for whether comment and mention browsing are active.
     */
    var activeBrowseChatComments: Boolean
    var activeBrowseChatMentions: Boolean
    var isAppMovedToBackground: Boolean

    val messageApi: ChatMessageApi
    /**
     * ChatCommentApi extends ChatBaseApi, so comment handling also gets the reaction, delete,
     * resend, lookup and load-more calls.
     */
    val commentApi: ChatCommentApi

    suspend fun syncRoom()
    /**
     * Not suspending and returns Boolean, so it can be called outside a coroutine; leaveRoom, by
     * contrast, suspends and takes only the room id.
     */
    fun enterRoom(accountKey: Long, chatRoomId: Long): Boolean
    suspend fun leaveRoom(chatRoomId: Long)

    /**
     * Nullable result: callers must handle a room that comes back as null.
     */
    suspend fun getRoom(chatRoomId: Long): ChatRemoteRoom?
    suspend fun existChatRoomByPrimaryId(primaryId: ChatPrimaryRoomId): Boolean
    /**
     * Takes the primary id as a String, while existChatRoomByPrimaryId takes the typed
     * ChatPrimaryRoomId.
     */
    suspend fun findChatRoomByPrimaryId(primaryId: String): ChatRemoteRoom?
    suspend fun findChatRoomIdentityByPrimaryId(primaryId: String): ChatRoomIdentity?
    suspend fun findChatRoomByChatRoomId(chatRoomId: Long): ChatRoomEntity?
    suspend fun deleteRoom(chatRoomId: Long): Boolean
    /**
     * Reports the outcome as a ChatResultCode rather than a Boolean, so callers can tell result
     * kinds apart.
     */
    suspend fun createRoom(request: ChatRemoteRoom): ChatResultCode

    /**
     * Name and description are required; photo and accessRole are nullable.
     */
    suspend fun updateRoom(chatRoomId: Long,
                           name: String,
                           description: String,
                           photo: ChatPhoto?,
                           accessRole: ChatRoomAccessRole?): ChatResultCode
    // user 추가 경우
    fun inviteMember(account: AccountEntity, chatRoomId: Long, members: List<Pair<String, ChatFindMemberStatus>>): Boolean

    /**
     * roomId is nullable, so the check can run without a room; the returned email/status pairs are
     * the input type of inviteMember and updateMemberState.
     */
    fun checkExistUsers(roomId: Long?, emails: List<String>): List<Pair<String, ChatFindMemberStatus>>
    /**
     * Splits the given members into two lists, guided by the status pairs that checkExistUsers
     * produces.
     */
    fun updateMemberState(results: List<Pair<String, ChatFindMemberStatus>>, list: List<ChatRemoteMember>): Pair<List<ChatRemoteMember>, List<ChatRemoteMember>>

    /**
     * These room settings report success as a Boolean.
     */
    suspend fun changeAccessRole(chatRoomId: Long, accessRole: ChatRoomAccessRole) : Boolean
    suspend fun updateRoomFavorite(chatRoomId: Long, favorite: Boolean): Boolean
    suspend fun updateRoomNotification(chatRoomId: Long,
                                       status: ChatNotificationStatus,
                                       attrs: List<ChatNotificationAttr>): Boolean

    // user 삭제 경우
    fun leaveMember(account: AccountEntity, chatRoomId: Long, members: List<String>): Boolean
    // user 검색
    fun searchMember(keyword: String): List<ChatRemoteMember>
    /**
     * Suspends and may return null instead of an AssignChatMember.
     */
    suspend fun assignMembersOfRoom(account: AccountEntity, chatRoomId: Long): AssignChatMember?

    fun createOrGetChannelRoomObservable(): ObservableChannels

    /**
     * Both room observables share the same signature and return type.
     */
    fun createChatRoomObservable(accountId: Long, chatRoomId: Long): ObservableChatRoom
    fun createChatRoomChangeObservable(accountId: Long, chatRoomId: Long): ObservableChatRoom

    /**
     * Comment and message observables are scoped to a ChatParent inside the room, not only to the
     * room id.
     */
    fun createChatCommentsObservable(accountId: Long,
                                     chatRoomId: Long,
                                     parent: ChatParent): ObservableChatComments
    fun createChatMessageObservable(accountId: Long,
                                    chatRoomId: Long,
                                    parent: ChatParent): ObservableChatMessages
    fun createChatMembersObservable(accountId: Long, chatRoomId: Long): ObservableChatMembers
    fun createChatTypingObservable(accountId: Long, chatRoomId: Long): ObservableChatTyping
    fun createChatReadObservable(accountId: Long, chatRoomId: Long): ObservableChatRead

    // 스레드, Dm, room별 chat observable 생성.
    fun createChatParentMessageObservable(
            accountId: Long,
            chatRoomId: Long,
            parent: ChatParent
    ): ObservableChatParentMessage

    fun removeObservable(observable: ObservableReworkChat)

    /**
     * Only fileItem is required; the preview, replacement file and progress callback are optional,
     * and the uploaded ChatRemoteFile may come back null.
     */
    suspend fun fileUpload(fileItem: ChatUploadFile,
                           previewFile: IFile?,
                           replaceFile: ReplaceFile?,
                           callback: FileUploadProgressCallback?): ChatRemoteFile?

    // Returns the existing file with the given name in the room, or null.
    suspend fun existFileOrNull(chatRoomId: Long, fileName: String): ChatRemoteFile?

    suspend fun fileUploadCancel(chatRoomId: Long, cancelFileKeyList: List<String>): Boolean

    /**
     * Non-suspending presence checks keyed by room id and fileKey, the same keys that
     * downloadPreviewImage and fileDownload take.
     */
    fun existPreviewImage(chatRoomId: Long, fileKey: String): Boolean

    fun existFile(chatRoomId: Long, fileKey: String): Boolean

    /**
     * mustThumbnailDownload defaults to false, so callers may pass only three arguments; the
     * result is an InputStream from a non-suspending call.
     */
    fun downloadPreviewImage(chatRoomId: Long,
                             fileKey: String,
                             fileType: String,
                             mustThumbnailDownload: Boolean = false): InputStream

    /**
     * Non-suspending call returning an IFile; cancellation and progress are optional, and progress
     * arrives as an Int per callback.
     */
    fun fileDownload(chatRoomId: Long,
                     fileKey: String,
                     downloadType: ChatDownloadType,
                     cancelSignal: CancellationSignal?,
                     progressCallback: ((Int) -> Unit)?): IFile

    /**
     * Takes the same ChatParent type as ChatBaseNotification.clearNotifications.
     */
    fun clearNotification(chatParent: ChatParent)

    suspend fun createOrGetRealtimeChatClient(): RealtimeChatClient

    /**
     * Reports its outcome through the Boolean callback instead of a return value.
     */
    fun closeChatClient(currentState: (Boolean) -> Unit)

    suspend fun sendReadMessage(chatRoomId: Long, chatMessageId: String)

    suspend fun sendMessage(message: ChatSocketMessage)

    /**
     * Three non-suspending clear methods cover data, chat data and the memory cache;
     * clearDeleteChatMessage is the suspending one.
     */
    fun clearData()

    fun clearChatData()

    fun clearMemoryCache()

    /**
     * Takes the same String-to-String payload map as ChatBaseNotification.notificationItem and may
     * return null.
     */
    fun findNotificationHandler(data: Map<String, String>): FcmNotificationHandler?

    suspend fun clearDeleteChatMessage()

    fun logServerUrl(): String

    // All Public Channel 찾아보기
    suspend fun browsePublicChannels(queryParam: BrowseQueryParams): BrowseResult<ChatRemoteRoom>
    /**
     * Takes a ChatRemoteRoom, the element type carried by browsePublicChannels results.
     */
    suspend fun selectChannel(chatRoom: ChatRemoteRoom)
    // 파일 브라우징
    suspend fun browseFiles(chatRoomId: Long, fileKind: FileKind, queryParam: BrowseQueryParams): BrowseResult<ChatRemoteFile>
    /**
     * Comments, find-in-chat and mentions browsing all take only query params and yield
     * TransientChatData results.
     */
    suspend fun browseComments(queryParam: BrowseQueryParams): BrowseResult<TransientChatData>
    suspend fun findInChat(queryParam: BrowseQueryParams): BrowseResult<TransientChatData>
    suspend fun browseMentions(queryParam: BrowseQueryParams): BrowseResult<TransientChatData>

    /**
     * These room edits return Boolean, except convertToChannel, which returns the resulting
     * ChatRoomEntity or null.
     */
    suspend fun updateChatPhoto(chatRoomId: Long, chatPhoto: ChatPhoto): Boolean
    suspend fun updateChatState(state: ChatState)
    suspend fun updateFavoriteOrder(orders: List<Long>): Boolean
    suspend fun changeToArchive(chatRoomId: Long, archive: Boolean): Boolean
    suspend fun convertToChannel(chatRoomId: Long, displayName: String): ChatRoomEntity?

    fun isSupport(): Boolean

    suspend fun clearPendingMessages()
}
