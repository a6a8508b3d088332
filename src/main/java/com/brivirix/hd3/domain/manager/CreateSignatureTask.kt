/*
 * Asks the AI manager to create a signature from one message's body, and records an analytics
 * event when it succeeds. execute returns early, with no AI call, when the message has no To
 * recipients, no server message id, no body or no text. Otherwise it turns the body into plain
 * text, builds an email request and sends it. The receivers are either the request's sender or the
 * parsed recipients, chosen by useSender. Exceptions from building or sending the request are
 * logged, not rethrown.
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
import kotlinx.coroutines.CoroutineScope

internal class CreateSignatureTask(
    private val message: MessageEntity,
    private val body: BodyEntity?,
    private val controller: AiIntelligenceController,
    private val useSender: Boolean
) {
    suspend fun CoroutineScope.execute() {
        val aiManager = runCatching {
            controller.nfalManager.createAiManager()
        }.getOrElse { NoAiManagerImpl }

        // Parsed addresses go into a set, so duplicates count once. This check runs even when
        // useSender is true, so a message with no To entries never creates a signature.
        val recipients = if (!message.to.isNullOrEmpty()) {
            Address.parse(message.to).map { it.address }.toSet()
        } else {
            emptyList()
        }

        if (recipients.isEmpty()) {
            return
        }

        val emailId = message.serverMessageId.orEmpty()
        if (emailId.isEmpty()) return

        val bodyContent = body ?: return
        // The HTML reply takes priority over the HTML content, which takes priority over the plain
        // text. The reply is skipped when blank, the other two only when empty.
        val text = when {
            !bodyContent.htmlReply.isNullOrBlank() -> HtmlToTextConverter.convertHtmlToPlainText(bodyContent.htmlReply)
            !bodyContent.htmlContent.isNullOrEmpty() -> HtmlToTextConverter.convertHtmlToPlainText(bodyContent.htmlContent)
            !bodyContent.textContent.isNullOrEmpty() -> bodyContent.textContent
            else -> ""
        }

        // This also stops when a conversion produced no text.
        if (text.isNullOrEmpty()) return

        try {
            val start = System.currentTimeMillis()
            val request = controller.aiRequestFactory.createEmailRequest(message, text, emailId)
            val receivers = if (useSender) listOf(request.fromEmail) else recipients.toList()

            val isSuccess = aiManager.createSignature(receivers, request)
            if (isSuccess) {
                val recived = DateTimeUtils.convertToDateTimeNotNull(message.timeStamp)
                // The elapsed milliseconds cover both building the request and the createSignature
                // call.
                val measureTime = System.currentTimeMillis() - start
                controller.analyticsManager.tracking(
                    AnalyticsAction.AiContact(
                        request.messageId,
                        recived,
                        "create_signature",
                        measureTime
                    )
                )
            }
        } catch (t: Exception) {
            LogTimber.wtf(t)
        }
    }
}
