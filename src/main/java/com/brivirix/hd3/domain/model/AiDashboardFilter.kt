/*
 * Holds dashboard filter settings decoded from JSON, with defaults for any absent field, and turns
 * its category strings into FocusedInbox values.
 */
package com.brivirix.hd3.domain.model

import com.rework.foundation.extension.jsonWithOption
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.nullable

@Serializable
data class AiDashboardFilter(
    val status: List<String> = listOf(),
    val startDate: String? = null,
    val endDate: String? = null,
    val page: Int = 0,
    val limit: Int = 20,
    val categories: List<String> = listOf()
) {
    companion object {
        fun create(json: String?): AiDashboardFilter? {
            // Null or empty input returns null without decoding, and the nullable serializer also
            // returns null for a JSON null.
            if (json.isNullOrEmpty()) return null

            return jsonWithOption.decodeFromString(
                AiDashboardFilter.serializer().nullable,
                json
            )
        }
    }

    /**
     * Unknown strings are dropped, so ["news", "x"] gives [InboxNews].
     */
    fun getCategoryFilter(): List<FocusedInbox> = categories.mapNotNull {
        when(it) {
            "important" -> FocusedInbox.InboxImportant
            "news" -> FocusedInbox.InboxNews
            "other" -> FocusedInbox.Other
            "company" -> FocusedInbox.InboxCompany
            else -> null
        }
    }
}
