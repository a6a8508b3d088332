/*
 * Requests AI summaries for messages in chunks on the controller's dispatcher, stores them in the
 * shared results map keyed by message id, and counts down the latch in every case so a waiting
 * thread can resume.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.domain.entity.MessageEntity
import com.rework.foundation.model.ai.AiSummary
import com.rework.foundation.service.ai.manager.NoAiManagerImpl
import kotlinx.coroutines.withContext
import java.util.concurrent.CountDownLatch

suspend fun AiIntelligenceController.batchInitEmailSummaries(
    messageEntities: List<MessageEntity>,
    latch: CountDownLatch,
    results: MutableMap<String, AiSummary>
) {
    try {
        val aiManager = try {
            nfalManager.createAiManager()
        } catch (ex: Throwable) {
            NoAiManagerImpl
        }

        // 60 messages give chunks of 25, 25 and 10.
        val chunks = messageEntities.chunked(25)

        withContext(dispatcher) {
            val resultBuffer = arrayListOf<AiSummary>()
            try {
                chunks.forEach { chunk ->
                    val messageIds = chunk.mapNotNull {
                        it.serverMessageId ?: return@mapNotNull null
                    }

                    val summaries = aiManager.getBatchSummary(messageIds)
                    resultBuffer.addAll(summaries)
                }
            } catch (ex: Exception) {
                LogTimber.wtf(ex)
            }

            results.putAll(resultBuffer.associateBy { it.messageId })
        }
    } finally {
        latch.countDown()
    }
}
