/*
 * Chooses and reads the app configuration from two stored bundles, a work-profile store and a
 * personal one. It also pushes the configuration onto the accounts' compliance and passcode
 * policy. appStoreType picks the store: a name pinned in the restriction_state preferences, or
 * else the first store that holds data. requestAppConfig wraps that store's bundle in an
 * AppPersonalRestriction. The change-manager class below repeats the per-account apply over every
 * account when the configuration changes.
 */
package com.brivirix.hd3.data.manager

import android.content.Context
import android.os.Bundle
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.model.AppConfigStoreType
import com.brivirix.hd3.domain.model.virtual.Account
import com.brivirix.hd3.domain.repository.ComplianceRepository
import com.brivirix.hd3.domain.restriction.AppConfig
import com.brivirix.hd3.domain.restriction.AppConfigChangeManager
import com.brivirix.hd3.domain.restriction.AppConfigManager
import com.brivirix.hd3.domain.restriction.AppPersonalRestriction
import com.brivirix.hd3.domain.restriction.toLogString

/**
 * The app configuration: the managed one (Android's app restrictions, kept by
 * [AppRestrictionManagerImpl]) and the personal one the user set, each in its own
 * [RestrictionStorageImpl]. The managed one wins unless a store is pinned.
 */
class AppConfigManagerImpl(private val context: Context, private val factory: DomainFactory) : AppConfigManager {
    /**
     * mapOf keeps insertion order, so when both stores hold data the work-profile store is picked
     * first.
     */
    private val stores = mapOf(
        AppConfigStoreType.WorkProfile to RestrictionStorageImpl(context),
        AppConfigStoreType.PersonalProfile to RestrictionStorageImpl(context, "personal_restriction"),
    )
    private val state = context.getSharedPreferences("restriction_state", Context.MODE_PRIVATE)

    override fun createChangeManager(appConfig: AppConfig?, complianceRepository: ComplianceRepository): AppConfigChangeManager =
        AppConfigChangeManagerImpl(appConfig, complianceRepository, factory)

    /** Rebuilds the account's compliance from the configuration and applies its passcode policy. */
    override fun applyAppConfig(appConfig: AppConfig, account: AccountEntity?) {
        // The account's address wins over the configuration's; with neither, nothing is applied.
        val email = account?.emailAddress ?: appConfig.emailAddress ?: return
        // Without an account, the address counts as the master one.
        factory.complianceRepository.doCompliance(email, email, account == null || factory.complianceManager.isMasterEmail(email))
        // While intuneLock is set, the passcode policy is not changed.
        if (account != null && !appConfig.intuneLock) {
            factory.securityPolicyManager.setAccountPasscodePolicy(account, appConfig)
        }
    }

    override fun requestAppConfig(): AppConfig? {
        val type = appStoreType ?: return null
        // A pinned type with no store, such as MarketProfile, or a store without data, yields a
        // configuration built over an empty Bundle.
        return AppPersonalRestriction(type, factory, stores[type]?.load() ?: Bundle())
    }

    /**
     * Never null: when no store is chosen, an empty configuration is made.
     */
    override fun getAppConfig(): AppConfig = requestAppConfig() ?: AppPersonalRestriction.createEmpty(factory)

    override fun updatePersonalAppConfig(bundle: Bundle) {
        stores.getValue(AppConfigStoreType.PersonalProfile).save(bundle)
    }

    /** Reads the managed configuration again; true when it changed. */
    override fun refreshAppConfig(): Boolean {
        val store = stores.getValue(AppConfigStoreType.WorkProfile)
        // A change is judged on the logged text of the bundle before and after the managed
        // restrictions are read again.
        val before = store.load().toLogString()
        factory.appRestrictionManager.onRestrictionChanged()
        return before != store.load().toLogString()
    }

    override fun toLog(): String = stores.entries.joinToString("") { (type, store) -> "[$type]\n" + store.load().toLogString() }

    override fun clearData() {
        stores.values.forEach { it.clear() }
        clearPinnedStore()
    }

    override fun canRefreshAppConfig(): Boolean = isActive(AppConfigStoreType.WorkProfile)

    /**
     * AppConfigStoreType.valueOf throws on a stored name that no longer matches a type.
     */
    override val appStoreType: AppConfigStoreType?
        get() = state.getString("pinned_store", null)?.let { AppConfigStoreType.valueOf(it) }
            ?: stores.keys.firstOrNull { isActive(it) }

    override fun isActive(storeType: AppConfigStoreType): Boolean = stores[storeType]?.load() != null

    override fun clearPinnedStore() {
        state.edit().remove("pinned_store").apply()
    }

    override fun updatePinnedStore(storeType: AppConfigStoreType) {
        state.edit().putString("pinned_store", storeType.name).apply()
    }

    /**
     * MarketProfile is not a key of stores, so this is true only when that type was pinned.
     */
    override fun isMarketConfig(): Boolean = appStoreType == AppConfigStoreType.MarketProfile

    /** DirectCloud is offered when the account's compliance (or, without one, the configuration) names its servers. */
    override fun checkSupportDirectCloud(account: Account?): Boolean {
        val compliance = account?.let { factory.complianceManager.getCompliance(it.emailAddress) }
        // The account's compliance is asked first. The configuration's list is used only when
        // there is no compliance or its list is null. An empty list from the compliance gives
        // false.
        val configurations = compliance?.appDirectCloudConfigurations ?: requestAppConfig()?.appDirectCloudConfigurations
        return !configurations.isNullOrEmpty()
    }

    override fun isPersonalMode(): Boolean = getAppConfig().isPersonalMode
}

/** Applies a changed app configuration to every account: their compliance and passcode policy. */
class AppConfigChangeManagerImpl(
    private val appConfig: AppConfig?,
    private val complianceRepository: ComplianceRepository,
    private val factory: DomainFactory,
) : AppConfigChangeManager {
    override fun appConfigApplied(intuneLock: Boolean) {
        // A null configuration applies nothing, and accounts without an address are skipped.
        val config = appConfig ?: return
        for (account in factory.accountRepository.accounts) {
            val email = account.emailAddress ?: continue
            complianceRepository.doCompliance(email, email, factory.complianceManager.isMasterEmail(email))
            // Here the lock comes from the caller, while applyAppConfig reads appConfig.intuneLock
            // itself.
            if (!intuneLock) factory.securityPolicyManager.setAccountPasscodePolicy(account, config)
        }
    }
}
