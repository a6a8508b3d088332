/*
 * Controls a realtime chat connection: opening, closing, resuming, connection checks and
 * suspending socket sends. It also exposes its RealtimeChatListener.
 */
package com.brivirix.hd3.domain.chat

import com.brivirix.hd3.domain.model.chat.ChatSocketMessage

interface RealtimeChatClient {

    fun getListener(): RealtimeChatListener

    fun openChat()
    fun closeChat()
    fun isDisconnect(): Boolean
    fun isConnected(): Boolean
    fun resumeChat(reconnect: Boolean)
    suspend fun sendMessage(message: ChatSocketMessage): Boolean
    fun destroy()
}
