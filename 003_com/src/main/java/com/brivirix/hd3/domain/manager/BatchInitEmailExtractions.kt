package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.domain.entity.MessageEntity
import com.rework.foundation.model.ai.AiExtraction
import com.rework.foundation.service.ai.manager.AiManager

suspend fun batchInitEmailExtractions(
    chunked: List<List<MessageEntity>>,
    messages: List<MessageEntity>,
    aiResults: MutableMap<String?, AiExtraction>,
    manager: AiManager
) {
    val results = arrayListOf<AiExtraction>()
    // A failing chunk stops the loop, but extractions from earlier chunks are still stored.
    try {
        for (chuck in chunked) {
            val serverMessageIds = chuck.mapNotNull { it.serverMessageId }
            val batchResult = manager.getBatchExtraction(serverMessageIds)
            results.addAll(batchResult)
        }
    } catch (e: Exception) {
        LogTimber.wtf(e)
    }

    // For duplicate serverMessageIds the last message wins. An extraction with no matching message
    // gets a null key.
    val localMap = messages.associateBy { it.serverMessageId }
    val serverIdToExtractionResult =
        results.map { Pair(localMap[it.messageId]?.serverId, it) }

    aiResults.putAll(serverIdToExtractionResult)
}
