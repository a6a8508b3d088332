/*
 * Gathers AI extractions for messages into a caller-supplied map. The plain overload asks the
 * manager for each chunk's batch, then keys each extraction by the server id of the message whose
 * server message id matches. The controller overload runs an extraction workflow per 25-message
 * chunk and keeps non-empty successes keyed by local message id. Only then does it hand the
 * channel's flow and the filled map to extractionCollector.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.entity.MessageEntity
import com.rework.foundation.model.ai.AiExtraction
import com.rework.foundation.service.ai.manager.AiManager
import com.rework.foundation.service.ai.manager.NoAiManagerImpl
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.withContext

suspend fun batchInitEmailExtractions(
    chunked: List<List<MessageEntity>>,
    messages: List<MessageEntity>,
    aiResults: MutableMap<String?, AiExtraction>,
    manager: AiManager
) {
    val results = arrayListOf<AiExtraction>()
    // A failure in any chunk ends the loop, but extractions gathered from earlier chunks are still
    // stored below.
    try {
        for (chuck in chunked) {
            val serverMessageIds = chuck.mapNotNull { it.serverMessageId }
            val batchResult = manager.getBatchExtraction(serverMessageIds)
            results.addAll(batchResult)
        }
    } catch (e: Exception) {
        LogTimber.wtf(e)
    }

    val localMap = messages.associateBy { it.serverMessageId }
    // An extraction whose message id matches no message gets a null key. Several such extractions
    // share that key, so only the last one is kept.
    val serverIdToExtractionResult =
        results.map { Pair(localMap[it.messageId]?.serverId, it) }

    aiResults.putAll(serverIdToExtractionResult)
}

suspend fun AiIntelligenceController.batchInitEmailExtractions(
    messageEntities: List<MessageEntity>,
    channelFlow: CompleteChannel<Unit>,
    results: MutableMap<String, AiExtraction>,
    account:  AccountEntity,
    mailboxEntry: MailboxEntity?
) {
    // If creating the manager throws, NoAiManagerImpl is used so the chunks are still processed.
    val aiManager = try {
        nfalManager.createAiManager()
    } catch (ex: Throwable) {
        NoAiManagerImpl
    }

    val chunks = messageEntities.chunked(25)

    withContext(dispatcher) {
        // extract receives this scope, and coroutineScope waits for any coroutines it starts, so
        // chunks run one after another.
        chunks.forEach { chunk ->
            coroutineScope {
                // remove not included message ids
                val chunkToServerMessageMap = chunk.mapNotNull {
                    val serverMessageId = it.serverMessageId ?: return@mapNotNull null
                    serverMessageId to it.messageId
                }.toMap()

                val workflow = aiManager.createAiWorkflow(
                    AiAction.Extraction,
                    RetryPolicy.Default
                )
                val scopedWorkflow = scopedWorkflow(workflow)

                val request = AiExtractionRequest(
                    messages = chunkToServerMessageMap.keys.toList(),
                    extractionTypes = listOf(ExtractionType.Address, ExtractionType.MeetingNotes),
                    provider = AiProviderType.AI_PROVIDER_AUTO
                )

                scopedWorkflow.extract(this, request).collect { state ->
                    when (state) {
                        is AiState.Loading -> {
                        }

                        is AiState.Success<*> -> {
                            val aiExtraction = state.data as AiExtraction
                            // The result's server message id is swapped for the local message id,
                            // and a result for an id outside this chunk is dropped.
                            aiExtraction.messageId = chunkToServerMessageMap[aiExtraction.messageId] ?: return@collect

                            if (!aiExtraction.extractions.isEmpty()) {
                                results[aiExtraction.messageId] = aiExtraction
                            }
                        }

                        is AiState.Error -> {

                        }
                    }
                }
            }
        }
    }

    val channel = channelFlow.channel

    // Collection of the channel begins only after every chunk has finished.
    channel.receiveAsFlow().extractionCollector(account, mailboxEntry, results)
}
