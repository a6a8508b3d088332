/*
 * Coroutine-based contract for checking whether setting import is supported, checking for an
 * account setting by email, importing it, and checking purchase status from a nullable key;
 * importSetting leaves both use flags false unless they are set.
 */
package com.brivirix.hd3.domain.repository

interface NineSettingMigrationRepository {
    suspend fun isSupport(): Boolean

    suspend fun hasAccountSetting(email: String): Boolean

    suspend fun importSetting(email: String, useAccountSetting: Boolean = false, useGeneralSetting: Boolean = false)

    suspend fun isPurchaseUser(nineHashKey: String?): Boolean
}
