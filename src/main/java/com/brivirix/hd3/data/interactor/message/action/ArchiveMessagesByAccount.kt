/*
 * Archives conversation items grouped by account, as a suspend extension using the interactor's
 * repositories, undo manager, analytics and notifier. Each account gets one destination folder and
 * its items are moved one at a time through MessageActionInteractor inside one executeTranslation
 * block; tracking and a change-all notification follow once every account is handled.
 */
package com.brivirix.hd3.data.interactor.message.action

import com.brivirix.hd3.domain.model.EmailAction
import com.brivirix.hd3.domain.model.MessageActionOption
import com.brivirix.hd3.domain.model.MessageArchiveOrJunkStatus
import com.brivirix.hd3.domain.model.analytics.AnalyticsAction
import com.brivirix.hd3.domain.model.virtual.ConversationItemId

suspend fun ArchiveMessageInteractor.archiveMessagesByAccount(
    messageIds: List<ConversationItemId>,
    option: MessageActionOption
): MessageArchiveOrJunkStatus {
    // group messages by account
    val messageIdsByAccountId = messageIds.groupBy { it.accountId }

    val accounts = messageIdsByAccountId.keys.map { accountRepository.getAccount(it) }
        .associateBy { it.id }

    for ((accountId, ids) in messageIdsByAccountId) {
        // Ids whose account has no entry in the map are skipped but still counted in the analytics
        // call.
        val account = accounts[accountId] ?: continue

        val destinationFolderId: Long
        if (!account.isGmailProtocolType()) {
            // archive mailbox type
            destinationFolderId = mailboxRepository.findMailboxOfType(
                account.id, 13
            )
            // Returning here leaves accounts handled earlier already archived and skips analytics
            // and notification.
            if (destinationFolderId <= 0L) {
                return MessageArchiveOrJunkStatus.ErrorNotSet
            }
        } else {
            destinationFolderId = -1L
        }

        val interactor = MessageActionInteractor(domainFactory, batchAppChangeNotifier)
        // Only the destination folder id and the final flag are set; every other argument is null.
        val action = EmailAction(
            null, null, null, null, null, null, null, null, null,
            destinationFolderId, null, null, null, null, null, null, true
        )

        undoManager.reset()
        domainFactory.executeTranslation {
            // Chunking does not batch calls: 120 ids become chunks of 50, 50 and 20, and each id
            // is still passed to the interactor singly.
            for (chunkMessageIds in ids.chunked(50)) {
                chunkMessageIds.forEach {
                    interactor(it.rawId, action, option)
                }
            }
        }
    }

    analyticsManager.tracking(AnalyticsAction.MoveEmail(messageIds.size, "archive"))
    batchAppChangeNotifier.notifyChangeAll()

    return MessageArchiveOrJunkStatus.Success
}
