/*
 * Gates the app's AI mail features (signatures, summaries, task and event extraction, reply
 * drafts, feedback, search formatting, model settings and vault ingestion) behind workspace
 * provision flags and, for most of them, the user's useAi preference. Each call creates a fresh
 * AI, user-settings or vault manager from nfalManager and hands it a request built by
 * aiRequestFactory. Suspend methods return their result directly or from
 * withContext(Dispatchers.IO). Fire-and-forget and batch methods launch on private lazily created
 * scopes and either return a CompleteChannel tied to that scope or block on a CountDownLatch until
 * the launched task fills a synchronized, insertion-ordered map. Tasks receive this controller
 * itself, so its internal repositories, dispatchers, factory and validator are shared with them.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.entity.MessageEntity
import com.brivirix.hd3.domain.entity.values.Address
import com.brivirix.hd3.domain.manager.delegate.AiExtractionDelegate
import com.brivirix.hd3.domain.manager.delegate.AiRequestFactory
import com.brivirix.hd3.domain.manager.delegate.AiValidator
import com.brivirix.hd3.domain.model.DeleteRequest
import com.brivirix.hd3.domain.model.IngestResult
import com.brivirix.hd3.domain.model.IngestRetryStatus
import com.brivirix.hd3.domain.model.analytics.AnalyticsAction
import com.brivirix.hd3.domain.model.virtual.ConversationItemId
import com.brivirix.hd3.domain.repository.AccountRepository
import com.brivirix.hd3.domain.repository.CategoryRepository
import com.brivirix.hd3.domain.repository.HostAuthRepository
import com.brivirix.hd3.domain.repository.MessageRepository
import com.brivirix.hd3.domain.repository.PreferenceRepository
import com.brivirix.hd3.domain.repository.WorkspaceRepository
import com.brivirix.hd3.domain.utils.DateTimeUtils
import com.brivirix.hd3.domain.utils.HtmlToTextConverter
import com.rework.foundation.model.ai.AiAnswerSetting
import com.rework.foundation.model.ai.AiDocumentSummary
import com.rework.foundation.model.ai.AiDocumentSummaryRequest
import com.rework.foundation.model.ai.AiEmailStatus
import com.rework.foundation.model.ai.AiExtraction
import com.rework.foundation.model.ai.AiExtractionItemId
import com.rework.foundation.model.ai.AiExtractionType
import com.rework.foundation.model.ai.AiFeedBack
import com.rework.foundation.model.ai.AiModelName
import com.rework.foundation.model.ai.AiPromptModel
import com.rework.foundation.model.ai.AiReply
import com.rework.foundation.model.ai.AiSearchFormatting
import com.rework.foundation.model.ai.AiSignature
import com.rework.foundation.model.ai.AiSummary
import com.rework.foundation.model.ai.FeedbackType
import com.rework.foundation.model.usersettings.UserSettingsUpdateRequest
import com.rework.foundation.model.vault.IngestData
import com.rework.foundation.model.vault.IngestGmailRetry
import com.rework.foundation.model.vault.IngestImapRetry
import com.rework.foundation.service.ai.manager.NoAiManagerImpl
import com.rework.foundation.service.vault.manager.NoOfficeVaultManager
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.LinkedHashMap
import java.util.Locale
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.newFixedThreadPoolContext
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import org.joda.time.DateTime

/**
 * The internal dependencies are the ones reachable by the tasks and jobs that receive this
 * controller; the private ones are used only inside the class.
 */
