/*
 * Once for each Unit the channel flow delivers, writes the shared map of AI extractions for one
 * mailbox to the message repository and then signals a change, on the controller's single
 * dispatcher.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.rework.foundation.model.ai.AiExtraction
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

class AiResultCollector(
    private val controller: AiIntelligenceController,
    private val account: AccountEntity,
    private val mailbox: MailboxEntity,
    private val aiResults: MutableMap<String, AiExtraction>
) : FlowCollector<Unit> {
    /**
     * Each emit passes the whole map as it stands, and nothing here clears it.
     */
    override suspend fun emit(value: Unit) {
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
