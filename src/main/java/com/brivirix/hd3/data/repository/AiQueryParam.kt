package com.brivirix.hd3.data.repository

import com.rework.foundation.model.ai.AiEmailStatus
import com.rework.foundation.model.ai.AiEmailStatusSelector

/**
 * The AI part of a message list query: whether only tasks assigned to the user count, the AI
 * statuses kept (none: no AI filter), and which status a message shows.
 */
internal data class AiQueryParam(
    val useMyTasks: Boolean,
    val aiStatusOptions: List<AiEmailStatus>,
    val emailStatusSelector: AiEmailStatusSelector
)
