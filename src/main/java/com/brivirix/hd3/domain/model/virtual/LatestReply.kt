/*
 * Groups a reply's optional snippet and AI summary with its required status.
 */
package com.brivirix.hd3.domain.model.virtual

import com.rework.foundation.model.ai.AiSummary

data class LatestReply(
    val snippet: String?,
    val aiSummary: AiSummary?,
    val status: ReplyStatus,
)
