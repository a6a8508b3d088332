package com.brivirix.hd3.domain.bridge

import com.rework.foundation.model.appconfig.AppCalDAVConfiguration
import com.rework.foundation.model.appconfig.AppCardDAVConfiguration
import com.rework.foundation.model.calcarddav.DavValidateResult
import com.rework.foundation.service.calcarddav.manager.DavResourceManager
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * This is a bridge class to help the call of DavResourceManger in Java,
 * blocking the caller until the suspending check has finished.
 */
class DavResourceManagerBridge(private val davResourceManager: DavResourceManager) {

    fun checkSetting(calDavConfig: AppCalDAVConfiguration?, cardDavConfig: AppCardDAVConfiguration?): DavValidateResult? {
        var cdResult: DavValidateResult? = null
        // A count of one is enough: the finally block counts down exactly once, whether the check
        // returns or throws.
        val latch = CountDownLatch(1)
        // Written inside the coroutine and read after await; countDown before await returns makes
        // these writes visible to the caller.
        var error: Exception? = null

        // Create a new CoroutineScope with IO dispatcher
        val scope = CoroutineScope(Dispatchers.IO)
        scope.launch {
            try {
                // Execute checkSetting within the coroutine context
                cdResult = davResourceManager.checkSetting(calDavConfig, cardDavConfig)
            } catch (e: Exception) {
                // Only Exceptions are kept and rethrown; another Throwable still counts down, so
                // the caller gets null.
                error = e
            } finally {
                // Countdown after task completed or errored
                latch.countDown()
            }
        }

        // Wait for coroutine to complete
        latch.await()

        //re-throw the exception
        error?.let { throw it }
        return cdResult
    }

    /**
     * Blocks the caller the same way as the configuration overload.
     */
    fun checkSetting(serverAddress: String): DavValidateResult? {
        var cdResult: DavValidateResult? = null
        val latch = CountDownLatch(1)
        var error: Exception? = null

        // Create a new CoroutineScope with IO dispatcher
        val scope = CoroutineScope(Dispatchers.IO)
        scope.launch {
            try {
                // Execute checkSetting within the coroutine context
                cdResult = davResourceManager.checkSetting(serverAddress)
            } catch (e: Exception) {
                error = e
            } finally {
                // Countdown after task completed or errored
                latch.countDown()
            }
        }

        // Wait for coroutine to complete
        latch.await()

        //re-throw the exception
        error?.let { throw it }
        return cdResult
    }

}
