/*
 * Turns each AiManager call into one REST request through VendorApi and parses the JSON reply into
 * foundation models. Email requests are serialized by json(), and ids and emails placed in paths
 * are encoded with Uri.encode as single segments. The per-item extraction status calls live in a
 * nested manager that shares the same api and path builder. No state is kept between calls. The
 * methods that return true do so once the request returns without throwing.
 */
package com.brivirix.hd3.data.manager.vendor

import android.net.Uri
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
import com.rework.foundation.service.ai.manager.AiExtractionActionManager
import com.rework.foundation.service.ai.manager.AiManager
import org.json.JSONArray
import org.json.JSONObject

/** The AI service's client, signed in as the workspace user. */
internal class AiManagerImpl(private val api: VendorApi) : AiManager {

    /**
     * Status changes act on one extracted item. A PUT sends the status enum's name, a DELETE
     * clears it, and both parse the updated extraction from the reply.
     */
    override val aiExtractionActionManager: AiExtractionActionManager = object : AiExtractionActionManager {
        override suspend fun updateStatus(id: AiExtractionItemId, status: AiEmailStatus): AiExtraction? =
            AiExtraction.create(api.put(itemPath(id), JSONObject().put("status", status.name)))

        override suspend fun clearStatus(id: AiExtractionItemId): AiExtraction? = AiExtraction.create(api.delete(itemPath(id)))

        override suspend fun clearAll(serverMessageId: String) {
            // Clears the status of every item under one message with a single DELETE.
            api.delete("extractions/${Uri.encode(serverMessageId)}/status")
        }

        // The message id is encoded. The numeric-like itemId is placed in the path as it stands.
        private fun itemPath(id: AiExtractionItemId) = "extractions/${Uri.encode(id.messageId)}/items/${id.itemId}"
    }

    /**
     * Reads the "enabled" flag of the user record found under the encoded address.
     */
    override suspend fun checkUser(email: String): Boolean? = api.getObject("users/" + Uri.encode(email)).getBoolean("enabled")

    /**
     * The reply is a JSON array. Each object gives one AiSignature from its "email" and
     * "signature" fields.
     */
    override suspend fun generateSignature(emails: List<String>, request: AiEmailRequest): List<AiSignature>? =
        JSONArray(api.post("signatures/generate", JSONObject().put("emails", JSONArray(emails)).put("email", json(request))))
            .mapObjects { AiSignature(it.getString("email"), it.getString("signature")) }

    /**
     * Returns true once the POST has returned.
     */
    override suspend fun createSignature(receivers: List<String>, request: AiEmailRequest): Boolean {
        api.post("signatures", JSONObject().put("receivers", JSONArray(receivers)).put("email", json(request)))
        return true
    }

    override suspend fun createSummary(request: AiEmailRequest): AiSummary? = AiSummary.create(api.post("summaries", json(request)))

    /**
     * Sends the same body as createSummary, with the existing=true query added.
     */
    override suspend fun emailSummary(request: AiEmailRequest, isBatch: Boolean): AiSummary? =
        AiSummary.create(api.post("summaries?existing=true", json(request)))

    override suspend fun getSummary(serverMessageId: String): AiSummary? = AiSummary.create(api.get("summaries/" + Uri.encode(serverMessageId)))

    /**
     * The body is a bare JSON array of ids. Each object in the reply array is re-serialized and
     * parsed by AiSummary.create.
     */
    override suspend fun getBatchSummary(serverMessageIds: List<String>): List<AiSummary> =
        JSONArray(api.post("summaries/batch", JSONArray(serverMessageIds))).mapObjects { AiSummary.create(it.toString())!! }

    override suspend fun getExtraction(serverMessageId: String): AiExtraction? = AiExtraction.create(api.get("extractions/" + Uri.encode(serverMessageId)))

    override suspend fun getBatchExtraction(serverMessageIds: List<String>): List<AiExtraction> =
        JSONArray(api.post("extractions/batch", JSONArray(serverMessageIds))).mapObjects { AiExtraction.create(it.toString())!! }

