/*
 * Records how long an AI summary took and stores the summary for one message in the repository.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.entity.MessageEntity
import com.brivirix.hd3.domain.model.analytics.AnalyticsAction
import com.brivirix.hd3.domain.utils.DateTimeUtils
import com.rework.foundation.model.ai.AiSummary

internal fun AiIntelligenceController.saveEmailSummary(
    result: AiSummary?,
    message: MessageEntity,
    requestTimeMillis: Long,
    serverMessageId: String,
    account: AccountEntity,
    mailbox: MailboxEntity,
    serverId: String
) {
    if (result != null) {
        val receivedTime = DateTimeUtils.convertToDateTimeNotNull(message.timeStamp)
        // Elapsed milliseconds since the request, e.g. a request at 1000 and a clock reading 1450
        // give 450.
        val measureTime = System.currentTimeMillis() - requestTimeMillis
        analyticsManager.tracking(AnalyticsAction.AiSummary(serverMessageId, receivedTime, false, measureTime))
    }

    // Runs even when result is null, writing a null summary under serverId.
    messageRepository.batchUpdateAiSummary(
        account,
        mailbox.id,
        mapOf(serverId to result),
        true
    )
}
