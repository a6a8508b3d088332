/*
 * Builds a cold flow that looks up the single message the parent refers to and emits it. The value
 * is null if the repository finds no match. The ParentMessage broadcast type labels it.
 */
package com.brivirix.hd3.domain.interactor.interactors

import com.brivirix.hd3.domain.entity.ChatMessageEntity
import com.brivirix.hd3.domain.entity.ChatParent
import com.brivirix.hd3.domain.interactor.BroadcastInteractor
import com.brivirix.hd3.domain.repository.ChatItemRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class ObservableChatParentMessage(
    override val accountKey: Long,
    override val roomId: Long,
    override val parent: ChatParent,
    val provider: ChatItemRepository<ChatMessageEntity>
) : BroadcastInteractor<Unit, ChatMessageEntity?>(), ObservableReworkChat {

    override val broadcastType: ChatBroadcastType = ChatBroadcastType.ParentMessage

    override fun createObservable(params: Unit): Flow<ChatMessageEntity?> {
        return flow {
            // The lookup uses only parent.rawId and two true flags. accountKey and roomId play no
            // part in this query.
            val result = provider.findChatItemByRawId(parent.rawId, true, true)
            emit(result)
        }
    }
}
