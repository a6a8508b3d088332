/*
 * Restores per-account settings from JSON files left in files/backup. importSetting reads the file
 * for an address and writes every value into a typed DataStore key, and clearSetting deletes the
 * folder with all the files still in it.
 */
package com.brivirix.hd3.data.manager

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.brivirix.hd3.domain.manager.AppBackupManager
import com.brivirix.hd3.domain.preference.settings.SettingsDataStore
import org.json.JSONObject
import java.io.File

/**
 * Account settings restored from a backup wait in the backup folder, one JSON object a mail
 * address; importing one puts its values into that account's settings store.
 */
class AppBackupManagerImpl(private val context: Context) : AppBackupManager {

    private val backupDir get() = File(context.filesDir, "backup")

    override fun importSetting(emailAddress: String) {
        // A missing backup is not an error; the account simply keeps its current settings.
        val backup = File(backupDir, "$emailAddress.json").takeIf { it.exists() } ?: return
        val settings = JSONObject(backup.readText())
        val store = SettingsDataStore.create(context, "Account-" + emailAddress.replace("/", "-"))
        // org.json gives Integer for small whole numbers, Long past the Int range and Double for
        // fractions. So {"n":15,"big":3000000000,"r":0.5} stores an int, a long and a double key.
        // Nested objects and arrays are stored as their JSON text.
        settings.keys().forEach { key ->
            when (val value = settings.get(key)) {
                is Boolean -> store.put(booleanPreferencesKey(key), value)
                is Int -> store.put(intPreferencesKey(key), value)
                is Long -> store.put(longPreferencesKey(key), value)
                is Number -> store.put(doublePreferencesKey(key), value.toDouble())
                else -> store.put(stringPreferencesKey(key), value.toString())
            }
        }
    }

    override fun clearSetting() {
        backupDir.deleteRecursively()
    }
}