    /**
     * Same body as createExtraction, with the existing=true query.
     */
    override suspend fun getOrCreateExtraction(request: AiEmailRequest, isUserAction: Boolean): AiExtraction? =
        AiExtraction.create(api.post("extractions?existing=true", json(request)))

    override suspend fun createExtraction(request: AiEmailRequest): AiExtraction? = AiExtraction.create(api.post("extractions", json(request)))

    /**
     * When getObjectOrNull gives no object, the result is null. Otherwise the long "feedback"
     * value is mapped by AiFeedBack.of.
     */
    override suspend fun getFeedback(feedbackType: FeedbackType, internetMessageId: String): AiFeedBack? =
        api.getObjectOrNull(feedbackPath(feedbackType, internetMessageId))?.let { AiFeedBack.of(it.getLong("feedback")) }

    /**
     * The feedback is sent as its value field together with the free-text reason.
     */
    override suspend fun sendFeedback(feedbackType: FeedbackType, internetMessageId: String, feedback: AiFeedBack, reason: String): Boolean {
        api.put(feedbackPath(feedbackType, internetMessageId), JSONObject().put("feedback", feedback.value).put("reason", reason))
        return true
    }

    override suspend fun createDocumentSummary(request: AiDocumentSummaryRequest): AiDocumentSummary? =
        AiDocumentSummary(api.postObject("documents/summary", JSONObject().put("title", request.title).put("content", request.content)).getString("summary"))

    /**
     * The reply's subject may be absent and is read as null. Its body is required.
     */
    override suspend fun createReply(request: AiEmailRequest, outputLanguage: String, userIntent: String, sender: String): AiReply? {
        val reply = api.postObject("replies", JSONObject().put("email", json(request)).put("outputLanguage", outputLanguage)
            .put("userIntent", userIntent).put("sender", sender))
        return AiReply(reply.stringOrNull("subject"), reply.getString("body"))
    }

    override suspend fun searchFormatting(query: String): AiSearchFormatting? =
        AiSearchFormatting(api.postObject("search", JSONObject().put("query", query)).getString("query"))

    /**
     * The reply is an array of plain strings, each wrapped as an AiModelName.
     */
    override suspend fun getSupportedModels(): List<AiModelName> = api.getArray("models").strings().map(::AiModelName)

    /**
     * Keeps only prompts whose model the caller supports. For example, supported [a, b] and
     * prompts (p1, a), (p2, c) give only (p1, a).
     */
    override suspend fun getAiPromptModels(supportedModels: List<AiModelName>): List<AiPromptModel> =
        api.getArray("prompts").mapObjects { AiPromptModel(it.getString("prompt"), it.getString("modelName")) }
            .filter { model -> supportedModels.any { it.name == model.modelName } }

    /**
     * The prompt text itself is the path segment, encoded. Only the model name is sent in the
     * body.
     */
    override suspend fun changeAiPromptModel(model: AiPromptModel): Boolean {
        api.put("prompts/" + Uri.encode(model.prompt), JSONObject().put("modelName", model.modelName))
        return true
    }

    /**
     * The workflow's extract runs one batch extraction over the request's message ids.
     */
    override fun createAiWorkflow(action: AiAction, retryPolicy: RetryPolicy): AiWorkflow = object : AiWorkflow(retryPolicy) {
        override suspend fun extract(request: AiExtractionRequest): List<AiExtraction> = getBatchExtraction(request.messages)
    }

    /**
     * The feedback type's toString is put into the path as it stands. Only the message id is
     * encoded.
     */
    private fun feedbackPath(type: FeedbackType, internetMessageId: String) = "feedback/$type/" + Uri.encode(internetMessageId)

    /**
     * Address lists are sent as JSON arrays. With org.json, putting a null value removes the key,
     * so null fields are left out of the object.
     */
    private fun json(request: AiEmailRequest) = JSONObject().put("emailId", request.emailId).put("body", request.body)
        .put("fromAddress", request.fromAddress).put("toAddress", JSONArray(request.toAddress)).put("ccAddress", JSONArray(request.ccAddress))
        .put("subject", request.subject).put("replyTo", request.replyTo).put("receivedDateTime", request.receivedDateTime)
}
