/*
 * Persists AI extraction results each time the Unit flow emits. Every emission writes the whole
 * shared aiResults map for this account's mailbox through the message repository, then signals an
 * extraction change.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.rework.foundation.model.ai.AiExtraction
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

class AiExtractionUpdateCollector(
    private val controller: AiIntelligenceController,
    private val account: AccountEntity,
    private val mailbox: MailboxEntity,
    private val aiResults: MutableMap<String?, AiExtraction>
) : FlowCollector<Unit> {

    override suspend fun emit(value: Unit) {
        // The map is held by reference, so each emit also writes entries added after construction.
        // The change notice goes out only after the batch update returns.
        withContext(controller.singleDispatcher) {
            controller.messageRepository.batchUpdateAiExtraction(
                account,
                mailbox.id,
                aiResults
            )

            controller.appChangeNotifier.notifyAiExtractionChange()
        }
    }
}
