/*
 * Runs one AI email summary request and stores the result in a shared reference for a waiting
 * thread. The latch is counted down in finally, so a waiter is released even when the request
 * throws, leaving the reference unchanged.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.domain.entity.MessageEntity
import com.rework.foundation.model.ai.AiSummary
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

internal suspend fun createEmailSummeryJob(aiResults: Ref.ObjectRef<AiSummary?>, controller: AiIntelligenceController, message: MessageEntity, countDownLatch: CountDownLatch) {
    try {
        aiResults.element = controller.emailSummeryAsync(message, false)
    } catch (e: Exception) {
        LogTimber.wtf(e)
    } finally {
        countDownLatch.countDown()
    }
}
