/*
 * Bundles a primary action with extra ones and serializes only their names into one JSON object.
 */
package com.brivirix.hd3.domain.model.notification

import org.json.JSONObject

data class UserNotificationAction(
    val primaryAction: UserActionId,
    val additionalActions: List<UserActionId>
) {

    fun toJson(): String {
        val json = JSONObject()
        json.put("primary", primaryAction.name)
        additionalActions.forEach {
            // Put replaces an existing key, so an additional action keyed primary overwrites the
            // primary name.
            json.put(it.key, it.name)
        }
        return json.toString()
    }
}
