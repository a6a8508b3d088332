/*
 * Holds dashboard query settings (statuses, date strings, paging, category strings), is built from
 * JSON by the companion factory, and maps its category strings to PriorityFocusInbox values.
 */
package com.brivirix.hd3.domain.model.dashboard

import com.brivirix.hd3.domain.model.PriorityFocusInbox
import com.rework.foundation.extension.jsonWithOption
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.nullable

@Serializable
data class AiDashboardFilter(
    val status: List<String> = emptyList(),
    val startDate: String? = null,
    val endDate: String? = null,
    val page: Int = 0,
    val limit: Int = 20,
    val categories: List<String> = emptyList(),
) {
    /**
     * Unknown strings are dropped, and "news" and "other" both map to PriorityInboxOther, so
     * ["news","other"] yields that value twice.
     */
    fun getCategoryFilter(): List<PriorityFocusInbox> {
        return categories.mapNotNull {
            when (it) {
                "important" -> PriorityFocusInbox.PriorityInboxImportant
                "news" -> PriorityFocusInbox.PriorityInboxOther
                "other" -> PriorityFocusInbox.PriorityInboxOther
                "company" -> PriorityFocusInbox.PriorityInboxCompany
                else -> null
            }
        }
    }

    /**
     * Only a single-entry list gives true, so ["news","news"] gives false.
     */
    fun hasOnlyNews(): Boolean {
        return hasNews() && categories.size == 1
    }

    fun hasOnlyOther(): Boolean {
        return hasOther() && categories.size == 1
    }

    fun hasNews(): Boolean {
        return categories.contains("news")
    }

    fun hasOther(): Boolean {
        return categories.contains("other")
    }

    companion object {
        /**
         * Null or empty input returns null without decoding, and the nullable serializer makes a
         * JSON null give null too.
         */
        fun create(json: String?): AiDashboardFilter? {
            if (json.isNullOrEmpty()) {
                return null
            }

            return jsonWithOption.decodeFromString(serializer().nullable, json)
        }
    }
}
