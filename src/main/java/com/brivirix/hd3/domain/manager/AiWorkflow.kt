/*
 * Holds the types of an AI extraction and runs one with retries. A subclass of AiWorkflow
 * implements extract, scopedWorkflow wraps it, and ScopedAiWorkflow.extract turns its answers into
 * a stream of AiState values.
 */
package com.brivirix.hd3.domain.manager

import com.rework.foundation.model.ai.AiExtraction
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.produce
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

/** What an AI workflow is created for. */
enum class AiAction {
    Extraction
}

/** How often a failed AI request is tried again, and how long to wait before each try. */
data class RetryPolicy(val maxRetries: Int, val delayMillis: Long) {
    companion object {
        /**
         * Up to 2 retries, 1 s apart: at most 3 calls and 2 s of waiting.
         */
        val Default = RetryPolicy(maxRetries = 2, delayMillis = 1_000)
    }
}

/** What an extraction looks for in a message. */
enum class ExtractionType {
    Address,
    MeetingNotes
}

/** Which AI provider answers a request; AUTO leaves the choice to the service. */
enum class AiProviderType {
    AI_PROVIDER_AUTO
}

/** An extraction of [extractionTypes] from the messages with the server message ids [messages]. */
data class AiExtractionRequest(
    val messages: List<String>,
    val extractionTypes: List<ExtractionType>,
    val provider: AiProviderType
)

/** The states one request of a workflow passes through. */
sealed class AiState {
    data object Loading : AiState()

    data class Success<T>(val data: T) : AiState()

    data class Error(val cause: Throwable) : AiState()
}

/** One AI action as an AiManager runs it against its service, with the retry policy it was created with. */
abstract class AiWorkflow(val retryPolicy: RetryPolicy) {
    /** One AiExtraction, keyed by server message id, for each message of [request] the service answers for. */
    abstract suspend fun extract(request: AiExtractionRequest): List<AiExtraction>
}

/**
 * A convenience wrapper with no state beyond the workflow.
 */
fun scopedWorkflow(workflow: AiWorkflow) = ScopedAiWorkflow(workflow)

/** Runs the requests of [workflow] in the coroutine scope its caller hands in. */
class ScopedAiWorkflow(private val workflow: AiWorkflow) {
    /**
     * Starts the extraction in [scope], so the scope waits for it: Loading first, then one Success
     * per extraction. A failing request is tried again as the workflow's RetryPolicy allows; the
     * last failure ends the flow with one Error.
     */
    fun extract(scope: CoroutineScope, request: AiExtractionRequest): Flow<AiState> = scope.produce {
        // Sent once, before the first try and not again on retries. The channel of produce has no
        // buffer by default, so each send waits for the collector.
        send(AiState.Loading)
        val policy = workflow.retryPolicy
        var attempt = 0
        while (true) {
            val extractions = try {
                workflow.extract(request)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Post-increment makes maxRetries count retries, not calls. With 2, the checks are
                // 0<2 and 1<2, which retry, then 2<2, which sends Error: 3 calls in all. With 0,
                // the first failure sends Error.
                if (attempt++ < policy.maxRetries) {
                    delay(policy.delayMillis)
                    continue
                }
                send(AiState.Error(e))
                return@produce
            }
            // An empty result ends the flow after Loading without any Success.
            extractions.forEach { send(AiState.Success(it)) }
            return@produce
        }
    }.receiveAsFlow()
}
