/*
 * Carries one item's id, success flag and optional error reason, and encodes lists of these as
 * JSON.
 */
package com.brivirix.hd3.domain.dashboard

import com.rework.foundation.extension.jsonWithOption
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

@Serializable
data class AiDashboardResult(
    val id: String,
    val result: Boolean,
    val errorReason: String?
) {
    companion object {
        fun toJson(items: List<AiDashboardResult>): String {
            // Output format follows the shared jsonWithOption settings.
            return jsonWithOption.encodeToString(items)
        }
    }
}
