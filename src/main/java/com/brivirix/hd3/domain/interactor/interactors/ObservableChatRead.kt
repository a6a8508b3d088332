/*
 * Builds a cold flow that loads the room and emits the last-read message ids of its members. The
 * Read broadcast type labels it, and the parent is null because only the room matters.
 */
package com.brivirix.hd3.domain.interactor.interactors

import com.brivirix.hd3.domain.entity.ChatParent
import com.brivirix.hd3.domain.interactor.BroadcastInteractor
import com.brivirix.hd3.domain.model.chat.ChatMemberLastMessageIdOfRoom
import com.brivirix.hd3.domain.repository.ChatAppRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class ObservableChatRead(
    override val accountKey: Long,
    override val roomId: Long,
    val provider: ChatAppRepository
) : BroadcastInteractor<Unit, List<ChatMemberLastMessageIdOfRoom>>(), ObservableReworkChat {

    override val parent: ChatParent? = null

    override val broadcastType: ChatBroadcastType = ChatBroadcastType.Read

    override fun createObservable(params: Unit): Flow<List<ChatMemberLastMessageIdOfRoom>> {
        return flow {
            // Only roomId is passed here. accountKey is not part of this lookup.
            val room = provider.getChatRoom(roomId)
            // If getChatRoom returns null, the elvis yields an empty list, so collectors receive a
            // list and never null.
            val result = room?.chatMembersLastReadMessageIds ?: emptyList()
            emit(result)
        }
    }
}
