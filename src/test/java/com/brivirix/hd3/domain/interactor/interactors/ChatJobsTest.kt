/*
 * Runs chat interactors end to end against an in-process VendorReplacement server. Rooms are made
 * through CreateChatRoomInteractor, and a second signed-in user posts over plain HTTP. The results
 * are then read back from the chat repository. The realtime client is connected before messages
 * are observed. Other tests cover duplicate channel names and how a saved draft is kept or
 * cleared.
 */
package com.brivirix.hd3.domain.interactor.interactors

import com.brivirix.hd3.domain.model.chat.ChatFindMemberStatus
import com.brivirix.hd3.domain.model.chat.ChatResultCode
import com.brivirix.hd3.domain.model.chat.ChatRoomAccessRole
import com.brivirix.hd3.domain.model.chat.ChatRoomType
import com.brivirix.hd3.domain.model.chat.MessageWithMentions
import com.brivirix.hd3.domain.model.chat.ChatRoomIdentity
import com.rework.replacement.VendorReplacement
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatJobsTest {
    private val vendor = VendorReplacement()
    private val factory = vendor.factory
    private val chat = factory.chatAppManager
    private val bob = "bob@workspace.example"
    /**
     * Access token from the second user's sign-in response, sent by bobSays as a Bearer header.
     */
    private val bobToken = vendor.server.platform.signIn(bob, "Bob").getString("pAccessToken")

    init {
        val accounts = factory.accountRepository
        val account = accounts.workspaceAccount
        // Sets one more flag bit on the workspace account and saves it before any test runs.
        account.flags = account.flags or 0x2000000
        accounts.save(account)
    }

    @After
    fun stop() = vendor.close()

    /** Bob's own client posting to the room. */
    private fun bobSays(chatRoomId: Long, text: String) {
        val request = Request.Builder().url(vendor.server.url + "chat/rooms/$chatRoomId/messages").header("Authorization", "Bearer $bobToken")
            .post(JSONObject().put("content", text).toString().toRequestBody("application/json".toMediaType())).build()
        // On a refused post, the test fails with the response body as its message; use closes the
        // response.
        OkHttpClient().newCall(request).execute().use { assertTrue(it.body?.string(), it.isSuccessful) }
    }

    /**
     * Creates a private channel with the second user as a member. The room key is room- plus the
     * title, and the result code is returned.
     */
    private fun createRoom(title: String) = runBlocking {
        CreateChatRoomInteractor(factory).executeSync(CreateChatRoomInteractor.Param(title, "", "room-$title", listOf(bob to ChatFindMemberStatus.Yes),
            null, ChatRoomType.Channel, ChatRoomAccessRole.Private, null))
    }

    @Test
    fun aRoomIsCreatedAMessageArrivesThroughTheRealtimeClientAndAMemberIsRemoved() = runBlocking {
        assertEquals(ChatResultCode.Success, createRoom("Launch"))
        val room = chat.chatRepository.findChatRoom("room-Launch")!!
        // The vendor's own account, which created the room, comes first, followed by the invited
        // member.
        assertEquals(listOf(vendor.email, bob), room.chatActiveMemberEmails)

        val realtime = chat.createOrGetRealtimeChatClient()
        realtime.openChat()
        // Polls every 20 ms for up to five seconds so the message is posted only after the client
        // is connected.
        withTimeout(5_000) { while (!realtime.isConnected()) delay(20) }
        val messages = chat.createChatMessageObservable(room.accountKey, room.chatRoomId, room)
        bobSays(room.chatRoomId, "Shipping on Friday")
        // Waits for the first non-empty list, skipping any empty emissions that come earlier.
        val arrived = withTimeout(5_000) { messages.observe().first { it.isNotEmpty() } }
        assertEquals(listOf(bob to "Shipping on Friday"), arrived.map { it.sender to it.content })
        // A message from another member marks the room unread.
        assertEquals(true, chat.chatRepository.getChatRoom(room.chatRoomId)!!.unreadFlags)
        chat.removeObservable(messages)

        val identity = ChatRoomIdentity(factory.accountRepository.workspaceAccount, room)
        assertTrue(chat.messageApi.sendMessage(identity, room.primaryId, MessageWithMentions("Good", null), emptyList(), null).toBoolean())

        assertEquals(ChatResultCode.Success, ChatRoomRemoveMemberInteractor(factory).executeSync(ChatRoomRemoveMemberInteractor.Param(room.chatRoomId, listOf(bob))))
        assertEquals(listOf(vendor.email), chat.chatRepository.getChatRoom(room.chatRoomId)!!.chatActiveMemberEmails)
        realtime.destroy()
    }

    @Test
    fun aSecondChannelWithTheSameNameIsRefused() {
        assertEquals(ChatResultCode.Success, createRoom("Ops"))
        // Lowercase ops clashes with the existing Ops channel even with a different key and no
        // members, so the name check ignores case.
        assertEquals(ChatResultCode.ErrorDuplicateName, runBlocking {
            CreateChatRoomInteractor(factory).executeSync(CreateChatRoomInteractor.Param("ops", "", "another", emptyList(), null,
                ChatRoomType.Channel, ChatRoomAccessRole.Private, null))
        })
    }

    @Test
    fun aDraftIsKeptForTheRoomUntilItIsEmptied() = runBlocking {
        createRoom("Drafts")
        val room = chat.chatRepository.findChatRoom("room-Drafts")!!
        factory.nFALManager.userInfo(initSync = true)
        val draft = DraftParam(room, MessageWithMentions("half-written", null), emptyList(), null)
        val save = ChatDraftSaveInteractor(chat.chatMessageRepository, room, factory.fileManager, factory.workspaceRepository)
        assertEquals(ChatResultCode.Success, save.executeSync(draft))

        // A fresh interactor for the same room reads the stored draft back, so a draft outlives
        // the instance that saved it.
        val reopened = ChatDraftSaveInteractor(chat.chatMessageRepository, room, factory.fileManager, factory.workspaceRepository)
        assertEquals("half-written", reopened.getLatestState()?.message?.message)
        assertTrue("a draft is not a message of the room", chat.chatMessageRepository.getChatItems(room.accountKey, room.chatRoomId, room, false, false, false).isEmpty())

        // Saving a message that is only a space clears the draft, so a third interactor finds no
        // state.
        reopened.executeSync(draft.copy(message = MessageWithMentions(" ", null)))
        assertEquals(null, ChatDraftSaveInteractor(chat.chatMessageRepository, room, factory.fileManager, factory.workspaceRepository).getLatestState())
    }
}
