/*
 * Shared contract for chat observers bound to one account and room, exposing their broadcast type
 * and invoke.
 */
package com.brivirix.hd3.domain.interactor.interactors

import com.brivirix.hd3.domain.entity.ChatParent

interface ObservableReworkChat {
    val accountKey: Long
    val roomId: Long
    val broadcastType: ChatBroadcastType
    val parent: ChatParent?
    suspend operator fun invoke(params: Unit): Boolean
}
