/*
 * Drives AiWorkflow through a subclass whose extract throws for a set number of calls, to check
 * how RetryPolicy decides between a late success and an Error state.
 */
package com.brivirix.hd3.domain.manager

import com.rework.foundation.model.ai.AiExtraction
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AiWorkflowTest {
    private class FailingWorkflow(policy: RetryPolicy, private var failures: Int) : AiWorkflow(policy) {
        override suspend fun extract(request: AiExtractionRequest): List<AiExtraction> {
            // The postfix decrement compares before it decrements, so with failures = 2 the first
            // two calls throw and the third succeeds. The counter is shared by all attempts.
            if (failures-- > 0) error("service unavailable")
            return request.messages.map { AiExtraction(it) }
        }
    }

    private val request = AiExtractionRequest(listOf("m1", "m2"), listOf(ExtractionType.Address), AiProviderType.AI_PROVIDER_AUTO)

    private fun states(workflow: AiWorkflow) = runBlocking {
        coroutineScope { scopedWorkflow(workflow).extract(this, request).toList() }
    }

    @Test
    fun failedExtractionIsRetriedThenEndsInError() {
        // maxRetries = 2 gives one attempt plus two retries, enough to outlast two failures. With
        // maxRetries = 1 there are only two attempts, so the flow ends in Error right after
        // Loading.
        val retried = states(FailingWorkflow(RetryPolicy(maxRetries = 2, delayMillis = 0), failures = 2))
        assertEquals(listOf(AiState.Loading, AiState.Success(AiExtraction("m1")), AiState.Success(AiExtraction("m2"))), retried)

        val failed = states(FailingWorkflow(RetryPolicy(maxRetries = 1, delayMillis = 0), failures = 2))
        assertEquals(AiState.Loading, failed[0])
        assertTrue(failed.size == 2 && failed[1] is AiState.Error)
    }
}
