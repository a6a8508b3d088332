/*
 * Central contract for getting, applying, refreshing, logging and clearing app configuration, plus
 * choosing which store type is used. It also builds change managers from a config and compliance
 * repository, reports market or personal mode, and checks direct cloud support per account.
 */
package com.brivirix.hd3.domain.restriction

import android.os.Bundle

import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.model.AppConfigStoreType
import com.brivirix.hd3.domain.model.virtual.Account
import com.brivirix.hd3.domain.repository.ComplianceRepository

interface AppConfigManager {
    fun createChangeManager(appConfig: AppConfig?, complianceRepository: ComplianceRepository): AppConfigChangeManager

    fun applyAppConfig(appConfig: AppConfig, account: AccountEntity?)
    fun requestAppConfig(): AppConfig?
    fun getAppConfig(): AppConfig
    fun updatePersonalAppConfig(bundle: Bundle)

    fun refreshAppConfig(): Boolean
    fun toLog(): String
    fun clearData()

    fun canRefreshAppConfig(): Boolean

    val appStoreType: AppConfigStoreType?
    fun isActive(storeType: AppConfigStoreType): Boolean
    /**
     * Clearing and updating the pinned store decide which store type later calls treat as active.
     */
    fun clearPinnedStore()
    fun updatePinnedStore(storeType: AppConfigStoreType)

    fun isMarketConfig(): Boolean

    fun checkSupportDirectCloud(account: Account?): Boolean

    fun isPersonalMode(): Boolean
}
