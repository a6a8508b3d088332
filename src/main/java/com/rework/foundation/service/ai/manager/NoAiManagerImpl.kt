/*
 * A do-nothing AiManager singleton: every member answers at once with a constant and has no other
 * effect, so code that holds an AiManager can keep running when no real one exists. Lookups and
 * creations give null, list queries give empty lists, and calls that report success give false, so
 * callers must already read those results as "nothing found" or "not done". The extraction action
 * manager and each created workflow are just as inert. A workflow still carries the retry policy
 * it was given, because AiWorkflow's constructor requires one.
 */
package com.rework.foundation.service.ai.manager

import com.brivirix.hd3.domain.manager.AiAction
import com.brivirix.hd3.domain.manager.AiExtractionRequest
import com.brivirix.hd3.domain.manager.AiWorkflow
import com.brivirix.hd3.domain.manager.RetryPolicy
import com.rework.foundation.model.ai.AiDocumentSummary
import com.rework.foundation.model.ai.AiDocumentSummaryRequest
import com.rework.foundation.model.ai.AiEmailRequest
import com.rework.foundation.model.ai.AiEmailStatus
import com.rework.foundation.model.ai.AiExtraction
import com.rework.foundation.model.ai.AiExtractionItemId
import com.rework.foundation.model.ai.AiFeedBack
import com.rework.foundation.model.ai.AiModelName
import com.rework.foundation.model.ai.AiPromptModel
import com.rework.foundation.model.ai.AiReply
import com.rework.foundation.model.ai.AiSearchFormatting
import com.rework.foundation.model.ai.AiSignature
import com.rework.foundation.model.ai.AiSummary
import com.rework.foundation.model.ai.FeedbackType

/** The AI manager used when none can be created: it does nothing and finds nothing. */
object NoAiManagerImpl : AiManager {
    /**
     * One anonymous object, built when the singleton is first initialised. Its status updates and
     * clears return null, and clearAll does nothing, whatever id or message id is passed.
     */
    override val aiExtractionActionManager: AiExtractionActionManager = object : AiExtractionActionManager {
        override suspend fun updateStatus(id: AiExtractionItemId, status: AiEmailStatus): AiExtraction? = null
        override suspend fun clearStatus(id: AiExtractionItemId): AiExtraction? = null
        override suspend fun clearAll(serverMessageId: String) = Unit
    }

    /**
     * Null here, neither true nor false, so the check leaves the user's status unknown.
     */
    override suspend fun checkUser(email: String): Boolean? = null
    override suspend fun generateSignature(emails: List<String>, request: AiEmailRequest): List<AiSignature>? = null
    /**
     * False for any receivers, so a caller reads every signature as not created.
     */
    override suspend fun createSignature(receivers: List<String>, request: AiEmailRequest): Boolean = false
    override suspend fun createSummary(request: AiEmailRequest): AiSummary? = null
    override suspend fun emailSummary(request: AiEmailRequest, isBatch: Boolean): AiSummary? = null
    override suspend fun getSummary(serverMessageId: String): AiSummary? = null
    /**
     * Empty rather than null, because the return type is non-nullable; a batch of any size yields
     * no summaries.
     */
    override suspend fun getBatchSummary(serverMessageIds: List<String>): List<AiSummary> = emptyList()
    override suspend fun getExtraction(serverMessageId: String): AiExtraction? = null
    override suspend fun getBatchExtraction(serverMessageIds: List<String>): List<AiExtraction> = emptyList()
    /**
     * Null whether or not it was a user action, so nothing is looked up and nothing is created.
     */
    override suspend fun getOrCreateExtraction(request: AiEmailRequest, isUserAction: Boolean): AiExtraction? = null
    override suspend fun createExtraction(request: AiEmailRequest): AiExtraction? = null
    override suspend fun getFeedback(feedbackType: FeedbackType, internetMessageId: String): AiFeedBack? = null
    /**
     * The feedback and reason are dropped, and false is returned for every feedback type.
     */
    override suspend fun sendFeedback(feedbackType: FeedbackType, internetMessageId: String, feedback: AiFeedBack, reason: String): Boolean = false
    override suspend fun createDocumentSummary(request: AiDocumentSummaryRequest): AiDocumentSummary? = null
    override suspend fun createReply(request: AiEmailRequest, outputLanguage: String, userIntent: String, sender: String): AiReply? = null
    override suspend fun searchFormatting(query: String): AiSearchFormatting? = null
    /**
     * No supported models, and getAiPromptModels below yields none even when it is given a
     * non-empty list.
     */
    override suspend fun getSupportedModels(): List<AiModelName> = emptyList()
    override suspend fun getAiPromptModels(supportedModels: List<AiModelName>): List<AiPromptModel> = emptyList()
    /**
     * False: a model change is never applied.
     */
    override suspend fun changeAiPromptModel(model: AiPromptModel): Boolean = false
    /**
     * Each call builds a fresh workflow object. The action is ignored, and only retryPolicy
     * reaches the AiWorkflow constructor.
     */
    override fun createAiWorkflow(action: AiAction, retryPolicy: RetryPolicy): AiWorkflow = object : AiWorkflow(retryPolicy) {
        // Extraction yields an empty list for every request.
        override suspend fun extract(request: AiExtractionRequest): List<AiExtraction> = emptyList()
    }
}
