/*
 * Sealed interface implemented here by History, an entry naming the provider, the action taken on
 * a target, and the diffs and time of that change.
 */
package com.brivirix.hd3.domain.model.contact

import com.rework.foundation.model.customercontact.CustomerContactDiffs

sealed interface CustomerContacts {
    enum class HistoryAction(val value: String) {
        Unknown("unknown"),
        Update("update"),
        Add("add"),
        Delete("delete"),
        Recover("restore"),
        Merge("merge");

        companion object {
            // Case-insensitive lookup; unmatched values map to Unknown
            fun of(value: String): HistoryAction {
                // For example, of("RESTORE") gives Recover, but of("recover") gives Unknown
                // because Recover's stored value is restore.
                return values().firstOrNull { it.value.equals(value, true) } ?: Unknown
            }
        }
    }

    data class History(
        val id: Long,
        val targetId: Long,
        val targetType: String,
        val providerEmail: String,
        val providerDisplayName: String?,
        val targetAction: HistoryAction,
        val contentDiff: CustomerContactDiffs,
        val createdAt: Long,
    ) : CustomerContacts
}
