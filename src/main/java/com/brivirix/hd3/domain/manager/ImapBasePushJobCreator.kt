/*
 * Common push scheduling: start, per-account stop, timed wake-ups and their cancellation.
 */
package com.brivirix.hd3.domain.manager

interface ImapBasePushJobCreator {
    fun pushStart()

    fun pushStop(accountId: Long)

    fun pushWakeUp(nextIntervalSec: Int)

    fun cancelPushWakeUp()
}
