/*
 * Generates AI summaries for messages that lack one each time a signal arrives on the completion
 * channel, then notifies the app. Each pass works through the messages five at a time: each
 * eligible message gets an async task on the controller's dispatcher that builds a plain-text
 * body, requests a summary and stores it. Stores and notifications run on the single dispatcher.
 * Results go into the caller-owned aiResults map, which keeps entries across passes.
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
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.withContext

internal suspend fun CoroutineScope.batchCreateEmailSummery(controller: AiIntelligenceController,
                                                            channelFlow: CompleteChannel<Unit>,
                                                            filterMessages: List<MessageEntity>,
                                                            aiResults: MutableMap<String, AiSummary?>, // key: serverId, value: AiSummary
                                                            account: AccountEntity,
                                                            mailbox: MailboxEntity) {

    // Runs one full pass per Unit received and suspends until the channel delivers the next one.
    channelFlow.channel.receiveAsFlow().collect {
        // Created once per pass, so it holds the tasks of every chunk handled so far in this pass.
        val deferredEmailSummaryList = mutableListOf<Deferred<Pair<String, AiSummary?>>>()
        // One manager per pass, shared by all of that pass's summary tasks.
        val aiManager = controller.nfalManager.createAiManager()

        filterMessages.chunked(5).forEach { chunk ->
            chunk.forEach { messageEntity ->
                val serverId = messageEntity.serverId ?: return@forEach
                // Messages missing either id are skipped, with no task and no entry in aiResults.
                val serverMessageId = messageEntity.serverMessageId ?: return@forEach
                // A message that already has a summary is skipped, so a later pass does not
                // request it again.
                val hasExtraction = messageEntity.aiSummary != null
                if (!hasExtraction) {
                    val deferredTask = async(controller.dispatcher) {
                        // A non-blank text part wins. The HTML is converted only when the text is
                        // null or blank.
                        val body = if (!messageEntity.text.isNullOrBlank()) {
                            messageEntity.text ?: ""
                        } else {
                            HtmlToTextConverter.convertHtmlToPlainText(messageEntity.html)
                        }

                        val isEligibleAccount = controller.accountRepository
                            .findExistingAccount(account.emailAddress)

                        // An ineligible account still stores and returns a null summary for this
                        // serverId.
                        val aiSummary = if (isEligibleAccount) {
                            val params = controller.aiRequestFactory.createEmailRequest(
                                    messageEntity, body, serverMessageId)

                            try {
                                aiManager.emailSummary(params, false)
                            } catch (e: Exception) {
                                // A failed request logs the exception and yields null, so awaitAll
                                // does not fail on it.
                                LogTimber.wtf(e)
                                null
                            }
                        } else {
                            null
                        }

                        val task = {
                            controller.messageRepository.batchUpdateAiSummary(
                                account,
                                mailbox.id,
                                mapOf(serverId to aiSummary),
                                true,
                            )
                        }

                        // Database writes from parallel tasks are routed onto the single
                        // dispatcher.
                        withContext(controller.singleDispatcher) {
                            task.invoke()
                        }
                        serverId to aiSummary
                    }
                    deferredEmailSummaryList.add(deferredTask)
                }
            }

            // Waits before the next chunk starts, so at most five new requests run at once.
            val results = deferredEmailSummaryList.awaitAll().toMap()
            aiResults.putAll(results)
        }

        val task = {
            controller.appNotificationManager.notifyNewEmail(mailbox.id, aiResults.keys)
            controller.appChangeNotifier.notifyAiExtractionChange()
        }
        // Runs once per pass, after every chunk is stored. The keys include ids from earlier
        // passes too.
        withContext(controller.singleDispatcher) {
            task.invoke()
        }
    }
}
