/*
 * Relays a chat state unchanged: each collection of the flow emits the given params once and then
 * completes.
 */
package com.brivirix.hd3.domain.interactor.interactors

import com.brivirix.hd3.domain.interactor.BroadcastInteractor
import com.brivirix.hd3.domain.model.chat.ChatState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class ObservableChatState : BroadcastInteractor<ChatState, ChatState>() {
    override fun createObservable(params: ChatState): Flow<ChatState?> = flow {
        emit(params)
    }
}
