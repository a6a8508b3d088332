/*
 * Kinds of user response to a notification, decoded from integer codes.
 */
package com.brivirix.hd3.domain.model.notification

enum class UserNotificationActionType {
    None,
    ContentClicked,
    ActionButtonClicked,
    Replied,
    AdditionalActionClicked;

    companion object {
        /**
         * Codes 0 to 4 map in declaration order, so each matches its ordinal; any other code, such
         * as -1 or 5, falls back to None rather than failing.
         */
        fun from(type: Int): UserNotificationActionType {
            return when (type) {
                0 -> {
                    None
                }
                1 -> {
                    ContentClicked
                }
                2 -> {
                    ActionButtonClicked
                }
                3 -> {
                    Replied
                }
                4 -> {
                    AdditionalActionClicked
                }
                else -> {
                    None
                }
            }
        }
    }
}
