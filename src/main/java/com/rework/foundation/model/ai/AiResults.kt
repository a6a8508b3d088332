/*
 * Plain value types for what the AI service is asked for or returns: signatures, replies,
 * rewritten queries, document summaries, model choices and answer settings.
 */
package com.rework.foundation.model.ai

/** A signature the AI built for a sender. */
data class AiSignature(val email: String, val signature: String)

/** A reply draft written by the AI. */
data class AiReply(val subject: String?, val body: String)

/** A search query rewritten by the AI into search syntax. */
data class AiSearchFormatting(val query: String)

/**
 * The title and text of a document to be summarised.
 */
data class AiDocumentSummaryRequest(val title: String, val content: String)

/**
 * The summary text the AI returned for a document.
 */
data class AiDocumentSummary(val summary: String)

/** A language model the AI service offers. */
data class AiModelName(val name: String)

/** The model a prompt kind runs on. */
data class AiPromptModel(val prompt: String, val modelName: String)

/** The models and document count the AI answers with. */
data class AiAnswerSetting(
    val modelName: String?,
    val generateModelName: String?,
    val numOfDocument: Int?,
)
