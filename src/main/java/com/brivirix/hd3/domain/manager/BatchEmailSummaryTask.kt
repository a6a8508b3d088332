/*
 * Requests AI summaries for a list of messages in batches of five and stores each non-null result
 * in the shared aiResults map. execute builds one AI manager and starts one async request per
 * eligible message on the controller's dispatcher. It awaits after each batch before starting the
 * next. The latch is counted down even when setup or a request throws, so a waiting thread is
 * always released.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.entity.MessageEntity
import com.rework.foundation.model.ai.AiSummary
import com.rework.foundation.service.ai.manager.NoAiManagerImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import org.joda.time.DateTime
import java.util.concurrent.CountDownLatch

internal class BatchEmailSummaryTask(
    private val summaryRange: Int,
    private val messages: List<MessageEntity>,
    private val latch: CountDownLatch,
    private val controller: AiIntelligenceController,
    private val aiResults: MutableMap<String, AiSummary>
) {
    suspend fun CoroutineScope.execute() {
        try {
            // Despite its name, this is the current time moved back summaryRange days; a range of
            // 7 gives the moment one week ago, and every request receives it as now.
            val today = DateTime.now().toMutableDateTime().apply {
                addDays(-summaryRange)
            }

            // If creating the manager throws, NoAiManagerImpl is used instead, so the batch still
            // runs.
            val aiManager = runCatching {
                controller.nfalManager.createAiManager()
            }.getOrElse { NoAiManagerImpl }

            // Shared across chunks: each chunk awaits every request started so far
            val jobs = mutableListOf<Deferred<Pair<String, AiSummary?>>>()
            // For example, 12 messages make chunks of 5, 5 and 2.
            messages.chunked(5).forEach { chunkMessages ->
                for (message in chunkMessages) {
                    // A message missing either id, or failing validation, starts no request.
                    val accountId = message.serverId ?: continue
                    val messageId = message.serverMessageId ?: continue
                    if (!controller.aiValidator.isValidEmail(message)) {
                        continue
                    }

                    val job = async(controller.dispatcher) {
                        GetEmailSummaryDeferred(
                            now = today,
                            message = message,
                            manager = aiManager,
                            serverMessageId = messageId,
                            controller = controller,
                            serverId = accountId
                        )()
                    }
                    jobs.add(job)
                }

                // If any request fails, awaitAll throws and later chunks are not started.
                // A message that got no summary adds no entry.
                val results = jobs.awaitAll()
                // Entries are keyed by the first value each request returns.
                results.forEach { (serverId, summary) -> if (summary != null) aiResults[serverId] = summary }
            }
        } finally {
            latch.countDown()
        }
    }
}
