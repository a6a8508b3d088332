/*
 * Enumerates four possible responses to an app update, from dismissing it to installing it.
 */
package com.brivirix.hd3.domain.model

enum class AppUpdateAction {
    Ok, SkipThisVersion, ReminderMeLater, InstallUpdate
}
