/*
 * Fetches the summary for one message and records an analytics event only when a summary comes
 * back. It returns the result paired with serverId so callers can put it straight into a map.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.entity.MessageEntity
import com.brivirix.hd3.domain.model.analytics.AnalyticsAction
import com.brivirix.hd3.domain.utils.DateTimeUtils
import com.rework.foundation.model.ai.AiSummary
import com.rework.foundation.service.ai.manager.AiManager
import org.joda.time.MutableDateTime

internal class GetEmailSummaryDeferred(
    private val now: MutableDateTime,
    private val message: MessageEntity,
    private val manager: AiManager,
    private val serverMessageId: String,
    private val controller: AiIntelligenceController,
    private val serverId: String,
) {
    suspend operator fun invoke(): Pair<String, AiSummary?> {
        val startTime = System.currentTimeMillis()
        // A message whose timestamp is not before now is not queried and yields null.
        val summary = if (now.isAfter(message.timeStamp)) {
            manager.getSummary(serverMessageId)
        } else {
            null
        }
        if (summary != null) {
            val receivedAt = DateTimeUtils.convertToDateTimeNotNull(message.timeStamp)
            // This is the lookup's elapsed time: a start of 1000 ms and an end of 1350 ms give a
            // measureTimeMs of 350.
            val estimatedTime = System.currentTimeMillis() - startTime
            controller.analyticsManager.tracking(
                AnalyticsAction.AiSummary(
                    messageId = serverMessageId,
                    receivedTime = receivedAt,
                    userAction = false,
                    measureTimeMs = estimatedTime
                )
            )
        }

        // A null summary still returns the pair, so a skipped lookup shows up as a null value.
        return serverId to summary
    }
}
