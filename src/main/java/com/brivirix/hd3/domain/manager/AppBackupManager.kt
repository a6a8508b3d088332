/*
 * Declares importing settings for one email address and clearing all settings.
 */
package com.brivirix.hd3.domain.manager

interface AppBackupManager {
    fun importSetting(emailAddress: String)
    fun clearSetting()
}
