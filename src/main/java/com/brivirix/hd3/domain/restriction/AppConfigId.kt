/*
 * Serializable id/name pair; a blank id is invalid, so the default is invalid.
 */
package com.brivirix.hd3.domain.restriction

import kotlinx.serialization.Serializable

@Serializable
data class AppConfigId(val id: String, val name: String) {

    companion object {
        val default = AppConfigId("", "")
    }

    val isInvalid: Boolean
        get() = id.isBlank()
}
