/*
 * Declares three read-only queries about password and storage state, plus a getter and setter for
 * the serial number; the setter takes only non-null values.
 */
package com.brivirix.hd3.domain.repository

/**
 * What the master key and the database key read and keep about the app's encryption.
 */
interface EncryptRepository {
    fun isPasswordUse(): Boolean

    fun isEmptyPassword(): Boolean

    fun isStorageEncrypted(): Boolean

    /**
     * The random value the database key is derived from; null until one is set.
     */
    fun getSerialNumber(): String?

    fun setSerialNumber(serialNumber: String)
}
