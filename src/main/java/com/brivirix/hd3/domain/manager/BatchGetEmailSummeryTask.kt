/*
 * Fetches summaries for a list of messages in parallel, writes each outcome into the shared
 * aiResults map and then counts down the latch. A cutoff of now minus summaryRange days decides
 * which messages are asked for a summary at all. If creating the manager fails, NoAiManagerImpl is
 * used in its place. Timing analytics are sent for every summary that comes back.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.entity.MessageEntity
import com.brivirix.hd3.domain.model.analytics.AnalyticsAction
import com.brivirix.hd3.domain.utils.DateTimeUtils
import com.rework.foundation.model.ai.AiSummary
import com.rework.foundation.service.ai.manager.NoAiManagerImpl
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import org.joda.time.DateTime

internal class BatchGetEmailSummeryTask(
    private val summaryRange: Int,
    private val messages: List<MessageEntity>,
    private val controller: AiIntelligenceController,
    private val latch: CountDownLatch,
    private val aiResults: MutableMap<String, AiSummary?>,
) {
    suspend fun run(scope: CoroutineScope) {
        try {
            val summariesListDeferred = mutableListOf<Deferred<Pair<String, AiSummary?>>>()
            // For example, with a summaryRange of 3, the cutoff is exactly three days before now.
            // All jobs read this one instance.
            val timeStamp = DateTime.now().toMutableDateTime()
            timeStamp.addDays(-summaryRange)

            // A failure to create the manager does not abort the batch.
            val nfalManager = runCatching {
                controller.nfalManager.createAiManager()
            }.getOrElse {
                NoAiManagerImpl
            }

            for (message in messages) {
                val serverId = message.serverId ?: continue
                val serverMessageId = message.serverMessageId ?: continue
                // Messages the validator rejects get no job and no map entry.
                if (!controller.aiValidator.isValidEmail(message)) continue

                val deferred = scope.async(context = controller.dispatcher) {
                    // Measured inside the job, so the time it waits for the dispatcher is not
                    // counted.
                    val requestTime = System.currentTimeMillis()

                    // Only messages received before the summary range cutoff are summarized.
                    val serverSummeryResult = if (timeStamp.isAfter(message.timeStamp)) {
                        nfalManager.getSummary(serverMessageId)
                    } else {
                        null
                    }

                    // Analytics are recorded only when a summary was actually returned.
                    if (serverSummeryResult != null) {
                        val analyticsManager = controller.analyticsManager
                        // This shadows the cutoff and holds the message's own time.
                        val timeStamp = DateTimeUtils.convertToDateTimeNotNull(message.timeStamp)
                        val measurement = System.currentTimeMillis() - requestTime
                        val analyticsTask = AnalyticsAction.AiSummary(serverMessageId, timeStamp, false, measurement)
                        analyticsManager.tracking(analyticsTask)
                    }

                    Pair(serverId, serverSummeryResult)
                }

                summariesListDeferred.add(deferred)
            }

            for (deferred in summariesListDeferred) {
                val result = deferred.await()
                // Null results are stored too, so every message that got a job gets a key.
                aiResults[result.first] = result.second
            }
        } finally {
            // Runs even if an await throws, so a thread waiting on the latch is always released.
            latch.countDown()
        }
    }
}
