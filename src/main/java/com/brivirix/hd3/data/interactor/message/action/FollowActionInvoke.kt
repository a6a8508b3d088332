/*
 * Sets the follow value on a set of message ids by putting followAction into
 * EmailAction.flagFavorite and applying it to each id through MessageActionInteractor.
 */
package com.brivirix.hd3.data.interactor.message.action

import com.brivirix.hd3.domain.model.EmailAction
import com.brivirix.hd3.domain.model.MessageActionOption

suspend operator fun FollowActionInteractor.invoke(
    messages: Set<Long>,
    followAction: Int,
    option: MessageActionOption
) {
    if (messages.isEmpty()) return

    val interactor = MessageActionInteractor(domainFactory, batchAppChangeNotifier)
    val action = EmailAction(
        flagFavorite = followAction
    )

    // With 120 ids the chunks are 50, 50 and 20, and one executeTranslation block handles all of
    // them.
    val messagesBatch = messages.chunked(50)

    domainFactory.executeTranslation {
        messagesBatch.forEach { chunkMsgs ->
            chunkMsgs.forEach {
                interactor(it, action, option)
            }
        }
    }

    // This is sent once after every id, not once per message.
    batchAppChangeNotifier.notifyChangeAll()
}