class AiIntelligenceController(
    internal val nfalManager: NFALManager,
    internal val accountRepository: AccountRepository,
    private val hostAuthRepository: HostAuthRepository,
    internal val analyticsManager: AnalyticsManager,
    internal val messageRepository: MessageRepository,
    private val preferenceRepository: PreferenceRepository,
    private val workspaceRepository: WorkspaceRepository,
    internal val categoryRepository: CategoryRepository,
    internal val appChangeNotifier: AppChangeNotifier,
    internal val appNotificationManager: AppNotificationManager
) {
    /**
     * Backed by a one-thread pool, so every launch on this scope that keeps the default dispatcher
     * runs one at a time on the "ai-intelligence" thread. SupervisorJob keeps one failed child
     * from cancelling the others. The pool is created on first use.
     */
    private val scope by lazy { CoroutineScope(SupervisorJob() + newFixedThreadPoolContext(1, "ai-intelligence")) }
    /**
     * A one-wide view of Dispatchers.IO, so extraction batches launched here run one after
     * another, never side by side.
     */
    private val extractionScope by lazy { CoroutineScope(SupervisorJob() + Dispatchers.IO.limitedParallelism(1)) }
    /**
     * Runs batch summary creation one task at a time, apart from the extraction queue, so the two
     * kinds of work do not wait on each other.
     */
    private val summaryScope by lazy { CoroutineScope(SupervisorJob() + Dispatchers.IO.limitedParallelism(1)) }
    /**
     * Allows up to five coroutines at once. createSignature uses it to move signature work off the
     * single scope thread.
     */
    internal val dispatcher by lazy { Dispatchers.IO.limitedParallelism(5) }
    /**
     * A dedicated one-thread pool named "email-database"; anything dispatched to it is serialized.
     */
    internal val singleDispatcher by lazy { newFixedThreadPoolContext(1, "email-database") }
    /**
     * Another five-wide IO view, kept separate from dispatcher so the two limits are counted
     * independently.
     */
    internal val extractionDispatcher by lazy { Dispatchers.IO.limitedParallelism(5) }
    /**
     * Created lazily and shared by every request this controller and its tasks build.
     */
    internal val aiRequestFactory by lazy { AiRequestFactory() }
    internal val aiValidator by lazy { AiValidator() }
    /**
     * Formats the sent time for ingestion as weekday, day, month, year, time and zone offset.
     * Locale.US keeps day and month names in English whatever the device locale. Its only use here
     * runs inside a scope launch on the single scope thread.
     */
    private val dateFormat by lazy { SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US) }

    /**
     * Returns whatever the AI manager reports for the address, including null. Exceptions from
     * creating the manager or from the check reach the caller.
     */
    suspend fun checkUser(email: String): Boolean? = withContext(Dispatchers.IO) {
        val aiManager = nfalManager.createAiManager()
        aiManager.checkUser(email)
    }

    /**
     * Returns null unless signature AI is enabled, the message exists, has at least one To address
     * and a server message id, and its body yields non-empty text. It also returns null when the
     * AI call fails or returns no signature.
     */
    suspend fun generateSignature(messageId: Long): AiSignature? {
        return withContext(Dispatchers.IO) {
            val provision = workspaceRepository.provision
            if (provision == null || !provision.enableSignatureAi) {
                return@withContext null
            }

            if (workspaceRepository.provision?.enableSignatureAi == true) {
                val message = messageRepository.getMessage(messageId) ?: return@withContext null
                val aiManager = nfalManager.createAiManager()

                // Parses the To header into a set of bare addresses. A null or empty header gives
                // an empty list, which ends the call.
                val recipients = message.to?.takeIf { it.isNotEmpty() }?.let { addresses ->
                    val addressSet = Address.parse(addresses).map { it.address }.toSet()
                    addressSet
                } ?: emptyList()
                if (recipients.isEmpty()) {
                    return@withContext null
                }

                val serverId = message.serverMessageId
                if (serverId.isNullOrEmpty()) {
                    return@withContext null
                }

                // The body is chosen in this order: a non-blank htmlReply converted to text, then
                // non-empty htmlContent converted, then raw textContent, otherwise "". htmlReply
                // is tested with isNullOrBlank and the others with isNullOrEmpty, so a
                // whitespace-only htmlReply falls through to the next source.
                val bodyEntity = messageRepository.getMessageFullBodyByMessageId(message.id) ?: return@withContext null
                val emailContent = when {
                    bodyEntity.htmlReply.isNullOrBlank().not() -> HtmlToTextConverter.convertHtmlToPlainText(bodyEntity.htmlReply)
                    bodyEntity.htmlContent.isNullOrEmpty().not() -> HtmlToTextConverter.convertHtmlToPlainText(bodyEntity.htmlContent)
                    bodyEntity.textContent.isNullOrEmpty().not() -> bodyEntity.textContent
                    else -> ""
                }

                // Also catches a converter that returned null or empty text, so the AI is never
                // asked about an empty body.
                if (emailContent.isNullOrEmpty()) {
                    return@withContext null
                }
                // Timing starts before the request is built, so the tracked duration includes
                // request construction and the network call.
                val startTime = System.currentTimeMillis()
                val request = aiRequestFactory.createEmailRequest(message, emailContent, serverId)
                // Any exception from the AI call is logged and treated as no signature, so the
                // method returns null instead of throwing.
                val signatures = try {
                    aiManager.generateSignature(listOf(request.fromEmail), request)
                } catch (e: Exception) {
                    LogTimber.wtf(e)
                    null
                }
                return@withContext try {
                    val completedTime = System.currentTimeMillis()
                    // Only the first returned signature is used. Analytics is tracked only when
                    // one exists. Example: start 1000 ms and completion 1450 ms record a duration
                    // of 450.
                    signatures?.firstOrNull()?.also {
                        val sent = DateTimeUtils.convertToDateTimeNotNull(message.timeStamp)
                        analyticsManager.tracking(AnalyticsAction.AiContact(request.messageId, sent, "generate_signature", completedTime - startTime))
                    }
                } catch (e: Exception) {
                    LogTimber.wtf(e)
                    null
                }
            } else {
                return@withContext null
            }
        }
    }

    /**
     * Requires both signature AI and shared contacts. The message and its body are read on the
     * caller's thread before launching, and a missing body is passed to the task as null.
     */
    fun createSignature(messageId: Long, useSender: Boolean) {
        val provision = workspaceRepository.provision ?: return

        val enable = provision.enableSignatureAi && provision.enableSharedContacts
        if (enable.not()) {
            return
        }
        val message = messageRepository.getMessage(messageId) ?: return
        val body = messageRepository.getMessageFullBodyByMessageId(message.id)

        // Launched on scope but overridden with dispatcher, so signature tasks can run up to five
        // at once instead of queuing on the single scope thread.
        scope.launch(dispatcher) {
            with(CreateSignatureTask(message, body, this@AiIntelligenceController, useSender)) { execute() }
        }
    }

    /**
     * Blocks the calling thread until the launched job counts the latch down. It returns null when
     * useAi is not true (null counts as off), when provision is missing, or when summary AI is
     * disabled.
     */
    fun createEmailSummery(message: MessageEntity): AiSummary? {
        val countDownLatch = CountDownLatch(1)
        // A mutable holder the job writes into, because a lambda cannot assign to a local val. If
        // the job stores nothing, element stays null.
        val summary = Ref.ObjectRef<AiSummary?>()

        if (preferenceRepository.useAi == true) {
            val provision = workspaceRepository.provision ?: return null

            if (provision.enableSummaryAi) {
                // Runs on the single scope thread, so calling this method from that same thread
                // would wait on work queued behind itself.
                scope.launch {
                    createEmailSummeryJob(summary, this@AiIntelligenceController, message, countDownLatch)
                }
                countDownLatch.await()
                return summary.element
            } else {
                return null
            }
        } else {
            return null
        }
    }

    /**
     * Unlike the batch methods, this checks only the provision extraction flag, not useAi or the
     * extraction config. Any Throwable from creating the manager falls back to NoAiManagerImpl,
     * and a fresh delegate is built for each call.
     */
    suspend fun emailExtractionBySingle(
        targetId: ConversationItemId,
        message: MessageEntity,
        previousMessage: MessageEntity?,
        force: Boolean
    ): AiExtraction? {
        val aiProvision = workspaceRepository.provision ?: return null
        if (aiProvision.enableExtraction.not()) {
            return null
        }

        val aiManager = try {
            nfalManager.createAiManager()
        } catch (e: Throwable) {
            NoAiManagerImpl
        }
        val delegate = AiExtractionDelegate(accountRepository, messageRepository, analyticsManager,
            aiManager, aiValidator, aiRequestFactory, appChangeNotifier
        )

        return delegate.emailExtractionBySingle(targetId, message, previousMessage, force)
    }

    /**
     * Same gating and fallback as emailExtractionBySingle, but passes a whole list of messages
     * plus an optional target to the delegate.
     */
    suspend fun emailsExtractionByDetail(
        targetMessage: MessageEntity?,
        messages: List<MessageEntity>,
        force: Boolean
    ): AiExtraction? {

        val aiProvision = workspaceRepository.provision ?: return null
        if (aiProvision.enableExtraction.not()) {
            return null
        }
        val aiManager = try {
            nfalManager.createAiManager()
        } catch (e: Throwable) {
            NoAiManagerImpl
        }

        val handler = AiExtractionDelegate(accountRepository, messageRepository, analyticsManager,
            aiManager, aiValidator, aiRequestFactory, appChangeNotifier
        )

        return handler.emailsExtractionByDetail(targetMessage, messages, force)
    }

    /**
     * Returns null when summary AI is off, the message has no server message id, or no body is
     * stored. AI failures are logged and also yield null.
     */
    suspend fun emailSummeryAsync(
        message: MessageEntity,
        force: Boolean
    ): AiSummary? {
        val provision = workspaceRepository.provision ?: return null

        if (provision.enableSummaryAi.not()) {
            return null
        }

        val aiManager = try {
            nfalManager.createAiManager()
        } catch (e: Throwable) {
            NoAiManagerImpl
        }
        val serverId = message.serverMessageId
        if (serverId.isNullOrEmpty()) {
            return null
        }

        val bodyEntity = messageRepository.getBodyByMessageId(message.id) ?: return null
        // The body pair holds plain text first and HTML second. Plain text is used when it is
        // non-blank; otherwise the HTML is converted.
        val emailContent = if (bodyEntity.first.isNullOrBlank().not()) {
            bodyEntity.first!!
        } else {
            HtmlToTextConverter.convertHtmlToPlainText(bodyEntity.second)!!
        }

        val request = aiRequestFactory.createEmailRequest(message, emailContent, serverId)

        // force asks for a new summary through createSummary; otherwise emailSummary is called
        // with true as its second argument.
        val summarizedEmail = try {
            if (force) {
                aiManager.createSummary(request)
            } else {
                aiManager.emailSummary(request, true)
            }
        } catch (e: Exception) {
            LogTimber.wtf(e)
            null
        }

        return try {
            // Listeners are notified only when a summary came back, so a failed or empty call
            // triggers no refresh.
            summarizedEmail.also {
                if (summarizedEmail != null) {
                    appChangeNotifier.notifyAiExtractionChange()
                }
            }
        } catch (e: Exception) {
            LogTimber.wtf(e)
            null
        }
    }

    /**
     * Picks the messages worth summarizing, reports them through onTargetItems, and queues one
     * BatchCreateEmailSummeryTask on summaryScope. Returns null without calling onTargetItems when
     * AI is off, provision is missing or no message qualifies.
     */
    fun batchCreateEmailSummery(account: AccountEntity, mailbox: MailboxEntity, messages: List<MessageEntity>, onTargetItems: (List<MessageEntity>) -> Unit): CompleteChannel<Unit>? {
        // Synchronized because the task fills it from a coroutine. LinkedHashMap keeps the order
        // in which results were inserted.
        val summaryResults = Collections.synchronizedMap(LinkedHashMap<String, AiSummary>())
        val provision = workspaceRepository.provision ?: return null

        if (preferenceRepository.useAi != true) {
            return null
        }
        if (provision.enableSummaryAi.not()) {
            return null
        }

        val summaryRange = provision.summaryRange
        // Bound to summaryScope, the same scope that runs the task, and returned so the caller can
        // wait for or react to completion.
        val completeChannel = CompleteChannel(summaryScope, Channel<Unit>())

        // The cutoff is now minus summaryRange days. Example: with a range of 7, a message stamped
        // eight days ago is skipped and one stamped six days ago is kept.
        val from = DateTime.now().toMutableDateTime().apply {
            addDays(-summaryRange)
        }

        // A message qualifies only if it is inside the range, has both serverId and
        // serverMessageId, passes aiValidator.isValidEmail, and has no aiSummary yet. The last
        // rule keeps already summarized messages from being sent again.
        val targets = messages.filter { message ->
            val serverId = message.serverId
            val messageId = message.serverMessageId
            if (from.isAfter(message.timeStamp)) {
                return@filter false
            }
            if (serverId == null || messageId == null) {
                return@filter false
            }
            if (aiValidator.isValidEmail(message).not()) {
                return@filter false
            }
            if (message.aiSummary != null) {
                return@filter false
            }

            return@filter true
        }

        if (targets.isEmpty()) {
            return null
        }

        // Called synchronously on the caller's thread with the filtered list, before any summary
        // work starts.
        onTargetItems(targets)

        // Because summaryScope is one-wide, a second batch started while one is running waits for
        // it to finish.
        summaryScope.launch {
            BatchCreateEmailSummeryTask(
                this@AiIntelligenceController,
                targets,
                completeChannel,
                mailbox, summaryResults, account
            ).run(this)
        }

        return completeChannel
    }

    /**
     * Blocks until the launched BatchEmailSummaryTask counts the latch down, then returns the same
     * synchronized map the task wrote into. The early-return paths return an empty map.
     */
    fun batchGetEmailSummery(account: AccountEntity,
                             messages: List<MessageEntity>
    ): Map<String, AiSummary> {
        val countDownLatch = CountDownLatch(1)
        val summaryResults = Collections.synchronizedMap(LinkedHashMap<String, AiSummary>())
        val provision = workspaceRepository.provision ?: return emptyMap()

        if (preferenceRepository.useAi != true) {
            return emptyMap()
        }
        if (provision.enableSummaryAi.not()) {
            return emptyMap()
        }

        val summaryRange = provision.summaryRange

        // The task receives the whole message list and summaryRange; any filtering by range is
        // left to the task.
        scope.launch {
           with(BatchEmailSummaryTask(
                summaryRange,
                messages,
                countDownLatch,
                this@AiIntelligenceController,
                summaryResults
            )) { execute() }

        }

        countDownLatch.await()

        return summaryResults
    }

    /**
     * Needs useAi, the provision extraction flag and the user's extraction config all enabled. The
     * work runs on extractionScope through the member batchInitEmailExtractions that takes the
     * channel and result map.
     */
    fun batchInitEmailExtractions(account: AccountEntity, mailbox: MailboxEntity, messages: List<MessageEntity>): CompleteChannel<Unit>? {
        val summaryResults = Collections.synchronizedMap(LinkedHashMap<String, AiExtraction>())
        val provision = workspaceRepository.provision ?: return null

        if (preferenceRepository.useAi != true) {
            return null
        }
        if (provision.enableExtraction.not()) {
            return null
        }

        // Read once per call, so a config change affects only batches started after it.
        val config = preferenceRepository.getAiExtractionConfig()
        if (config.useExtraction.not()) {
            return null
        }

        val completeChannel = CompleteChannel(extractionScope, Channel<Unit>())
        extractionScope.launch {
            batchInitEmailExtractions(
                messages,
                completeChannel,
                summaryResults, account, mailbox
            )
        }

        return completeChannel
    }

    /** Stores [results] on each signal until the channel closes; without a mailbox there is nowhere to store them. */
    internal suspend fun Flow<Unit>.extractionCollector(account: AccountEntity, mailbox: MailboxEntity?, results: MutableMap<String, AiExtraction>) =
        if (mailbox != null) collect(AiResultCollector(this@AiIntelligenceController, account, mailbox, results)) else collect {}

    /**
     * Blocks the calling thread until the launched work counts the latch down, then returns the
     * map it filled. Empty when AI or summaries are disabled.
     */
    fun batchInitEmailSummaries(messages: List<MessageEntity>): Map<String, AiSummary> {
        val countDownLatch = CountDownLatch(1)
        val summaryResults = Collections.synchronizedMap(LinkedHashMap<String, AiSummary>())
        val provision = workspaceRepository.provision ?: return emptyMap()

        if (preferenceRepository.useAi != true) {
            return emptyMap()
        }
        if (provision.enableSummaryAi.not()) {
            return emptyMap()
        }

        scope.launch {
            batchInitEmailSummaries(messages,
                countDownLatch,
                summaryResults
            )
        }

        countDownLatch.await()

        return summaryResults
    }

    /**
     * Runs getFeedbackJob on the IO dispatcher with this controller; a null internetMessageId is
     * passed through unchanged.
     */
    suspend fun getFeedback(feedbackType: FeedbackType, internetMessageId: String?): AiFeedBack? {
        return withContext(Dispatchers.IO) {
            getFeedbackJob(internetMessageId, this@AiIntelligenceController, feedbackType)
        }
    }

    /**
     * Returns false when the message lacks either server id. Exceptions from the manager are not
     * caught here, so they reach the caller.
     */
    suspend fun sendFeedback(
        feedbackType: FeedbackType,
        message: MessageEntity,
        feedback: AiFeedBack,
        reason: String
    ): Boolean {
        return withContext(Dispatchers.IO) {
            val aiManager = nfalManager.createAiManager()

            val sid = message.serverId
            val msgId = message.serverMessageId
            if (sid == null || msgId == null) {
                return@withContext false
            }
            val starTime = System.currentTimeMillis()
            // ifEmpty replaces only an empty reason with "None"; a reason made of spaces is sent
            // as is.
            val result = aiManager.sendFeedback(feedbackType, msgId, feedback, reason.ifEmpty { "None" })
            val endTime = System.currentTimeMillis()

            // Tracked whether the manager reported success or failure. Duration is end minus start
            // in milliseconds.
            analyticsManager.tracking(AnalyticsAction.AiFeedback(msgId, feedbackType, feedback, endTime - starTime))

            result
        }
    }

    /**
     * Creates a manager on the IO dispatcher and returns its summary, or null as the manager
     * reports it.
     */
    suspend fun createDocumentSummary(pageRequest: AiDocumentSummaryRequest): AiDocumentSummary? {
        return withContext(Dispatchers.IO) {
            val aiManager = nfalManager.createAiManager()
            aiManager.createDocumentSummary(pageRequest)
        }
    }

    /**
     * Returns null when the message, its account or its body is missing, or when request building
     * or the reply call throws.
     */
    suspend fun createDraft(itemId: ConversationItemId, userIntent: String): AiReply? {
        return withContext(Dispatchers.IO) {
            val message = messageRepository.getMessage(itemId.rawId) ?: return@withContext null
            val account = accountRepository.getAccount(message.accountKey) ?: return@withContext null

            val bodyEntity = messageRepository.getMessageFullBodyByMessageId(message.id)
            val aiManager = nfalManager.createAiManager()
            if (bodyEntity == null) {
                return@withContext null
            }

            val content = when {
                bodyEntity.htmlReply.isNullOrBlank().not() -> HtmlToTextConverter.convertHtmlToPlainText(bodyEntity.htmlReply)
                bodyEntity.htmlContent.isNullOrEmpty().not() -> HtmlToTextConverter.convertHtmlToPlainText(bodyEntity.htmlContent)
                bodyEntity.textContent.isNullOrEmpty().not() -> bodyEntity.textContent
                else -> ""
            }

            try {
                // A missing serverMessageId is sent as "", so drafts can be made for messages that
                // have not reached the server.
                val request = aiRequestFactory.createEmailRequest(message, content ?: "", message.serverMessageId ?: "")
                val appLocale = preferenceRepository.locale
                // Only the exact locale codes "ko" and "jp" change the language; anything else,
                // including null, gives English.
                val outputLanguage = when (appLocale) {
                    "ko" -> "Korean"
                    "jp" -> "Japanese"
                    else -> "English"
                }
                // The sender is formatted as "Name <address>" from the message's account, not from
                // the message's From field.
                val sender = account.displayName + " <" + account.emailAddress + ">"
                aiManager.createReply(request, outputLanguage, userIntent, sender)
            } catch (e: Exception) {
                LogTimber.wtf(e)
                null
            }
        }
    }

    /**
     * Returns silently when AI, provision extraction or the extraction config is off, or when the
     * message has no server message id. Otherwise it queues extraction for the message with its
     * earlier conversation context.
     */
    fun requestCreateExtraction(message: MessageEntity) {
        if (preferenceRepository.useAi != true) {
            return
        }
        val provision = workspaceRepository.provision ?: return
        if (provision.enableExtraction.not()) {
            return
        }

        val config = preferenceRepository.getAiExtractionConfig()
        if (config.useExtraction.not()) {
            return
        }

        val serverId = message.serverMessageId
        if (serverId.isNullOrEmpty()) {
            return
        }

        // Runs on the single scope thread, so these requests are processed one at a time in
        // submission order.
        scope.launch {
            val aiManager = try {
                nfalManager.createAiManager()
            } catch (e: Throwable) {
                NoAiManagerImpl
            }
            val delegate = AiExtractionDelegate(accountRepository, messageRepository, analyticsManager,
                aiManager, aiValidator, aiRequestFactory, appChangeNotifier
            )

            // The conversation is loaded in ascending order, which is what makes takeWhile yield
            // only earlier messages.
            val allMessages = messageRepository.getMessagesByConversationIdOrderAsc(message)!!
            // messages of the conversation that precede this one, followed by this message
            val beforeMsgs = allMessages.takeWhile { it.id != message.id }
                .toMutableList()
                .also { mutableList -> mutableList.add(message) }
            // Example: conversation ids [3, 7, 9] with message 7 give [3, 7]. If the message id is
            // not in the list, every message is kept and the message is appended after them.
            delegate.emailsExtractionBySendEmail(message, beforeMsgs)
        }
    }

    /**
     * Reads extractionRange and usePriorityInbox from the provision at call time and hands them,
     * with initSync, to a BatchAiExtractionJob queued on the one-wide extractionScope.
     */
    fun batchAiExtraction(
        account: AccountEntity,
        mailbox: MailboxEntity,
        messages: List<MessageEntity>, initSync: Boolean
    ): CompleteChannel<Unit>? {
        val summaryResults = Collections.synchronizedMap(LinkedHashMap<String, AiExtraction>())
        val provision = workspaceRepository.provision ?: return null

        if (preferenceRepository.useAi != true) {
            return null
        }
        if (provision.enableExtraction.not()) {
            return null
        }
        val config = preferenceRepository.getAiExtractionConfig()
        if (config.useExtraction.not()) {
            return null
        }
        // Captured before launching, so a provision change while the job waits in the queue does
        // not affect it.
        val dateRange = provision.extractionRange
        val usePriorityInbox = provision.usePriorityInbox
        val completeChannel = CompleteChannel(extractionScope, Channel<Unit>())

        extractionScope.launch {
            BatchAiExtractionJob(dateRange,
                this@AiIntelligenceController,
                account,
                messages,
                initSync,
                completeChannel,
                mailbox,
                usePriorityInbox,
                summaryResults
            ).run(this)
        }
        return completeChannel
    }

    /**
     * Checks only useAi, not any provision flag. Manager errors propagate to the caller.
     */
    suspend fun createSearchFormatting(query: String): AiSearchFormatting? {
        return withContext(Dispatchers.IO) {
            if (preferenceRepository.useAi != true) {
                return@withContext null
            }
            val aiManager = nfalManager.createAiManager()
            aiManager.searchFormatting(query)
        }
    }

    /**
     * Marks an extracted event as Ignore. The item id combines the server message id, the stored
     * extraction's sk (null when none is stored), the Event type and the numeric event id.
     */
    suspend fun deleteEvent(message: MessageEntity, eventId: String): AiExtraction? {
        val aiManager = nfalManager.createAiManager()

        val serverId = message.serverMessageId
        val aiExtraction = message.aiExtraction

        if (serverId.isNullOrEmpty()) {
            return null
        }

        // toLong throws NumberFormatException for a non-numeric eventId, and this method does not
        // catch it.
        val id = AiExtractionItemId(serverId, aiExtraction?.sk, AiExtractionType.Event, eventId.toLong())
        return aiManager.aiExtractionActionManager.updateStatus(id, AiEmailStatus.Ignore)
    }

    /**
     * Same id construction as deleteEvent but clears the event's status instead of setting one.
     */
    suspend fun clearEventStatus(message: MessageEntity, eventId: String): AiExtraction? {
        val aiManager = nfalManager.createAiManager()

        val serverId = message.serverMessageId
        val aiExtraction = message.aiExtraction

        if (serverId.isNullOrEmpty()) {
            return null
        }

        val id = AiExtractionItemId(serverId, aiExtraction?.sk, AiExtractionType.Event, eventId.toLong())
        return aiManager.aiExtractionActionManager.clearStatus(id)
    }

    /**
     * Task counterpart of clearEventStatus; taskId must parse as a Long.
     */
    suspend fun clearTaskStatus(message: MessageEntity, taskId: String): AiExtraction? {
        val aiManager = nfalManager.createAiManager()

        val serverId = message.serverMessageId
        val aiExtraction = message.aiExtraction

        if (serverId.isNullOrEmpty()) {
            return null
        }

        val id = AiExtractionItemId(serverId, aiExtraction?.sk, AiExtractionType.Task, taskId.toLong())
        return aiManager.aiExtractionActionManager.clearStatus(id)
    }

    /**
     * Shared by requestCompletedTask and requestIgnoreTask. It logs the start, any missing server
     * id, and whether the manager returned an extraction.
     */
    suspend fun updateTaskStatus(message: MessageEntity, taskId: String, status: AiEmailStatus): AiExtraction? {
        val aiManager = nfalManager.createAiManager()

        val serverId = message.serverMessageId
        val aiExtraction = message.aiExtraction

        if (serverId.isNullOrEmpty()) {
            LogTimber.w("update task status id=${message.id}, status=$status [serverMessageId isEmpty]")
            return null
        }

        LogTimber.w("update task status start. id=${message.id}, taskId=$taskId, status=$status, serverId=$serverId")

        val id = AiExtractionItemId(serverId, aiExtraction?.sk, AiExtractionType.Task, taskId.toLong())
        return aiManager.aiExtractionActionManager
            .updateStatus(id, status)
            .also {
                LogTimber.w("update task status has finished. id=${message.id}, taskId=$taskId, status=$status, result = ${it != null}")
            }
    }

    /**
     * Thin wrapper that fixes the status to Completed.
     */
    suspend fun requestCompletedTask(message: MessageEntity, taskId: String): AiExtraction? {
        return updateTaskStatus(message, taskId, AiEmailStatus.Completed)
    }

    suspend fun requestIgnoreTask(message: MessageEntity, taskId: String): AiExtraction? {
        return updateTaskStatus(message, taskId, AiEmailStatus.Ignore)
    }

    suspend fun getSupportedModels(): List<AiModelName> {
        val aiManager = nfalManager.createAiManager()
        return aiManager.getSupportedModels()
    }

    /**
     * Exceptions from creating the settings manager are outside the try and propagate. Later
     * failures, or a missing workspace account or email, return false.
     */
    suspend fun changeAiAnswerModel(setting: AiAnswerSetting): Boolean {
        val userSettingsManager = nfalManager.createUserSettingsManager()

        try {
            val account = accountRepository.getWorkspaceAccountOrNull() ?: return false
            val userEmail = account.emailAddress ?: return false
            // Arguments are passed positionally in the order model name, document count, generate
            // model name, so their order must match UserSettingsUpdateRequest.
            val request = UserSettingsUpdateRequest(
                setting.modelName,
                setting.numOfDocument,
                setting.generateModelName
            )

            val result = userSettingsManager.updateUserSettings(userEmail, request)
            // Success means the returned result reports isValid, not merely that the call
            // completed.
            return result.isValid
        } catch (e: Exception) {
            LogTimber.wtf(e)
            return false
        }
    }

    /**
     * Returns null when there is no workspace account or email, or when the lookup throws.
     */
    suspend fun getAiAnswerModel(): AiAnswerSetting? {
        val userSettingsManager = nfalManager.createUserSettingsManager()

        try {
            val account = accountRepository.getWorkspaceAccountOrNull() ?: return null
            val userEmail = account.emailAddress ?: return null

            val result = userSettingsManager.getUserSettings(userEmail)
            // Maps llmModel, generateQueryLlmModel and numDocs positionally into AiAnswerSetting.
            return AiAnswerSetting(result.llmModel, result.generateQueryLlmModel, result.numDocs)
        } catch (e: Exception) {
            LogTimber.wtf(e)
            return null
        }
    }

    suspend fun getAiPromptModels(supportedModels: List<AiModelName>): List<AiPromptModel> {
        val aiManager = nfalManager.createAiManager()
        return aiManager.getAiPromptModels(supportedModels)
    }

    suspend fun changeAiPromptModel(model: AiPromptModel): Boolean {
        val aiManager = nfalManager.createAiManager()
        return aiManager.changeAiPromptModel(model)
    }

    /**
     * An empty id list, disabled AI agent or missing account email returns immediately.
     */
    fun requestRestoreMessage(account: AccountEntity, serverMessageIds: List<String>) {
        if (serverMessageIds.isEmpty()) {
            return
        }
        val provision = workspaceRepository.provision ?: return
        if (provision.enableAiAgent.not()) {
            return
        }

        val email = account.emailAddress ?: return

        // Switching to IO inside the launch frees the single scope thread while the restore
        // ingestion runs.
        scope.launch {
            withContext(Dispatchers.IO) {
                ingestRestoreMessages(email, serverMessageIds)
            }
        }
    }

    /**
     * Same gating and dispatch as requestRestoreMessage, with the delete request type passed
     * through.
     */
    fun requestDeleteMessage(account: AccountEntity, serverMessageIds: List<String>, requestType: DeleteRequest) {
        if (serverMessageIds.isEmpty()) {
            return
        }
        val provision = workspaceRepository.provision ?: return
        if (provision.enableAiAgent.not()) {
            return
        }

        val email = account.emailAddress ?: return

        scope.launch {
            withContext(Dispatchers.IO) {
                ingestDeleteMessages(email, serverMessageIds, requestType)
            }
        }
    }

    /**
     * The message and body are read on the caller's thread. Inside the launch the message is read
     * again by id, so its fields reflect the state at run time while the body is the earlier
     * snapshot.
     */
    fun ingestData(messageId: Long) {
        val provision = workspaceRepository.provision ?: return
        if (provision.enableAiAgent.not()) {
            return
        }

        val message = messageRepository.getMessage(messageId) ?: return
        val bodyEntity = messageRepository.getMessageFullBodyByMessageId(message.id)

        scope.launch {
            try {
                val entity = messageRepository.getMessage(messageId) ?: return@launch
                val account = accountRepository.getAccount(entity.accountKey) ?: return@launch
                val userMail = account.emailAddress ?: return@launch
                // Any Throwable from creating the vault manager falls back to
                // NoOfficeVaultManager.
                val vaultManager = try {
                    nfalManager.createVaultManager()
                } catch (e: Throwable) {
                    NoOfficeVaultManager
                }

                // Messages without To recipients are not ingested.
                val recipients = entity.to?.takeIf { it.isNotEmpty() }?.let { addresses ->
                    val addressSet = Address.parse(addresses).map { it.address }.toSet()
                    addressSet
                } ?: emptyList()
                if (recipients.isEmpty()) {
                    return@launch
                }

                val serverId = entity.serverMessageId
                // A null body snapshot ends the job here, before any text extraction.
                if (serverId.isNullOrEmpty() || bodyEntity == null) {
                    return@launch
                }

                val emailContent = when {
                    bodyEntity.htmlReply.isNullOrBlank().not() -> HtmlToTextConverter.convertHtmlToPlainText(bodyEntity.htmlReply)
                    bodyEntity.htmlContent.isNullOrEmpty().not() -> HtmlToTextConverter.convertHtmlToPlainText(bodyEntity.htmlContent)
                    bodyEntity.textContent.isNullOrEmpty().not() -> bodyEntity.textContent
                    else -> ""
                }

                if (emailContent.isNullOrEmpty()) {
                    return@launch
                }

                val sentDateTime = entity.timeStamp
                // Formatted on the single scope thread, so the shared formatter is used by one
                // caller at a time.
                val sentDateStr = dateFormat.format(sentDateTime)

                // The inner catch logs request and ingest failures. The outer catch covers the
                // lookups and date formatting that come before it.
                try {
                    val request = aiRequestFactory.createEmailRequest(entity, emailContent, serverId)
                    // Combines the factory's email fields with the account's own address as the
                    // mailbox owner; the arguments are positional.
                    val ingestRequest = IngestData(
                        request.emailSubject,
                        request.emailBody,
                        request.fromEmailFull,
                        userMail,
                        request.toList,
                        request.ccList,
                        request.messageId,
                        sentDateStr
                    )
                    vaultManager.ingestData(ingestRequest)
                } catch (e: Exception) {
                    LogTimber.wtf(e)
                }
            } catch (e: Exception) {
                LogTimber.wtf(e)
            }
        }
    }

    /**
     * Differs from ingestRetry only in the source argument it passes.
     */
    suspend fun reIngest(): IngestResult? {
        return ingestInternal("backup_ingest")
    }

    suspend fun ingestRetry(): IngestResult? {
        return ingestInternal(null)
    }

    /**
     * Asks the vault to re-ingest every account, IMAP-style accounts with host credentials and
     * Gmail accounts with an access token, and reports one status per account attempted.
     * Exceptions from creating the vault manager are not caught.
     */
    suspend fun ingestInternal(source: String?): IngestResult? {
        return withContext(Dispatchers.IO) {
            // Accounts skipped with continue add no status, so they cannot make the overall result
            // fail.
            val accounts = accountRepository.getAccounts()
            val results = mutableListOf<IngestRetryStatus>()
            val vaultManager = nfalManager.createVaultManager()

            for (account in accounts) {
                var succeed = false

                // Accounts that are neither personal nor Gmail type skip both branches and are
                // recorded with succeed false.
                if (account.isPersonalProtocolType()) {
                    val recvAuth = accountRepository.getOrCreateHostAuthRecv(account) ?: continue
                    val credential = hostAuthRepository.getOrCreateCredential(recvAuth)
                    val host = recvAuth.address
                    val port = recvAuth.port
                    val userName = recvAuth.loginId
                    // either of the two lowest flag bits marks a secure connection
                    val isSSL = (recvAuth.flags and 1) != 0 || (recvAuth.flags and 2) != 0
                    val isOffice = account.isRendaVanServer()

                    if (!(host.isNullOrEmpty() || userName.isNullOrEmpty())) {
                        // Password logins use "basic". OAuth uses "xoauth2" for accounts matched
                        // by isRendaVanServer and "bearer" otherwise.
                        val authType = if (!recvAuth.isOAuthType) {
                            "basic"
                        } else {
                            if (isOffice) {
                                "xoauth2"
                            } else {
                                "bearer"
                            }
                        }

                        // Only one of oAuthToken and password is set, chosen by whether the host
                        // auth is OAuth.
                        val oAuthToken = if (recvAuth.isOAuthType) {
                            credential.accessToken?.toInsecureString()
                        } else {
                            null
                        }

                        val password = if (!recvAuth.isOAuthType) {
                            recvAuth.password?.toInsecureString()
                        } else {
                            null
                        }

                        val retry = IngestImapRetry(host, port, userName, isSSL, authType, password, oAuthToken, 30, null)
                        // runCatching turns an exception, and getOrNull with ?: turns a null
                        // result, into false, so one failing account does not stop the loop.
                        succeed = runCatching { vaultManager.ingestImapRetry(retry) }.getOrNull() ?: false
                    } else {
                        LogTimber.i("ingest retry skip. host=$host, userName=$userName")
                        continue
                    }
                } else if (account.isGmailProtocolType()) {
                    val userName = account.emailAddress
                    val recvAuth = accountRepository.getOrCreateHostAuthRecv(account) ?: continue
                    val credential = hostAuthRepository.getOrCreateCredential(recvAuth)
                    // Both a non-empty email and a non-empty access token are required; otherwise
                    // the account is logged and skipped.
                    val validAccessToken = credential.accessToken.isNullOrEmpty().not()

                    if (!userName.isNullOrEmpty() && validAccessToken) {
                        val token = credential.accessToken ?: continue
                        val email = userName
                        // A token that converts to null skips the account instead of sending an
                        // empty token.
                        val clientToken = token.toInsecureString() ?: continue

                        val code = IngestGmailRetry(email, clientToken, 30, null)
                        succeed = runCatching { vaultManager.ingestGmailRetry(code) }.getOrNull() ?: false
                    } else {
                        LogTimber.i("ingest retry skip. email=$userName, valid accessToken=$validAccessToken")
                        continue
                    }
                }

                // A null account email is recorded as an empty string.
                val ingestRetryStatus = IngestRetryStatus(account.emailAddress.orEmpty(), succeed)
                results.add(ingestRetryStatus)
            }

            // Overall success means no recorded status failed. Example: statuses [true, false]
            // give false, while an empty list gives true.
            val anyFail = results.any { status -> !status.status }
            IngestResult(anyFail.not(), results)
        }
    }
}
