/*
 * Fetches AI summaries for eligible messages in groups of five, starting each request concurrently
 * on the controller's dispatcher and storing results in aiResults keyed by server id. A summary is
 * requested only for messages stamped before a cutoff of summaryRange days before now; newer
 * messages map to null. The latch is counted down in finally, so a thread waiting on it is
 * released whether this completes or throws.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.entity.MessageEntity
import com.rework.foundation.model.ai.AiSummary
import com.rework.foundation.service.ai.manager.NoAiManagerImpl
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import org.joda.time.DateTime
import java.util.concurrent.CountDownLatch

suspend fun CoroutineScope.batchGetEmailSummery(
    summaryRange: Int,
    messages: List<MessageEntity>,
    latch: CountDownLatch,
    controller: AiIntelligenceController,
    aiResults: MutableMap<String, AiSummary?>
) {
    try {
        val jobs = mutableListOf<Deferred<Pair<String, AiSummary?>>>()

        val dateTime = DateTime.now()
            .toMutableDateTime()
            .also { it.addDays(-summaryRange) }

        // (try-catch->noop) no AI manager
        val aiManager =
            runCatching { controller.nfalManager.createAiManager() }.getOrElse { NoAiManagerImpl }

        for (chunked in messages.chunked(5)) {
            for (message in chunked) {
                val serverId = message.serverId ?: continue
                val serverMessageId = message.serverMessageId ?: continue

                if (controller.aiValidator.isValidEmail(message)) {
                    val job = async(controller.dispatcher) {
                        // With summaryRange 7, a message stamped 10 days ago lies before the
                        // cutoff and gets a summary, while one from 2 days ago gets null.
                        val aiSummary = if (dateTime.isAfter(message.timeStamp)) {
                            aiManager.getSummary(serverMessageId)
                        } else null

                        serverId to aiSummary
                    }
                    jobs.add(job)
                }
            }

            val results = jobs.awaitAll()
            aiResults.putAll(results)
        }
    } finally {
        latch.countDown()
    }
}
