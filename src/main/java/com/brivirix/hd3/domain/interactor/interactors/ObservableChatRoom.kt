/*
 * Fetches one chat room by roomId as a broadcast interactor; accountKey and parent are carried for
 * the ObservableReworkChat contract but play no part in the lookup.
 */
package com.brivirix.hd3.domain.interactor.interactors

import com.brivirix.hd3.domain.entity.ChatParent
import com.brivirix.hd3.domain.entity.ChatRoomEntity
import com.brivirix.hd3.domain.interactor.BroadcastInteractor
import com.brivirix.hd3.domain.repository.ChatAppRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class ObservableChatRoom(
    override val accountKey: Long,
    override val roomId: Long,
    onlyChange: Boolean,
    val provider: ChatAppRepository
) : BroadcastInteractor<Unit, ChatRoomEntity>(), ObservableReworkChat {
    /**
     * Starts null and can be set only from inside this class.
     */
    override var parent: ChatParent? = null
        private set
    /**
     * onlyChange true selects ChatRoomChange, false selects ChatRoom, fixed at construction.
     */
    override val broadcastType: ChatBroadcastType =
        if (onlyChange) ChatBroadcastType.ChatRoomChange else ChatBroadcastType.ChatRoom

    /**
     * A cold flow, so each collection queries the repository again and emits one room.
     */
    override fun createObservable(params: Unit): Flow<ChatRoomEntity?> = flow {
        emit(provider.getChatRoom(roomId))
    }
}
