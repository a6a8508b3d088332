/*
 * Builds a cold flow that loads this room's comments under the given parent from the repository
 * and emits them as one list. Each collection repeats the repository call. The Comment broadcast
 * type labels this interactor.
 */
package com.brivirix.hd3.domain.interactor.interactors

import com.brivirix.hd3.domain.entity.ChatCommentEntity
import com.brivirix.hd3.domain.entity.ChatParent
import com.brivirix.hd3.domain.interactor.BroadcastInteractor
import com.brivirix.hd3.domain.repository.ChatItemRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class ObservableChatComments(
    override val accountKey: Long,
    override val roomId: Long,
    override val parent: ChatParent,
    val provider: ChatItemRepository<ChatCommentEntity>
) : BroadcastInteractor<Unit, List<ChatCommentEntity>>(), ObservableReworkChat {

    override val broadcastType: ChatBroadcastType = ChatBroadcastType.Comment

    override fun createObservable(params: Unit): Flow<List<ChatCommentEntity>> {
        return flow {
            // All three boolean flags are passed as true. Their meaning is defined by
            // ChatItemRepository, and the same three are used for messages.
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
