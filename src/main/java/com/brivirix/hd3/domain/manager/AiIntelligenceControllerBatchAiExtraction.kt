/*
 * Runs AI extraction over a batch of messages and persists the results. Messages are grouped by
 * conversation, and each group keeps only those with both server ids that also pass the validator.
 * One async extraction is then launched per non-empty group on the controller's extraction
 * dispatcher. All of them are awaited into the shared aiResults map, keyed by server id. After
 * that, each signal on the channel writes the whole map to the repository and notifies listeners,
 * so invoke returns only once that channel closes.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.entity.MessageEntity
import com.brivirix.hd3.domain.manager.delegate.AiExtractionDelegate
import com.rework.foundation.model.ai.AiExtraction
import com.rework.foundation.service.ai.manager.AiManager
import com.rework.foundation.service.ai.manager.NoAiManagerImpl
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.receiveAsFlow
import org.joda.time.DateTime

data class AiIntelligenceControllerBatchAiExtraction(
    val extractionRange: Int,
    val controller: AiIntelligenceController,
    val account: AccountEntity,
    val messages: List<MessageEntity>,
    val channelFlow: CompleteChannel<Unit>,
    val mailbox: MailboxEntity,
    val usePriorityFocusInbox: Boolean,
    val aiResults: MutableMap<String, AiExtraction>
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val extractionStartDate = DateTime.now().toMutableDateTime()
        // The window starts extractionRange days before now; for example, a range of 7 gives the
        // same moment one week ago.
        extractionStartDate.addDays(-extractionRange)
        // If creating the manager throws, NoAiManagerImpl is used instead, so the batch still
        // runs.
        val manager: AiManager = runCatching { controller.nfalManager.createAiManager() }
            .getOrElse { NoAiManagerImpl }

        val categories = controller.categoryRepository.getCategoriesByAccountId(account.id)
        // groupBy keeps the original message order inside each conversation.
        val conversations = messages.groupBy { it.conversationId }

        val delegate = AiExtractionDelegate(
            controller.accountRepository,
            controller.messageRepository,
            controller.analyticsManager,
            manager,
            controller.aiValidator,
            controller.aiRequestFactory,
            controller.appChangeNotifier
        )
        // Each deferred yields at most one pair.
        val deferredResults = mutableListOf<Deferred<List<Pair<String, AiExtraction>>>>()
        for (conversation in conversations.values) {
            val sortedConversations = conversation.asSequence()
                .filter { it.serverId != null && it.serverMessageId != null }
                .filter { controller.aiValidator.isValidEmail(it) }
                .toList()

            // Conversations with nothing left after filtering get no extraction request.
            if (sortedConversations.isEmpty()) continue

            deferredResults += scope.async(controller.extractionDispatcher) {
                // A null from batchExtraction becomes an empty list, so that conversation adds
                // nothing to aiResults.
                val result = delegate.batchExtraction(
                    extractionStartDate,
                    account,
                    mailbox,
                    categories,
                    usePriorityFocusInbox,
                    sortedConversations
                ) ?: return@async emptyList()

                mutableListOf(result)
            }
        }

        // Results are awaited in launch order, and a later result for the same server id
        // overwrites an earlier one.
        deferredResults.forEach { deferred ->
            deferred.await().forEach { (serverId, result) ->
                aiResults[serverId] = result
            }
        }

        // Persist the collected results each time the channel signals.
        channelFlow.channel.receiveAsFlow().collect {
            // The full map is written on every signal, including any entries that aiResults held
            // before this call.
            controller.messageRepository.batchUpdateAiExtraction(account, mailbox.id, aiResults)
            controller.appChangeNotifier.notifyAiExtractionChange()
        }
    }
}
