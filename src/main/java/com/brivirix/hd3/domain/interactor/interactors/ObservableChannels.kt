/*
 * Provides the chat app's channel list as a flow for the channel broadcast type. The flow has no
 * parent and uses -1 for both its room id and its account key.
 */
package com.brivirix.hd3.domain.interactor.interactors

import com.brivirix.hd3.domain.entity.ChatParent
import com.brivirix.hd3.domain.entity.ChatRoomEntity
import com.brivirix.hd3.domain.interactor.BroadcastInteractor
import com.brivirix.hd3.domain.repository.ChatAppRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class ObservableChannels(val provider: ChatAppRepository) : BroadcastInteractor<Unit, List<ChatRoomEntity>>(), ObservableReworkChat {
    override val parent: ChatParent? = null

    override val roomId: Long = -1L

    override val accountKey: Long = -1L

    override val broadcastType: ChatBroadcastType = ChatBroadcastType.Channel

    override fun createObservable(params: Unit): Flow<List<ChatRoomEntity>> {
        // Each collection of the flow calls getChannels once, emits that single list and
        // completes. Later changes are not pushed.
        return flow { emit(provider.getChannels()) }
    }
}
