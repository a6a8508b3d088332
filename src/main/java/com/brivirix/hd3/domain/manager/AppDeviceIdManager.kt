/*
 * Exposes current and legacy device identifiers, the legacy flag, and calls to finish migration or
 * switch to the legacy identifier.
 */
package com.brivirix.hd3.domain.manager

interface AppDeviceIdManager {
    val useLegacyAppDeviceId: Boolean
    val legacyDeviceId: String?
    val easDeviceId: String
    val appDeviceId: String
    fun migrationDeviceIdCompleted()
    fun useLegacyDeviceId()
    val deviceIdDcloud: String
}
