/*
 * Resets undo state, hands the ids to stateStore, and deletes each one through
 * delegate.deleteAction inside domainFactory.executeTranslation. It then logs one analytics event
 * and sends one change notification.
 */
package com.brivirix.hd3.data.interactor.message.action

import com.brivirix.hd3.domain.model.MessageActionOption
import com.brivirix.hd3.domain.model.analytics.AnalyticsAction

suspend operator fun DeleteMessageInteractor.invoke(
    messages: Set<Long>,
    option: MessageActionOption
) {
    if (messages.isEmpty()) return

    undoManager.reset()
    // This step is skipped when stateStore is null.
    stateStore?.puts(messages)

    val messagesBatch = messages.chunked(50)
    domainFactory.executeTranslation {
        messagesBatch.forEach { chunkMsgs ->
            chunkMsgs.forEach {
                delegate.deleteAction(it, option)
            }
        }
    }

    // The event counts the whole set, so 120 ids log a single event of 120.
    analyticsManager.tracking(AnalyticsAction.DeleteEmail(messages.size))
    batchAppChangeNotifier.notifyChangeAll()
}
