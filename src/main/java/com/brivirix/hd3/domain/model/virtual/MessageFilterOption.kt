/*
 * Defines the closed set of message filters and flags the ones that depend on AI data.
 */
package com.brivirix.hd3.domain.model.virtual

import com.rework.foundation.model.ai.AiEmailStatus

sealed class MessageFilterOption(val isAiFilter: Boolean = false) {
    data object Unread : MessageFilterOption()
    data object Attachment : MessageFilterOption()
    data object Important : MessageFilterOption()
    data object ToMe : MessageFilterOption()
    data object AiEvents : MessageFilterOption(true)
    data object AiTasks : MessageFilterOption(true)
    data object AiMyTasks : MessageFilterOption(true)
    data class AiStatus(
        val status: AiEmailStatus
    ) : MessageFilterOption(true) {
        companion object {
            val allStatus = AiEmailStatus.entries
                .filter { it.visible }
            /**
             * Visible statuses minus the two calendar ones, so an invisible status is never
             * included.
             */
            val tasksStatus = AiEmailStatus.entries
                .filter { it != AiEmailStatus.Calendar && it != AiEmailStatus.PastCalendar && it.visible }
            /**
             * Unlike the other two lists, this one does not check visibility.
             */
            val eventStatus = AiEmailStatus.entries
                .filter { it == AiEmailStatus.Calendar || it == AiEmailStatus.PastCalendar }
        }
    }

    /**
     * Wraps another option with a date filter and always counts as an AI filter, whatever the
     * wrapped option is.
     */
    data class DateRangeFilter(
        val filter: DateFilter,
        val option: MessageFilterOption
    ) : MessageFilterOption(true)
}
