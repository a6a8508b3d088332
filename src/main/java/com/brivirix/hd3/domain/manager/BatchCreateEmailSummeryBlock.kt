/*
 * Runs batch AI summaries of a mailbox's filtered messages each time a signal arrives on the
 * completion channel. Each signal sends the messages, in groups of five, to async jobs that fetch
 * and save a summary. The job results are merged into the shared aiResults map by serverId, then
 * new-email and AI-change notifications fire.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.entity.MessageEntity
import com.brivirix.hd3.domain.utils.HtmlToTextConverter
import com.rework.foundation.model.ai.AiSummary
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.receiveAsFlow

internal class BatchCreateEmailSummeryBlock(
    private val channelFlow: CompleteChannel<Unit>,
    private val controller: AiIntelligenceController,
    private val filterMessages: List<MessageEntity>,
    private val mailbox: MailboxEntity,
    private val aiResults: MutableMap<String, @JvmSuppressWildcards AiSummary?>,
    private val account: AccountEntity,
) {
    /**
     * Each Unit received starts one full pass over filterMessages with a fresh AI manager. This
     * suspends until the channel's flow ends.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        channelFlow.channel.receiveAsFlow().collect {
            val deferredList = mutableListOf<Deferred<Pair<String, AiSummary?>>>()
            val manager = controller.nfalManager.createAiManager()

            // Eleven messages give chunks of 5, 5 and 1. awaitAll at the end of each chunk holds
            // back the next chunk, so no more than five requests run at once.
            filterMessages.chunked(5).forEach { messages ->
                messages.forEach { message ->
                    val serverId = message.serverId ?: return@forEach
                    // A message missing either server id is skipped without a job, so it never
                    // reaches aiResults.
                    val serverMessageId = message.serverMessageId ?: return@forEach

                    val def = scope.async(controller.dispatcher) {
                        val requestTime = System.currentTimeMillis()
                        // Prefer the plain text body; fall back to converting the HTML body.
                        var bodyText = if (!message.text.isNullOrBlank()) {
                            message.text ?: ""
                        } else {
                            HtmlToTextConverter.convertHtmlToPlainText(message.html)
                        }

                        var summary: AiSummary? = null
                        // A summary is requested only while the account is still found. Otherwise
                        // summary stays null and is still saved below.
                        if (controller.accountRepository.findExistingAccount(account.emailAddress)) {
                            val request = controller.aiRequestFactory.createEmailRequest(
                                message = message,
                                textBody = bodyText!!,
                                serverMessageId = serverMessageId
                            )
                            // A failure is logged and swallowed, so that message gets null instead
                            // of failing the whole batch through awaitAll.
                            try {
                                summary = manager.emailSummary(request, isBatch = false)
                            } catch (ex: Exception) {
                                LogTimber.wtf(ex)
                            }
                        }

                        // Saving moves to singleDispatcher and also runs for null summaries.
                        withContext(controller.singleDispatcher) {
                            controller.saveEmailSummary(
                                summary,
                                message,
                                requestTime,
                                serverMessageId,
                                account,
                                mailbox,
                                serverId
                            )
                        }

                        return@async serverId to summary
                    }

                    deferredList.add(def)
                }

                val result = deferredList.awaitAll()
                // Results are keyed by serverId, so a repeated serverId overwrites the earlier
                // entry.
                aiResults.putAll(result)
            }

            // The notification gets every key in aiResults, including keys already there before
            // this pass.
            controller.appNotificationManager.notifyNewEmail(mailbox.id, aiResults.keys)
            controller.appChangeNotifier.notifyAiExtractionChange()
        }
    }
}
