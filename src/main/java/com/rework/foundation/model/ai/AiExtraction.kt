/*
 * Models what the AI service extracted from a message and turns it into a single status for the
 * list. AiExtraction and IgnoreTaskId are decoded from JSON with aiJson, and blank or malformed
 * text yields null or an empty list instead of an exception. toStatus combines an extraction, the
 * user's ignored task ids and a selector into one AiEmailStatus.
 */
package com.rework.foundation.model.ai

import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer

/**
 * The kind of an extracted item; toDebugLog prints one count for each entry, and toStatus reads
 * only Task and Event.
 */
enum class AiExtractionType {
    Event,
    Task,
    Info
}

/** One event, task or piece of information the AI found in a message. */
@Serializable
data class AiExtractionItem(
    val id: Long,
    val type: AiExtractionType,
    val title: String = "",
    val status: AiEmailStatus? = null,
    val startTime: Long? = null,
    val endTime: Long? = null,
    val assignees: List<String> = emptyList(),
)

/** Addresses one extracted item of a message on the AI service. */
data class AiExtractionItemId(
    val messageId: String,
    val sk: String?,
    val type: AiExtractionType,
    val itemId: Long,
)

/** What the AI extracted from one message, kept as JSON in the message row. */
@Serializable
data class AiExtraction(
    var messageId: String,
    val sk: String? = null,
    val extractions: List<AiExtractionItem> = emptyList(),
) {
    /**
     * Counts are logged for every type, zeros included, with no titles or content: for example
     * AiExtraction[m1, event=1, task=2, info=0].
     */
    fun toDebugLog(): String {
        val counts = AiExtractionType.entries.joinToString(", ") { type ->
            "${type.name.lowercase()}=${extractions.count { it.type == type }}"
        }
        return "AiExtraction[$messageId, $counts]"
    }

    companion object {
        fun create(json: String?): AiExtraction? {
            if (json.isNullOrBlank()) return null
            // Decoding errors are swallowed, so a malformed row reads the same as an empty one:
            // null.
            return runCatching { aiJson.decodeFromString(serializer(), json) }.getOrNull()
        }

        /**
         * The status a message shows for [selector]. Tasks: ignored tasks (by item status or in
         * [ignoreUnifiedTaskIds]) are left out, and the most pressing status of the rest wins
         * (Overdue, Requested, InProgress, then Completed). Events: Calendar while one of them has
         * not ended, PastCalendar once all have. No item of the kind gives null.
         */
        fun toStatus(
            aiExtraction: AiExtraction?,
            ignoreUnifiedTaskIds: List<IgnoreTaskId>,
            selector: AiEmailStatusSelector,
            now: Long = System.currentTimeMillis(),
        ): AiEmailStatus? {
            // A null extraction gives null for both selectors, before the ignore list is read.
            val items = aiExtraction?.extractions ?: return null
            return when (selector) {
                AiEmailStatusSelector.Task -> {
                    // Ignored ids are matched against each item's id; the status stored in
                    // IgnoreTaskId is not consulted, and the list applies to tasks only.
                    val ignored = ignoreUnifiedTaskIds.map { it.persistentId }.toSet()
                    // A task without a status counts as Requested.
                    val statuses = items
                        .filter { it.type == AiExtractionType.Task && it.id !in ignored && it.status != AiEmailStatus.Ignore }
                        .map { it.status ?: AiEmailStatus.Requested }
                    // Example: tasks that are Completed, InProgress and without status give
                    // Requested, since Overdue is absent. Statuses outside TASK_ORDER, such as
                    // Calendar, never win, and when only those remain the result is null.
                    TASK_ORDER.firstOrNull { it in statuses }
                }
                AiEmailStatusSelector.Calendar -> {
                    val events = items.filter { it.type == AiExtractionType.Event && it.status != AiEmailStatus.Ignore }
                    when {
                        events.isEmpty() -> null
                        // An event with neither an end nor a start is treated as never ending, and
                        // one ending exactly at now still counts as not ended. Example: events
                        // ending yesterday and tomorrow give Calendar.
                        events.any { (it.endTime ?: it.startTime ?: Long.MAX_VALUE) >= now } -> AiEmailStatus.Calendar
                        else -> AiEmailStatus.PastCalendar
                    }
                }
            }
        }

        private val TASK_ORDER = listOf(
            AiEmailStatus.Overdue, AiEmailStatus.Requested, AiEmailStatus.InProgress, AiEmailStatus.Completed
        )
    }
}

/** A task the user ignored across all accounts, kept as a JSON list in the message row. */
@Serializable
data class IgnoreTaskId(val persistentId: Long, val status: AiEmailStatus? = null) {
    companion object {
        fun decode(json: String?): List<IgnoreTaskId> {
            if (json.isNullOrBlank()) return emptyList()
            // Malformed JSON gives an empty list, the same as no JSON, so no task counts as
            // ignored.
            return runCatching { aiJson.decodeFromString(ListSerializer(serializer()), json) }.getOrDefault(emptyList())
        }
    }
}

/** An event the user ignored across all accounts, kept as a JSON list in the message row. */
@Serializable
data class IgnoreEventId(val persistentId: Long)
