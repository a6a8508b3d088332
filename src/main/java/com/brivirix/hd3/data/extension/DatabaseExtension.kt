/*
 * Runs a block on a SQLDelight Transacter and retries it while SQLite reports the database as
 * locked. The blocking variant sleeps the thread between attempts, and the suspending variant
 * delays the coroutine instead; any other exception propagates at once.
 */
package com.brivirix.hd3.data.extension

import app.cash.sqldelight.Transacter
import com.brivirix.hd3.LogTimber
import kotlinx.coroutines.delay

fun Transacter.executeWithRetry(block: Transacter.() -> Unit) {
    // Up to 25 attempts, 100 ms apart, so a database that stays locked is retried for about 2.5
    // seconds before the error is rethrown.
    var retryCount = 25
    val retryDelaMs = 100L
    var lastException: java.lang.Exception? = null
    while (retryCount > 0) {
        try {
            return block.invoke(this)
        } catch (e: Exception) {
            // The busy condition is detected only by the message text; an exception with a null
            // message is never retried.
            if (e.message?.contains("database is locked") == true) {
                lastException = e
                LogTimber.v("[retry count=$retryCount] busy error : ${e.message}")
                retryCount--
                try {
                    Thread.sleep(retryDelaMs)
                } catch (ignore: java.lang.Exception) {
                }
            } else {
                throw e
            }
        }
    }
    throw (lastException ?: java.lang.Exception("busy error [database is locked]"))
}

suspend fun Transacter.suspendExecuteWithRetry(block: suspend Transacter.() -> Unit) {
    // Same limits as the blocking version, but delay frees the thread between attempts instead of
    // holding it.
    var retryCount = 25
    val retryDelaMs = 100L
    var lastException: java.lang.Exception? = null
    while (retryCount > 0) {
        try {
            return block.invoke(this)
        } catch (e: Exception) {
            if (e.message?.contains("database is locked") == true) {
                lastException = e
                LogTimber.v("[retry count=$retryCount] busy error : ${e.message}")
                retryCount--
                delay(retryDelaMs)
            } else {
                throw e
            }
        }
    }
    throw (lastException ?: java.lang.Exception("busy error [database is locked]"))
}
