/*
 * Declares the client through which message features reach the AI service. Summaries and
 * extractions come in get, create and get-or-create forms, singly or in batches keyed by server
 * message id. Feedback is read and sent per internet message id and result type. Model settings
 * are read by passing in the supported list first, then changed one prompt at a time. Status
 * changes of extraction items go through the separate AiExtractionActionManager, and
 * createAiWorkflow wraps an AiAction with a RetryPolicy.
 */
package com.rework.foundation.service.ai.manager

import com.brivirix.hd3.domain.manager.AiAction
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

/**
 * Client of the AI service: summaries, extractions, signatures, replies and feedback for the
 * messages it is sent. Its HTTP client comes with the service's replacement server.
 */
interface AiManager {
    val aiExtractionActionManager: AiExtractionActionManager

    suspend fun checkUser(email: String): Boolean?

    suspend fun generateSignature(emails: List<String>, request: AiEmailRequest): List<AiSignature>?

    suspend fun createSignature(receivers: List<String>, request: AiEmailRequest): Boolean

    /** Asks for a new summary even when the service has one. */
    suspend fun createSummary(request: AiEmailRequest): AiSummary?

    /** Returns the service's summary, creating it when there is none. */
    suspend fun emailSummary(request: AiEmailRequest, isBatch: Boolean): AiSummary?

    suspend fun getSummary(serverMessageId: String): AiSummary?

    suspend fun getBatchSummary(serverMessageIds: List<String>): List<AiSummary>

    /**
     * Reads an existing extraction only; null means there is none to return.
     */
    suspend fun getExtraction(serverMessageId: String): AiExtraction?

    suspend fun getBatchExtraction(serverMessageIds: List<String>): List<AiExtraction>

    /**
     * isUserAction separates a request the user started from an automatic one.
     */
    suspend fun getOrCreateExtraction(request: AiEmailRequest, isUserAction: Boolean): AiExtraction?

    suspend fun createExtraction(request: AiEmailRequest): AiExtraction?

    suspend fun getFeedback(feedbackType: FeedbackType, internetMessageId: String): AiFeedBack?

    suspend fun sendFeedback(feedbackType: FeedbackType, internetMessageId: String, feedback: AiFeedBack, reason: String): Boolean

    /**
     * Works on a document's title and text, not on a message request.
     */
    suspend fun createDocumentSummary(request: AiDocumentSummaryRequest): AiDocumentSummary?

    suspend fun createReply(request: AiEmailRequest, outputLanguage: String, userIntent: String, sender: String): AiReply?

    suspend fun searchFormatting(query: String): AiSearchFormatting?

    suspend fun getSupportedModels(): List<AiModelName>

    /**
     * Takes the supported models as input, so getSupportedModels is called first.
     */
    suspend fun getAiPromptModels(supportedModels: List<AiModelName>): List<AiPromptModel>

    /**
     * Returns whether the change was accepted.
     */
    suspend fun changeAiPromptModel(model: AiPromptModel): Boolean

    /**
     * Not suspending: it only builds the workflow, and running it is left to AiWorkflow.
     */
    fun createAiWorkflow(action: AiAction, retryPolicy: RetryPolicy): AiWorkflow
}

/** Changes the status of the items of one extraction; each call returns the updated extraction. */
interface AiExtractionActionManager {
    /**
     * updateStatus and clearStatus act on one item and return the extraction after the change, or
     * null; clearAll covers a whole message and returns nothing.
     */
    suspend fun updateStatus(id: AiExtractionItemId, status: AiEmailStatus): AiExtraction?

    suspend fun clearStatus(id: AiExtractionItemId): AiExtraction?

    suspend fun clearAll(serverMessageId: String)
}
