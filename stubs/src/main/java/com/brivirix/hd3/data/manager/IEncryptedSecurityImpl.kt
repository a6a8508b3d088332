// Stand-in for the system key chain (Android's key store, which Robolectric doesn't have): the master key's salts kept in an app-private file.
package com.brivirix.hd3.data.manager

import android.os.Bundle
import com.brivirix.hd3.domain.manager.FileManager
import com.brivirix.hd3.domain.platform.cypher.IEncryptedSecurity
import de.lorsatec.android.securestoragelibrary.SecurePrefs

/** Keeps each salt, by key type name, in a secure prefs file under the app's private files directory. */
class IEncryptedSecurityImpl(private val fileManager: FileManager) : IEncryptedSecurity {

    override fun getStringValueOrNull(key: IEncryptedSecurity.KeyType, defValue: String?): String? =
        SecurePrefs.createPrefsV3(fileManager).load()?.getString(key.name) ?: defValue

    override fun getStringValue(key: IEncryptedSecurity.KeyType, defValue: String): String =
        getStringValueOrNull(key, defValue) ?: defValue

    @Synchronized
    override fun setStringValue(key: IEncryptedSecurity.KeyType, value: String) {
        val prefs = SecurePrefs.createPrefsV3(fileManager)
        val bundle = prefs.load() ?: Bundle()
        bundle.putString(key.name, value)
        prefs.save(bundle)
    }
}
