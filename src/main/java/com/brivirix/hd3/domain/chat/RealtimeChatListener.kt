/*
 * Callbacks for events arriving over the realtime chat connection. Rooms, messages, system
 * messages, comments, reactions, typing and read updates each come as their own model type.
 * onSyncCurrentRooms carries a reason string, while onSyncActiveRoom and onDisconnected take no
 * arguments.
 */
package com.brivirix.hd3.domain.chat

import com.brivirix.hd3.domain.model.chat.ChatRealtimeReaction
import com.brivirix.hd3.domain.model.chat.ChatRemoteComment
import com.brivirix.hd3.domain.model.chat.ChatRemoteMessage
import com.brivirix.hd3.domain.model.chat.RealtimeChatRoom
import com.brivirix.hd3.domain.model.chat.RealtimeRead
import com.brivirix.hd3.domain.model.chat.RealtimeTyping

interface RealtimeChatListener {
    fun onChatRoomReceived(room: RealtimeChatRoom)
    fun onSystemMessageReceived(message: ChatRemoteMessage)
    fun onMessageReceived(message: ChatRemoteMessage)
    fun onSyncCurrentRooms(reason: String)
    fun onCommentReceived(comment: ChatRemoteComment)
    fun onReactionReceived(reaction: ChatRealtimeReaction)
    fun onSyncActiveRoom()
    fun onChatTypingReceived(typing: RealtimeTyping)
    fun onDisconnected()
    fun onChatReadReceived(read: RealtimeRead)
}
