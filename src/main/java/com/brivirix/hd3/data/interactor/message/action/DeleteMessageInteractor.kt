/*
 * Holds what deleting uses: the undo and analytics managers, a BatchAppChangeNotifier of its own,
 * and a MessageActionInteractor that reports through that same notifier.
 */
package com.brivirix.hd3.data.interactor.message.action

import com.brivirix.hd3.data.manager.BatchAppChangeNotifier
import com.brivirix.hd3.domain.DomainFactory

/**
 * Deletes messages (invoke in DeleteMessageInvoke). A [stateStore] that the screen hands in gets
 * the ids before they go, so that it can hide them at once.
 */
class DeleteMessageInteractor(
    val domainFactory: DomainFactory,
    val stateStore: StateStore? = null
) {
    /**
     * A single-method interface, so the screen can pass a lambda that receives the ids.
     */
    fun interface StateStore {
        fun puts(messageIds: Set<Long>)
    }

    val undoManager = domainFactory.emailUndoManager
    val analyticsManager = domainFactory.analyticsManager
    val batchAppChangeNotifier = BatchAppChangeNotifier(
        domainFactory.messageRepository, domainFactory.mailboxRepository, domainFactory.appChangeNotifier
    )
    val delegate = MessageActionInteractor(domainFactory, batchAppChangeNotifier)
}
