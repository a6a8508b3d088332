/*
 * Builds an AI summary for a single message and returns it paired with the message's server id,
 * with null when no summary was produced. A request is sent only when the account is found by
 * email address. A thrown exception is logged and treated as no summary. On success, it tracks an
 * analytics event with the elapsed time and stores the summary as a one-entry batch update.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.entity.MessageEntity
import com.brivirix.hd3.domain.model.analytics.AnalyticsAction
import com.brivirix.hd3.domain.utils.DateTimeUtils
import com.brivirix.hd3.domain.utils.HtmlToTextConverter
import com.rework.foundation.model.ai.AiSummary
import com.rework.foundation.service.ai.manager.AiManager

data class AiIntelligenceControllerBatchCreateEmailSummeryDeferred(
    val message: MessageEntity,
    val controller: AiIntelligenceController,
    val account: AccountEntity,
    val serverMessageId: String,
    val manager: AiManager,
    val mailbox: MailboxEntity,
    val serverId: String
) {
    suspend operator fun invoke(): Pair<String, AiSummary?> {
        val startTime = System.currentTimeMillis()
        // A null or blank plain-text body falls back to the HTML body converted to text.
        val textBody = if (!message.text.isNullOrBlank()) {
            message.text ?: ""
        } else {
            HtmlToTextConverter.convertHtmlToPlainText(message.html)
        }

        val hasExistingAccount = controller.accountRepository.findExistingAccount(account.emailAddress)

        // When the account is not found, no request is made and the result stays null.
        val result = if (hasExistingAccount) {
            val request = controller.aiRequestFactory.createEmailRequest(
                message,
                textBody,
                serverMessageId
            )

            try {
                manager.emailSummary(request, false)
            } catch (throwable: Exception) {
                LogTimber.wtf(throwable)
                null
            }
        } else {
            null
        }

        // Analytics and persistence happen only for a non-null summary.
        if (result != null) {
            val receivedTime = DateTimeUtils.convertToDateTimeNotNull(message.timeStamp)
            // The duration covers text conversion, the account lookup and the request; for
            // example, a start at 1000 ms and an end at 1450 ms gives 450.
            val analyticsDuration = System.currentTimeMillis() - startTime
            controller.analyticsManager.tracking(
                AnalyticsAction.AiSummary(
                    serverMessageId,
                    receivedTime,
                    false,
                    analyticsDuration
                )
            )
            controller.messageRepository.batchUpdateAiSummary(
                account,
                mailbox.id,
                mapOf(serverId to result),
                true
            )
        }

        // The server id is returned even when the summary is null.
        return serverId to result
    }
}
