/*
 * Runs AI extraction for email messages and links each request to an earlier message in the same
 * thread that already has an extraction. batchExtraction serves bulk processing and may only read
 * a stored result. The other public methods serve single-message, detail and send paths and can
 * force a fresh extraction. Each path that builds a request first reduces the message body to
 * plain text, then passes it through AiRequestFactory to AiManager. Only emailsExtraction writes a
 * non-null result back through MessageRepository and then calls AppChangeNotifier.
 */
package com.brivirix.hd3.domain.manager.delegate

import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.CategoryEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.entity.MessageEntity
import com.brivirix.hd3.domain.manager.AnalyticsManager
import com.brivirix.hd3.domain.manager.AppChangeNotifier
import com.brivirix.hd3.domain.model.virtual.ConversationItemId
import com.brivirix.hd3.domain.repository.AccountRepository
import com.brivirix.hd3.domain.repository.MessageRepository
import com.brivirix.hd3.domain.utils.HtmlToTextConverter
import com.rework.foundation.model.ai.AiExtraction
import com.rework.foundation.service.ai.manager.AiManager
import org.joda.time.MutableDateTime

/**
 * Holds only read-only references to its collaborators, so its methods keep no state between
 * calls.
 */
class AiExtractionDelegate(
    private val accountRepository: AccountRepository,
    private val messageRepository: MessageRepository,
    private val analyticsManager: AnalyticsManager,
    private val manager: AiManager,
    private val aiValidator: AiValidator,
    private val aiRequestFactory: AiRequestFactory,
    private val appChangeNotifier: AppChangeNotifier,
) {

    /**
     * Returns the first id in [serverMessageIds] that already has an extraction.
     *
     * @param serverMessageIds: referenceIds or serverId list
     */
    private suspend fun findPreviousExtraction(
        manager: AiManager,
        serverMessageIds: List<String>,
        groupName: String
    ): String? {
        // Ids are checked in list order and the first hit wins, so the order built by
        // findPreviousServerId decides which earlier message is linked.
        for (serverMessageId in serverMessageIds) {
            // Empty ids are skipped without querying the manager.
            if (serverMessageId.isNotEmpty()) {
                val previousExtract = manager.getExtraction(serverMessageId)
                // A null lookup means no stored extraction for this id, so the search moves on to
                // the next candidate.
                if (previousExtract == null) {
                    LogTimber.i("[AiExtraction] $groupName get() NotFound : $serverMessageId")
                    continue
                }

                LogTimber.i("[AiExtraction] $groupName >> Found : $serverMessageId")
                return serverMessageId
            }
        }

        // Returned when the list is empty or no candidate has an extraction.
        return null
    }

    private suspend fun findPreviousServerId(
        target: MessageEntity,
        sortedConversations: List<MessageEntity>,
        isGmail: Boolean,
        groupName: String
    ): Pair<String?, List<String>> {
        // For Gmail the thread's own serverMessageIds are used in the order the caller sorted
        // them; both callers sort newest first.
        val serverMessageIds = if (isGmail) {
            sortedConversations.mapNotNull { it.serverMessageId }.also {
                LogTimber.v("[AiExtraction] messageIds=$it")
            }
        } else {
            // Non-Gmail threads are rebuilt from the space-separated References header, with blank
            // pieces dropped.
            val refMessageIds = target.messageReferences?.split(" ")?.map { it.trim() }
                ?.filter { it.isNotBlank() }?.toMutableList() ?: mutableListOf()

            LogTimber.v("[AiExtraction] refMessageIds=$refMessageIds, " +
                "target.messageReferences =${target.messageReferences}, " +
                "target.sourceOrgMessageId=${target.sourceOrgMessageId}, inReplyTo:${target.serverInReplyTo}"
            )
            val orgMessageId = target.sourceOrgMessageId
            val inReplyTo = target.serverInReplyTo

            // inReplyTo and then the original message id are appended after the references, so
            // after reversal they are checked first.
            if (!inReplyTo.isNullOrEmpty()) {
                refMessageIds.add(inReplyTo)
            }

            if (!orgMessageId.isNullOrEmpty()) {
                refMessageIds.add(orgMessageId)
            }
            // Example: references "a b", inReplyTo "b", original id "o" give [a, b, b, o],
            // reversed to [o, b, b, a], and distinct later makes [o, b, a].
            refMessageIds.reverse()
            refMessageIds
        }
        // Drops the target's own id so it is not chosen as its own predecessor; distinct keeps the
        // first occurrence of each id.
        val targetIds = serverMessageIds.toMutableList().also { it.remove(target.serverMessageId) }.distinct()
        val previousServerId = findPreviousExtraction(manager, targetIds, groupName)
        // The candidate list is returned alongside the hit only so callers can log it.
        return Pair(previousServerId, targetIds)
    }

    suspend fun batchExtraction(
        now: MutableDateTime,
        account: AccountEntity,
        mailbox: MailboxEntity,
        categories: List<CategoryEntity>,
        usePriorityFocusInbox: Boolean,
        sortedConversations: List<MessageEntity>,
        targetMessage: MessageEntity
    ): Pair<String, AiExtraction?>? {
        try {
            // Without both server ids the message cannot be keyed, so the batch skips it with
            // null.
            val serverId = targetMessage.serverId ?: return null
            val serverMessageId = targetMessage.serverMessageId ?: return null

            // On this path no new extraction is requested, and the pair carries whatever is
            // already stored, possibly null.
            if (now.isAfter(targetMessage.timeStamp) ||
                aiValidator.isOnlyGetAiExtraction(targetMessage, mailbox, categories, usePriorityFocusInbox)) {
                val result = manager.getExtraction(serverMessageId)
                return Pair(serverId, result)
            }

            // A positive id means the body is read from the repository; otherwise the entity's own
            // text is used, falling back to its HTML.
            val textBody = if (targetMessage.id > 0) {
                val body = messageRepository.getMessageFullBodyByMessageId(targetMessage.id)
                // Body preference is a non-blank HTML reply, then HTML content, then plain text,
                // else an empty string.
                when {
                    body == null -> ""
                    !body.htmlReply.isNullOrBlank() -> {
                        HtmlToTextConverter.convertHtmlToPlainText(body.htmlReply) ?: ""
                    }
                    !body.htmlContent.isNullOrEmpty() -> {
                        HtmlToTextConverter.convertHtmlToPlainText(body.htmlContent) ?: ""
                    }
                    !body.textContent.isNullOrEmpty() -> body.textContent ?: ""
                    else -> ""
                }
            } else {
                when {
                    !targetMessage.text.isNullOrBlank() -> targetMessage.text ?: ""
                    else -> HtmlToTextConverter.convertHtmlToPlainText(targetMessage.html)
                }
            }
            // If the account no longer exists the serverId is still returned, but with no
            // extraction and no request sent.
            if (!accountRepository.findExistingAccount(account.emailAddress)) {
                return Pair(serverId, null)
            }

            val groupName = "#getOrCreate#"

            LogTimber.i(
                "[AiExtraction] $groupName start. " +
                    "targetId:$serverMessageId, convId=${targetMessage.conversationId}" +
                    " isGmail:${account.isGmailProtocolType()}]"
            )

            val isGmail = account.isGmailProtocolType()
            val (prevId, refs) = findPreviousServerId(
                target = targetMessage,
                sortedConversations = sortedConversations,
                isGmail = isGmail,
                groupName = groupName
            )

            // Only a predecessor equal to the target itself becomes ""; a null predecessor stays
            // null and is passed as such.
            val previousServerId = if (prevId != serverMessageId) prevId else ""
            val aiRequest = aiRequestFactory.createEmailRequest(targetMessage, textBody!!, serverMessageId, previousServerId)

            // A failing request is logged and yields a null result, so the caller still gets the
            // serverId; other exceptions reach the outer catch and return null.
            val result = try {
                manager.getOrCreateExtraction(aiRequest, false)
            } catch (e: Exception) {
                LogTimber.wtf(e)
                null
            }

            LogTimber.i(
                "[AiExtraction] $groupName has finished. " +
                    "result:${result != null}, targetId:$serverMessageId, convId=${targetMessage.conversationId}" +
                    ", previousServerId:$previousServerId" +
                    ", isGmail:${account.isGmailProtocolType()}" +
                    ", threadCount:[${sortedConversations.size}, ${refs.size}], refs=$refs, ${result?.toDebugLog() ?: ""}"
            )
            return Pair(serverId, result)
        } catch (e: Exception) {
            LogTimber.wtf(e)
            return null
        }
    }

    /**
     * Links to a predecessor without searching the thread: the given previous message for Gmail,
     * otherwise the target's In-Reply-To.
     */
    suspend fun emailExtractionBySingle(
        targetId: ConversationItemId,
        targetMessage: MessageEntity,
        previousMessage: MessageEntity?,
        force: Boolean
    ): AiExtraction? {
        val start = System.currentTimeMillis()
        val body = messageRepository.getMessageFullBodyByMessageId(targetMessage.id)
        val textBody = when {
            body == null -> ""
            !body.htmlReply.isNullOrBlank() -> {
                HtmlToTextConverter.convertHtmlToPlainText(body.htmlReply) ?: ""
            }
            !body.htmlContent.isNullOrEmpty() -> {
                HtmlToTextConverter.convertHtmlToPlainText(body.htmlContent) ?: ""
            }
            !body.textContent.isNullOrEmpty() -> body.textContent ?: ""
            else -> ""
        }

        // An empty body ends the call before any request is built.
        if (textBody.isEmpty()) return null
        val previousServerId = if (previousMessage != null && targetMessage.isGmail()){
            previousMessage.messageId
        } else {
            targetMessage.serverInReplyTo
        }

        // A missing serverMessageId is sent as an empty string instead of stopping the call.
        val fixedMessageId = targetMessage.serverMessageId ?: ""
        val aiRequest = aiRequestFactory.createEmailRequest(targetMessage, textBody, fixedMessageId, previousServerId)
        // Without force a stored extraction may be reused; with force, stored actions for the
        // messageId are cleared first and a new extraction is created.
        val result = if (!force) {
            manager.getOrCreateExtraction(aiRequest, true)
        } else {
            val messageId = targetMessage.messageId
            if (!messageId.isNullOrEmpty()) {
                try {
                    // Failure to clear actions is printed and ignored, so creation still runs.
                    manager.aiExtractionActionManager.clearAll(messageId)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            try {
                manager.createExtraction(aiRequest)
            } catch (e: Exception) {
                LogTimber.wtf(e)
                null
            }
        }

        LogTimber.i(
            "[AiExtraction] >> id=${targetMessage.id}, groupId[convId:${targetId.conversationId}, accountId:${targetId.accountId}], " +
                "result:${result != null}, targetId:${aiRequest.messageId}, previousServerId:$previousServerId" +
                ", hasPreviousMsg:${previousMessage != null}" +
                ", isGmail:${targetMessage.isGmail()}, force:$force, result:${result?.toDebugLog() ?: "failed"}"
        )

        // The result is returned without being saved to the repository or announced.
        return result
    }

    suspend fun emailsExtractionByDetail(
        target: MessageEntity?,
        messages: List<MessageEntity>,
        force: Boolean
    ): AiExtraction? {
        // Sorting newest first before filtering makes firstOrNull pick the newest message that has
        // both server ids and passes isValidEmail.
        val sortedConversations = messages
            .sortedByDescending { it.timeStamp }
            .filter { it.serverId != null && it.serverMessageId != null && aiValidator.isValidEmail(it) }

        val targetMessage = target ?: sortedConversations.firstOrNull() ?: return null
        // An explicitly passed target may sit outside the filtered list, so it is checked here on
        // its own.
        if (targetMessage.serverMessageId.isNullOrEmpty() || !aiValidator.isValidEmail(targetMessage)) return null

        return emailsExtraction(
            targetMessage = targetMessage,
            sortedConversations = sortedConversations,
            force = force
        )
    }

    /**
     * Unlike the detail path, the target is not checked here and force is always true, so a new
     * extraction is created each time.
     */
    suspend fun emailsExtractionBySendEmail(
        target: MessageEntity?,
        messages: List<MessageEntity>
    ): AiExtraction? {
        val sortedConversations = messages
            .sortedByDescending { it.timeStamp }
            .filter { it.serverId != null && it.serverMessageId != null && aiValidator.isValidEmail(it) }

        val targetMessage = target ?: sortedConversations.firstOrNull() ?: return null

        return emailsExtraction(
            targetMessage = targetMessage,
            sortedConversations = sortedConversations,
            force = true
        )
    }

    private suspend fun emailsExtraction(
        targetMessage: MessageEntity,
        sortedConversations: List<MessageEntity>,
        force: Boolean
    ): AiExtraction? {
        // Null is returned when the account is not in the cache or the target has no
        // serverMessageId.
        val account = accountRepository.getAccountCache(targetMessage.accountKey) ?: return null
        val serverMessageId = targetMessage.serverMessageId ?: return null

        val groupName = "#createByUser#"

        LogTimber.i(
            "[AiExtraction] $groupName started, targetMessage=${targetMessage.messageId}, convId=${targetMessage.conversationId}"
        )

        val isGmail = account.isGmail
        // The predecessor lookup runs before the body is loaded, so its getExtraction queries are
        // made even when the body turns out to be empty.
        val (prevId, refs) = findPreviousServerId(
            target = targetMessage,
            sortedConversations = sortedConversations,
            isGmail = isGmail,
            groupName = groupName
        )

        val previousServerId = if (prevId != serverMessageId) prevId else ""

        val body = messageRepository.getMessageFullBodyByMessageId(targetMessage.id)
        val textBody = when {
            body == null -> ""
            !body.htmlReply.isNullOrBlank() -> {
                HtmlToTextConverter.convertHtmlToPlainText(body.htmlReply) ?: ""
            }
            !body.htmlContent.isNullOrEmpty() -> {
                HtmlToTextConverter.convertHtmlToPlainText(body.htmlContent) ?: ""
            }
            !body.textContent.isNullOrEmpty() -> body.textContent ?: ""
            else -> ""
        }

        // An empty body ends the call after the lookup but before any request.
        if (textBody.isEmpty()) return null

        val aiRequest = aiRequestFactory.createEmailRequest(
            message = targetMessage,
            textBody = textBody,
            serverMessageId = serverMessageId,
            inReplyTo = previousServerId
        )

        // Only the forced branch catches exceptions; a failure in getOrCreateExtraction propagates
        // to the caller.
        val result = if (force) {
            try {
                manager.createExtraction(aiRequest)
            } catch (e: Exception) {
                LogTimber.wtf(e)
                null
            }
        } else {
            manager.getOrCreateExtraction(aiRequest, true)
        }

        LogTimber.i(
            "[AiExtraction] $groupName has finished. result:${result != null}, convId=${targetMessage.conversationId}, " +
                "targetId:$serverMessageId, previousServerId:$previousServerId, isGmail:$isGmail" +
                ", threadCount:[${sortedConversations.size}, ${refs.size}], refs=$refs, result=${result?.toDebugLog() ?: "failed"}"
        )

        // Only a non-null result is stored on the message and announced, so a failed run leaves
        // the stored extraction unchanged.
        if (result != null) {
            messageRepository.updateAiExtraction(targetMessage, result)
            appChangeNotifier.notifyAiExtractionChange()
        }

        return result
    }
}
