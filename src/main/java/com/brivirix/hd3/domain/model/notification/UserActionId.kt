/*
 * Identifies a notification action by key and display name; createPrimary fixes the key to
 * primary.
 */
package com.brivirix.hd3.domain.model.notification

data class UserActionId(
    val key: String,
    val name: String,
    val method: UserActionMethod = UserActionMethod.Foreground
) {

    companion object {
        fun createPrimary(name: String, method: UserActionMethod): UserActionId =
            UserActionId(key = "primary", name = name, method = method)
    }
}
