/*
 * Fetches AI feedback of the given type for one message by its internet message id. A null or
 * empty id returns null before any manager is created. Errors from the manager propagate to the
 * caller.
 */
package com.brivirix.hd3.domain.manager

import com.rework.foundation.model.ai.AiFeedBack
import com.rework.foundation.model.ai.FeedbackType

internal suspend fun getFeedbackJob(
    internetMessageId: String?,
    controller: AiIntelligenceController,
    feedbackType: FeedbackType): AiFeedBack? {
    if (internetMessageId.isNullOrEmpty()) {
        return null
    }
    val aiManager = controller.nfalManager.createAiManager()
    return aiManager.getFeedback(feedbackType, internetMessageId)
}
