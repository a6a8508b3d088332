/*
 * Answers the app-lock and storage-encryption questions from the policy preference, and keeps one
 * string, the database key's serial number, in a SecurePrefs bundle. Each read or write opens a
 * fresh SecurePrefs over the file manager, so no prefs object is held between calls.
 */
package com.brivirix.hd3.data.repository

import android.os.Bundle
import com.brivirix.hd3.domain.manager.FileManager
import com.brivirix.hd3.domain.preference.PolicyPreference
import com.brivirix.hd3.domain.repository.EncryptRepository
import de.lorsatec.android.securestoragelibrary.SecurePrefs

/**
 * The app lock and storage encryption flags come from the device policy; the database key's serial
 * number is kept in the secure prefs file under the app's files directory.
 */
class EncryptRepositoryImpl(
    private val policyPreference: PolicyPreference,
    private val fileManager: FileManager
) : EncryptRepository {

    override fun isPasswordUse(): Boolean = policyPreference.passwordUse

    override fun isEmptyPassword(): Boolean = policyPreference.isEmptyPassword

    override fun isStorageEncrypted(): Boolean = policyPreference.devicePolicy.encryptStorage

    /**
     * Null when no bundle has been saved yet, or when the saved bundle has no serial number key.
     */
    override fun getSerialNumber(): String? = SecurePrefs.createPrefs(fileManager).load()?.getString(SERIAL_NUMBER)

    override fun setSerialNumber(serialNumber: String) {
        val prefs = SecurePrefs.createPrefs(fileManager)
        // The stored bundle is loaded first so that saving keeps its other keys. When nothing is
        // stored yet, a new empty Bundle starts the file.
        val bundle = prefs.load() ?: Bundle()
        bundle.putString(SERIAL_NUMBER, serialNumber)
        prefs.save(bundle)
    }

    private companion object {
        const val SERIAL_NUMBER = "serial_number"
    }
}
