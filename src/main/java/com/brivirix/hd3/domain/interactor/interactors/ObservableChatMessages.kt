/*
 * Builds a cold flow that loads this room's messages under the given parent from the repository
 * and emits them as one list. Each collection repeats the repository call. The Message broadcast
 * type labels this interactor.
 */
package com.brivirix.hd3.domain.interactor.interactors

import com.brivirix.hd3.domain.entity.ChatMessageEntity
import com.brivirix.hd3.domain.entity.ChatParent
import com.brivirix.hd3.domain.interactor.BroadcastInteractor
import com.brivirix.hd3.domain.repository.ChatItemRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class ObservableChatMessages(
    override val accountKey: Long,
    override val roomId: Long,
    override val parent: ChatParent,
    val provider: ChatItemRepository<ChatMessageEntity>
) : BroadcastInteractor<Unit, List<ChatMessageEntity>>(), ObservableReworkChat {

    override val broadcastType: ChatBroadcastType = ChatBroadcastType.Message

    override fun createObservable(params: Unit): Flow<List<ChatMessageEntity>> {
        return flow {
            // The three boolean flags are all true, matching the comments interactor.
            // ChatItemRepository defines what each flag does.
            val result = provider.getChatItems(
                accountKey,
                roomId,
                parent,
                true,
                true,
                true
            )
            emit(result)
        }
    }
}
