/*
 * Keeps one WebSocket to the chat service and turns its JSON events into listener calls. The
 * socket and connected fields are shared between the caller's thread and OkHttp's callback thread,
 * which is why they are volatile. Each callback first checks that it belongs to the current
 * socket, so a socket that resumeChat or destroy has replaced cannot change the state. openChat
 * must run before sendMessage can succeed.
 */
package com.brivirix.hd3.data.manager.chat

import com.brivirix.hd3.api.base.SharedOkHttpClient
import com.brivirix.hd3.domain.chat.RealtimeChatClient
import com.brivirix.hd3.domain.chat.RealtimeChatListener
import com.brivirix.hd3.domain.model.chat.ChatItemParentType
import com.brivirix.hd3.domain.model.chat.ChatRealtimeReaction
import com.brivirix.hd3.domain.model.chat.ChatRemoteComment
import com.brivirix.hd3.domain.model.chat.ChatRemoteMessage
import com.brivirix.hd3.domain.model.chat.ChatSocketMessage
import com.brivirix.hd3.domain.model.chat.RealtimeChatRoom
import com.brivirix.hd3.domain.model.chat.RealtimeRead
import com.brivirix.hd3.domain.model.chat.RealtimeTyping
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject

/**
 * The chat's realtime socket: an OkHttp WebSocket to [url], signed in with [token]; every event the
 * service sends ({"type": ..., "data": ...}) goes to [listener], and [self] is the signed-in user.
 */
internal class RealtimeChatClientImpl(
    private val url: String,
    private val token: () -> String?,
    private val self: String,
    private val listener: RealtimeChatListener,
) : RealtimeChatClient {
    @Volatile
    private var socket: WebSocket? = null

    @Volatile
    private var connected = false

    override fun getListener(): RealtimeChatListener = listener

    override fun openChat() {
        if (socket != null) return
        // The bearer header is added only when token gives a value.
        val request = Request.Builder().url(url).apply { token()?.let { header("Authorization", "Bearer $it") } }.build()
        socket = SharedOkHttpClient.client.newWebSocket(request, object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                // Only the current socket may mark the client as connected.
                if (socket === webSocket) connected = true
            }

            override fun onMessage(webSocket: WebSocket, text: String) = receive(JSONObject(text))

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = dropped(webSocket)

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = dropped(webSocket)
        })
    }

    private fun dropped(webSocket: WebSocket) {
        // A close or failure of a replaced socket is ignored, so the listener hears onDisconnected
        // only for the live socket.
        if (socket !== webSocket) return
        socket = null
        connected = false
        listener.onDisconnected()
    }

    private fun receive(event: JSONObject) {
        // Unknown event types are ignored. Typing and read events use snake_case keys, and the
        // other events use camelCase.
        val data = event.getJSONObject("data")
        when (event.getString("type")) {
            "message" -> listener.onMessageReceived(ChatJson.item(data, self) as ChatRemoteMessage)
            "system" -> listener.onSystemMessageReceived(ChatJson.item(data, self) as ChatRemoteMessage)
            "comment" -> listener.onCommentReceived(ChatJson.item(data, self) as ChatRemoteComment)
            "room" -> listener.onChatRoomReceived(RealtimeChatRoom(data.getLong("chatRoomId"), true, null))
            "typing" -> listener.onChatTypingReceived(RealtimeTyping(data.getLong("chat_room_id"), data.getString("email")))
            "read" -> listener.onChatReadReceived(RealtimeRead(data.getLong("chat_room_id"), data.getString("message_id"), data.getString("email")))
            "reaction" -> listener.onReactionReceived(ChatRealtimeReaction(ChatJson.reaction(data.getJSONObject("reaction"), self),
                if (data.getString("type") == "comment") ChatItemParentType.Comment else ChatItemParentType.Message, data.getString("messageId")))
        }
    }

    override fun closeChat() {
        // Closes with code 1000 (normal closure). The state is cleared later, when onClosed calls
        // dropped.
        socket?.close(1000, null)
    }

    override fun isDisconnect(): Boolean = !connected

    override fun isConnected(): Boolean = connected

    override fun resumeChat(reconnect: Boolean) {
        // The old socket is cleared before it is cancelled, so its failure callback fails the
        // identity check in dropped and sends no onDisconnected.
        if (reconnect || !connected) {
            val old = socket
            socket = null
            old?.cancel()
            openChat()
        }
    }

    /**
     * Gives false when there is no socket or OkHttp refuses the frame, as it does once the socket
     * is closing.
     */
    override suspend fun sendMessage(message: ChatSocketMessage): Boolean =
        socket?.send(JSONObject().put("type", message.type.key).put("data", JSONObject(message.toJson())).toString()) == true

    override fun destroy() {
        // Unlike closeChat, this clears the state at once instead of waiting for a callback.
        socket?.cancel()
        socket = null
        connected = false
    }
}
