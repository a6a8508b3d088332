/*
 * Asks the AI manager to create signatures from one message for its To recipients, then reports
 * the timing to analytics on success. It returns quietly when there are no recipients, no server
 * message id, no body or no usable text. Request failures are logged, not thrown.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.domain.entity.BodyEntity
import com.brivirix.hd3.domain.entity.MessageEntity
import com.brivirix.hd3.domain.entity.values.Address
import com.brivirix.hd3.domain.model.analytics.AnalyticsAction
import com.brivirix.hd3.domain.utils.DateTimeUtils
import com.brivirix.hd3.domain.utils.HtmlToTextConverter
import com.rework.foundation.service.ai.manager.NoAiManagerImpl

internal suspend fun createSignatureJob(
    message: MessageEntity,
    body: BodyEntity?,
    controller: AiIntelligenceController,
) {
    // Catches Throwable, not just Exception, so any failure to build a manager falls back to
    // NoAiManagerImpl instead of aborting the job.
    val aiManager = try {
        controller.nfalManager.createAiManager()
    } catch (e: Throwable) {
        NoAiManagerImpl
    }

    // Only the To field counts; the set removes duplicates, so an address listed twice yields one
    // entry.
    val recipients = if (message.to.isNullOrEmpty()) emptySet() else {
        Address.parse(message.to).map { it.address }.toSet()
    }

    if (recipients.isEmpty()) {
        return
    }

    val serverMessageId = message.serverMessageId
    if (!serverMessageId.isNullOrEmpty() && body != null) {
        // htmlReply is skipped when blank, but htmlContent only when empty, so whitespace-only
        // htmlContent is still converted.
        val content = when {
            !body.htmlReply.isNullOrBlank() -> HtmlToTextConverter.convertHtmlToPlainText(body.htmlReply)
            !body.htmlContent.isNullOrEmpty() -> HtmlToTextConverter.convertHtmlToPlainText(body.htmlContent)
            !body.textContent.isNullOrEmpty() -> body.textContent
            else -> ""
        }

        // Also ends the job when the HTML converts to empty text.
        if (content.isNullOrEmpty()) {
            return
        }

        try {
            // Timing covers building the request and the createSignature call.
            val startTimeMs = System.currentTimeMillis()
            val aiRequest = controller.aiRequestFactory.createEmailRequest(message, content, serverMessageId)
            val success = aiManager.createSignature(recipients.toList(), aiRequest)

            if (success) {
                val receivedTime = DateTimeUtils.convertToDateTimeNotNull(message.timeStamp)
                val elapsedTimeMs = System.currentTimeMillis() - startTimeMs
                controller.analyticsManager.tracking(
                    AnalyticsAction.AiContact(
                        aiRequest.messageId,
                        receivedTime,
                        "create_signature",
                        elapsedTimeMs
                    )
                )
            }
        } catch (e: Exception) {
            LogTimber.wtf(e)
        }
    }
}
