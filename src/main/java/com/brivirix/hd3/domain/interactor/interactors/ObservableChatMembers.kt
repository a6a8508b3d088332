/*
 * Builds a cold flow that fetches the member list of one room for this account. It emits the list
 * once for each collection and is labelled with the Member broadcast type.
 */
package com.brivirix.hd3.domain.interactor.interactors

import com.brivirix.hd3.domain.entity.ChatParent
import com.brivirix.hd3.domain.interactor.BroadcastInteractor
import com.brivirix.hd3.domain.model.chat.ChatRemoteMember
import com.brivirix.hd3.domain.repository.ChatAppRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class ObservableChatMembers(
    override val accountKey: Long,
    override val roomId: Long,
    val provider: ChatAppRepository
) : BroadcastInteractor<Unit, List<ChatRemoteMember>>(), ObservableReworkChat {
    override val broadcastType: ChatBroadcastType = ChatBroadcastType.Member

    override fun createObservable(params: Unit): Flow<List<ChatRemoteMember>> {
        return flow {
            val result = provider.getChatMembersByChatRoomId(accountKey, roomId)
            emit(result)
        }
    }

    /**
     * The parent is null because member lookup uses only accountKey and roomId and no chat parent.
     */
    override val parent: ChatParent? = null
}
