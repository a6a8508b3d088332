/*
 * Runs AI extraction over a batch of messages, one task per conversation, then saves the results
 * each time the completion channel signals. Messages are grouped by conversation, filtered and
 * sorted newest first. Each remaining group gets an async extraction on the extraction dispatcher.
 * All tasks are awaited before their pairs enter aiResults. Only then does collection start,
 * handing each signal to AiResultCollector.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.entity.MessageEntity
import com.brivirix.hd3.domain.manager.delegate.AiExtractionDelegate
import com.rework.foundation.model.ai.AiExtraction
import com.rework.foundation.service.ai.manager.NoAiManagerImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.receiveAsFlow
import org.joda.time.DateTime

class BatchAiExtractionJob(
    private val extractionRange: Int,
    private val controller: AiIntelligenceController,
    private val account: AccountEntity,
    private val messages: List<MessageEntity>,
    private val initSync: Boolean,
    private val channelFlow: CompleteChannel<Unit>,
    private val mailbox: MailboxEntity,
    private val usePriorityFocusInbox: Boolean,
    private val aiResults: MutableMap<String, AiExtraction>,
) {
    suspend fun run(coroutineScope: CoroutineScope) {
        val aiJobs = mutableListOf<Deferred<List<Pair<String, AiExtraction>>>>()
        val date = DateTime.now().toMutableDateTime()
        // The cutoff is now minus extractionRange days, so a range of 30 gives a moment 30 days
        // ago. It is used for the skip on initial sync and is also passed to the delegate.
        date.addDays(-extractionRange)
        // If creating the AI manager fails, NoAiManagerImpl is used instead, so the run goes on.
        val manager = try {
            controller.nfalManager.createAiManager()
        } catch (err: Throwable) {
            NoAiManagerImpl
        }
        val categories = controller.categoryRepository.getCategoriesByAccountId(
            account.id
        )
        val conversationMaps = messages.groupBy {
            it.conversationId
        }
        val delegate = AiExtractionDelegate(
            controller.accountRepository,
            controller.messageRepository,
            controller.analyticsManager,
            manager,
            controller.aiValidator,
            controller.aiRequestFactory,
            controller.appChangeNotifier,
        )
        conversationMaps.forEach { entry ->
            // Gmail: merge the stored conversation with the new messages, one per server id
            val groupMessages = if (account.isGmailProtocolType() && entry.value.isNotEmpty()) {
                val latest = mutableListOf<MessageEntity>()
                val dbMessages = controller.messageRepository.getMessagesByConversationIdOrderAsc(
                    entry.value.first()
                )
                latest.addAll(dbMessages)
                latest.addAll(entry.value)
                // distinctBy keeps the first item per serverId, and stored copies are added first,
                // so they win. For example, stored A plus incoming A and B gives stored A and B.
                latest.distinctBy { it.serverId }
            } else {
                entry.value
            }
            // Messages missing either server id are dropped, and so is any message the validator
            // rejects. A group left empty gets no job.
            val validMessages = groupMessages.filter {
                (it.serverId != null && it.serverMessageId != null) &&
                        controller.aiValidator.isValidEmail(it)
            }

            val sortedMessages = validMessages.sortedByDescending { it.timeStamp }
            if (sortedMessages.isNotEmpty()) {
                val message = sortedMessages.first()
                // on initial sync, skip conversations whose newest message is older than the range
                if (initSync) {
                    // For example, with a range of 30 and a newest message 40 days old, the cutoff
                    // is after it, so no job is made.
                    if (date.isAfter(message.timeStamp)) {
                        return@forEach
                    }
                }
                val aiJob = coroutineScope.async(controller.extractionDispatcher) {
                    val messageExtractions = mutableListOf<Pair<String, AiExtraction>>()
                    val messageExtraction = delegate.batchExtraction(
                        date,
                        account,
                        mailbox,
                        categories,
                        usePriorityFocusInbox,
                        sortedMessages,
                        message,
                    ) ?: return@async emptyList()
                    // A null result and a null extraction both give an empty list, so that
                    // conversation stores nothing.
                    val extraction = messageExtraction.second ?: return@async emptyList()

                    messageExtractions.add(messageExtraction.first to extraction)

                    return@async messageExtractions
                }

                aiJobs.add(aiJob)
            }
        }

        // Jobs are awaited in creation order, so a later job with the same key overwrites an
        // earlier one.
        aiJobs.forEach { deferred ->
            deferred.await().forEach {
                aiResults[it.first] = it.second
            }
        }

        // This suspends while the channel stays open. Each Unit received triggers a write of
        // aiResults.
        channelFlow.channel.receiveAsFlow().collect(
            AiResultCollector(
                controller,
                account,
                mailbox,
                aiResults
            )
        )
    }
}
