/*
 * Holds dashboard display settings and account emails, and can serialize itself to JSON.
 */
package com.brivirix.hd3.domain.model

import com.rework.foundation.extension.jsonWithOption
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

@Serializable
data class DashboardConfig(
    val language: String,
    val dateFormat: String,
    val timeFormat: String,
    val accountEmails: List<String>
) {

    /**
     * The output format depends on how jsonWithOption is configured.
     */
    fun toJson(): String {
        return jsonWithOption.encodeToString(this)
    }
}
