/*
 * Checks the two interactor kinds with small subclasses. A result interactor returns a flow that
 * reruns doWork each time it is collected. A broadcast interactor's observe() stream rebuilds its
 * source on every invoke and leaves out null values.
 */
package com.brivirix.hd3.domain.interactor

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InteractorTest {
    /**
     * Counts doWork calls, so the test can tell how many times collecting reran the work.
     */
    private class Doubler : ResultInteractor<Int, Int>() {
        var runs = 0
        override suspend fun doWork(params: Int): Int {
            runs++
            return params * 2
        }
    }

    private class Reader : BroadcastInteractor<Unit, String>() {
        var reads = 0
        /**
         * Emits null first, then a string numbered by how many times the flow has been built. This
         * tests both the null filtering and the rebuild count.
         */
        override fun createObservable(params: Unit): Flow<String?> {
            reads++
            return flowOf(null, "read $reads")
        }
    }

    @Test
    fun resultInteractorRunsOncePerCollection() = runBlocking {
        val doubler = Doubler()
        val flow = doubler(21)
        // Creating the flow runs nothing; the work starts only when the flow is collected.
        assertEquals(0, doubler.runs)
        assertEquals(listOf(42), flow.toList())
        assertEquals(listOf(42), flow.toList())
        // Two collections gave two runs. executeSync then runs the work directly and returns 4
        // doubled, which is 8.
        assertEquals(2, doubler.runs)
        assertEquals(8, doubler.executeSync(4))
    }

    @Test
    fun broadcastInteractorReReadsOnEveryInvokeAndDropsNulls() = runBlocking {
        val reader = Reader()
        val seen = mutableListOf<String>()
        withTimeout(5_000) {
            val observer = launch { reader.observe().collect { seen.add(it) } }
            assertTrue(reader(Unit))
            // Yielding lets the launched collector run on the single runBlocking thread until it
            // has seen the first value.
            while (seen.size < 1) yield()
            // Equal params still count as a new broadcast.
            reader(Unit)
            while (seen.size < 2) yield()
            observer.cancel()
        }
        assertEquals(listOf("read 1", "read 2"), seen)
    }
}
