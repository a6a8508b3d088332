/*
 * Records the launcher app list each account starts with, as a comma-joined string of unique ids
 * in private preferences keyed by the account's email address. The app config comes through a
 * provider function called at that moment, so each initialization reads the config current then.
 */
package com.brivirix.hd3.data.repository

import android.content.Context
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.model.AppItem
import com.brivirix.hd3.domain.model.AppType
import com.brivirix.hd3.domain.model.toUniqueId
import com.brivirix.hd3.domain.restriction.AppConfigManager
import com.brivirix.hd3.domain.repository.AppItemRepository

/**
 * The app items (launcher shortcuts) of each account, kept in order by their unique ids in the
 * "app_items" preferences under the account's address.
 */
class AppItemRepositoryImpl(context: Context, private val appConfigManager: () -> AppConfigManager) : AppItemRepository {
    private val preferences = context.getSharedPreferences("app_items", Context.MODE_PRIVATE)

    /** The account starts with the apps the app config pins, else with every built-in app. */
    override fun initializeAppItems(account: AccountEntity) {
        // When the config pins nothing, every AppType except WebApp and Customize is listed in
        // enum order, each titled with its appName.
        val items = appConfigManager().getAppConfig().userPinnedApps.ifEmpty {
            AppType.entries.filter { it != AppType.WebApp && it != AppType.Customize }.map { AppItem(it, it.appName) }
        }
        // apply writes in the background; a list already stored under the same address is
        // overwritten, not merged.
        preferences.edit().putString(account.emailAddress, items.toUniqueId().joinToString(",")).apply()
    }
}
