package com.brivirix.hd3.api.imap.store

import java.util.concurrent.Callable
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * A utility class to execute a blocking task with a timeout.
 *
 * If the task exceeds the specified timeout duration, it is cancelled.
 *
 * @property timeout The maximum duration to wait for the task to complete.
 * @property timeoutUnit The time unit of the `timeout` argument.
 */
class ImapWatchDogStopper(
    private val timeout: Int = 10,
    private val timeoutUnit: TimeUnit = TimeUnit.MINUTES
) {
    /**
     * Single-threaded executor used to schedule timeout for blocking tasks.
     */
    private val executor: ScheduledExecutorService = Executors.newScheduledThreadPool(1)

    /**
     * Executor that runs the blocking tasks, so that a timed-out task can be interrupted.
     */
    private val taskExecutor = Executors.newCachedThreadPool()

    /**
     * Executes the given [task] with the default timeout set in the constructor.
     *
     * If the task does not complete within the timeout period, it will be cancelled.
     *
     * @param task The blocking operation to execute.
     * @return A [Future] representing the asynchronous result. It completes exceptionally
     * with a [TimeoutException] if the operation times out.
     */
    fun <T> executeWithTimeout(task: Callable<T>): Future<T> {
        // The returned future is completed by whichever finishes first, the task or the timeout
        // check. CompletableFuture ignores any later completion.
        val future = CompletableFuture<T>()

        // Submit the task asynchronously
        val taskFuture = taskExecutor.submit(Runnable {
            try {
                val result = task.call()
                future.complete(result)  // Task completed successfully
            } catch (e: Exception) {
                // Exceptions thrown by the task reach the caller through the returned future and
                // are not thrown here.
                future.completeExceptionally(e)  // Task failed
            }
        })

        // Schedule a cancellation attempt if the task takes too long
        executor.schedule({
            // If the task already finished, this check does nothing, so a late timer never
            // replaces a real result.
            if (!future.isDone) {
                future.completeExceptionally(TimeoutException("Operation timed out after $timeout $timeoutUnit"))
                taskFuture.cancel(true) // Cancel the task
            }
        }, timeout.toLong(), timeoutUnit)

        return future
    }

    /**
     * Shuts down the executor. Should be called when the watchdog is no longer needed.
     */
    fun shutdown() {
        // After shutdown, a later executeWithTimeout call throws RejectedExecutionException when
        // it submits its task.
        executor.shutdown()
        taskExecutor.shutdown()
    }
}
