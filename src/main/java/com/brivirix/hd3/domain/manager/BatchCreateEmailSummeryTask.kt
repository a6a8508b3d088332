/*
 * Turns each signal received on the channel of channelFlow into one batch of summary requests for
 * filterMessages, and pushes the results into the shared aiResults map. Each signal gets a freshly
 * created manager, and one concurrent job per message runs on the controller's dispatcher. The
 * jobs are awaited in launch order before a new-email notification is sent. The map is never
 * cleared here, so entries from earlier signals stay in it.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.entity.MessageEntity
import com.rework.foundation.model.ai.AiSummary
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.receiveAsFlow

internal class BatchCreateEmailSummeryTask(
    private val controller: AiIntelligenceController,
    private val filterMessages: List<MessageEntity>,
    private val channelFlow: CompleteChannel<Unit>,
    private val mailbox: MailboxEntity,
    private val aiResults: MutableMap<String, AiSummary>,
    private val account: AccountEntity,
) {
    suspend fun run(
        scope: CoroutineScope,
    ) {
        // Every received Unit reruns the whole pass over the same message list. Collecting ends
        // only when the channel closes, so run suspends until then.
        channelFlow.channel.receiveAsFlow().collect {
            val summariesListDeferred = mutableListOf<Deferred<Pair<String, AiSummary?>>>()

            // Created once per signal and shared by every job of that pass.
            val nfalManager = controller.nfalManager.createAiManager()

            for (message in filterMessages) {
                // A message lacking either server id gets no job at all.
                val serverId = message.serverId ?: continue
                val serverMessageId = message.serverMessageId ?: continue
                // Jobs start at once and run in parallel, and none is awaited until all are
                // launched.
                val deferred = scope.async(context = controller.dispatcher) {
                    AiIntelligenceControllerBatchCreateEmailSummeryDeferred(
                        message = message,
                        controller = controller,
                        account = account,
                        serverMessageId = serverMessageId,
                        manager = nfalManager,
                        mailbox = mailbox,
                        serverId = serverId,
                    )()
                }

                summariesListDeferred.add(deferred)
            }

            // await rethrows a job's exception, which ends the collection and therefore run.
            for (deferred in summariesListDeferred) {
                val (serverId, summary) = deferred.await()
                // A message that got no summary adds no entry.
                if (summary != null) {
                    aiResults[serverId] = summary
                }
            }

            // The keys passed here include summaries stored during earlier signals as well as this
            // one.
            controller.appNotificationManager.notifyNewEmail(mailbox.id, aiResults.keys)
        }
    }
}
