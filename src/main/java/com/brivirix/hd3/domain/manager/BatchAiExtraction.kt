/*
 * Runs AI extraction over a batch of messages, one background job per conversation, then hands the
 * results to a collector that drains a completion channel. Messages are grouped by conversation
 * id, widened with stored thread messages for Gmail-protocol accounts, and filtered before a
 * shared AiExtractionDelegate handles each group on extractionDispatcher. Every job is awaited
 * before the channel is read, so aiResults is fully filled when AiExtractionCollector starts.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.entity.MessageEntity
import com.brivirix.hd3.domain.manager.delegate.AiExtractionDelegate
import com.rework.foundation.model.ai.AiExtraction
import com.rework.foundation.service.ai.manager.AiManager
import com.rework.foundation.service.ai.manager.NoAiManagerImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.receiveAsFlow
import org.joda.time.DateTime

internal suspend fun AiIntelligenceController.batchAiExtraction(
    scope: CoroutineScope,
    extractionRange: Int,
    account: AccountEntity,
    messages: List<MessageEntity>,
    channelFlow: CompleteChannel<Unit>,
    mailbox: MailboxEntity,
    usePriorityFocusInbox: Boolean,
    aiResults: MutableMap<String, AiExtraction>
) {
    val results = mutableListOf<Deferred<List<Pair<String, AiExtraction>>>>()
    // Cutoff passed to the delegate: now minus extractionRange days, e.g. a range of 7 gives the
    // same time of day one week earlier.
    val extractionDishDateTime = DateTime.now().toMutableDateTime()
    extractionDishDateTime.addDays(-extractionRange)
    // Any throwable from creating the manager falls back to NoAiManagerImpl, so the batch carries
    // on.
    val aiManager: AiManager = try {
        nfalManager.createAiManager()
    } catch (e: Throwable) {
        NoAiManagerImpl
    }

    val allCategories = categoryRepository.getCategoriesByAccountId(account.id)
    val messageGroups = messages.groupBy { it.conversationId }
    val delegate = AiExtractionDelegate(
        accountRepository = accountRepository,
        messageRepository = messageRepository,
        analyticsManager = analyticsManager,
        aiManager = aiManager,
        aiValidator = aiValidator,
        aiRequestFactory = aiRequestFactory,
        appChangeNotifier = appChangeNotifier
    )

    messageGroups.entries.forEach { conversations ->
        // 1. Gmail 특수 처리하기
        val allConversations = if (account.isGmailProtocolType() && conversations.value.isNotEmpty()) {
            // Stored thread messages go in before the incoming ones, so distinctBy keeps the
            // stored copy when both share a serverId.
            mutableListOf<MessageEntity>().apply {
                val lookup = conversations.value[0]
                val allMessagesInConversation = messageRepository.getMessagesByConversationIdOrderAsc(lookup)
                addAll(allMessagesInConversation)
                addAll(conversations.value)
            }.distinctBy { it.serverId }
        } else {
            conversations.value
        }.filter {
            // Messages missing either server id, or failing validation, are dropped; a group left
            // empty starts no job.
            it.serverId != null && it.serverMessageId != null && aiValidator.isValidEmail(it)
        }

        if (allConversations.isNotEmpty()) {

            // 멀티 스레드 처리하기
            val work = scope.async(extractionDispatcher) {
                // The list holds the single delegate result, and filterNotNull turns a null result
                // into an empty list.
                buildList {
                    add(
                        delegate.batchExtraction(
                            extractionDishDateTime = extractionDishDateTime,
                            account = account,
                            mailbox = mailbox,
                            allCategories = allCategories,
                            usePriorityFocusInbox = usePriorityFocusInbox,
                            messages = allConversations
                        )
                    )
                }.filterNotNull()
            }

            results.add(work)
        }
    }

    // Awaited in group order; if two results share a key, the later one overwrites the earlier in
    // aiResults.
    results.forEach { deferred ->
        deferred.await().forEach {
            aiResults[it.first] = it.second
        }
    }

    // Suspends until the channel is closed, since collecting a channel flow only ends then.
    channelFlow.channel.receiveAsFlow()
        .collect(
            AiExtractionCollector(
                controller = this,
                account = account,
                mailbox = mailbox,
                aiResults = aiResults
            )
        )
}
