/*
 * Stores two per-account, per-mailbox-kind sync flags as boolean entries in the versioned
 * "SyncState" store. Each key joins the account name, the flag name and the kind derived from the
 * authority. Instances come from create, which runs the version upgrade check once the base class
 * has read the stored version.
 */
package com.brivirix.hd3.domain.preference

import android.accounts.Account
import android.content.Context

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey

import com.brivirix.hd3.domain.model.MailboxKind

class SyncStatePreference private constructor(context: Context) : VersionedPrefs(context, "SyncState") {
    companion object {
        const val SYNC_AUTOMATICALLY = "sync_automatically"
        const val IS_SYNCABLE = "is_syncable"

        /**
         * The constructor is private, so this is the only way to get an instance, and
         * upgradeIfNeed always runs before it is returned.
         */
        fun create(context: Context) : SyncStatePreference{
            val preference = SyncStatePreference(context)
            preference.upgradeIfNeed()
            return preference
        }
    }

    fun getSyncAutomatically(account: Account, authority: String): Boolean {
        val key = createKey(SYNC_AUTOMATICALLY, account, authority)
        return preference.get(key, false)
    }

    fun setSyncAutomatically(account: Account, authority: String, enable: Boolean) {
        val key = createKey(SYNC_AUTOMATICALLY, account, authority)
        preference.put(key, enable)
    }

    fun getIsSyncable(account: Account, authority: String): Boolean {
        val key = createKey(IS_SYNCABLE, account, authority)
        // Unlike the sync-automatically flag, an unset syncable flag reads as true.
        return preference.get(key, true)
    }

    fun setIsSyncable(account: Account, authority: String, enable: Boolean) {
        val key = createKey(IS_SYNCABLE, account, authority)
        preference.put(key, enable)
    }

    // Key format: "<account name>:<key name>:<mailbox kind>"
    private fun createKey(keyName: String, account: Account, authority: String) : Preferences.Key<Boolean> {
        val type = MailboxKind.getKind(authority)
        // Account "acct", IS_SYNCABLE and kind 2 give the key "acct:is_syncable:2".
        return booleanPreferencesKey(String.format("%s:%s:%d", account.name, keyName, type))
    }

    suspend fun deleteData(account: Account) {
        val prefixKey = account.name + ":"
        // If there are no keys to read, nothing is removed.
        val keys = preference.readAllKeys() ?: return

        // The trailing colon in the prefix keeps account "ab" from matching keys of account "abc".
        val removeItems = keys.filter { it.name.startsWith(prefixKey) }
        removeItems.forEach {
            preference.remove(it)
        }
    }

    /**
     * No migrations are defined for this store yet.
     */
    override fun performUpgrade(oldVersion: Int, currentVersionNumber: Int) {

    }
}
