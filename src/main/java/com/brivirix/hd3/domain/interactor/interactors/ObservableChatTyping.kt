/*
 * Reports who is currently typing in one room as a broadcast interactor with the fixed Typing
 * broadcast type, reading the list from the repository by roomId.
 */
package com.brivirix.hd3.domain.interactor.interactors

import com.brivirix.hd3.domain.entity.ChatMemberEntity
import com.brivirix.hd3.domain.entity.ChatParent
import com.brivirix.hd3.domain.interactor.BroadcastInteractor
import com.brivirix.hd3.domain.repository.ChatAppRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class ObservableChatTyping(
    override val accountKey: Long,
    override val roomId: Long,
    val provider: ChatAppRepository
) : BroadcastInteractor<Unit, List<ChatMemberEntity>>(), ObservableReworkChat {
    /**
     * Starts null and can be set only from inside this class.
     */
    override var parent: ChatParent? = null
        private set
    override val broadcastType: ChatBroadcastType = ChatBroadcastType.Typing

    /**
     * Each collection queries the repository anew and emits that one list, then completes.
     */
    override fun createObservable(params: Unit): Flow<List<ChatMemberEntity>> = flow {
        emit(provider.currentTypingList(roomId))
    }
}
