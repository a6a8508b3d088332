/*
 * Relays a chat system event unchanged through the broadcast interactor, so every collection emits
 * exactly the event passed in as params.
 */
package com.brivirix.hd3.domain.interactor.interactors

import com.brivirix.hd3.domain.interactor.BroadcastInteractor
import com.brivirix.hd3.domain.model.chat.ChatSystemEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class ObservableChatSystemEvent : BroadcastInteractor<ChatSystemEvent, ChatSystemEvent>() {
    override fun createObservable(params: ChatSystemEvent): Flow<ChatSystemEvent?> = flow {
        emit(params)
    }
}
