package com.brivirix.hd3.data.manager

import com.brivirix.hd3.domain.platform.cypher.IPasswordManager
import com.brivirix.hd3.domain.preference.PolicyPreference
import java.security.MessageDigest

/**
 * The app lock's passcode, kept in the policy preferences as its SHA-256 digest (hex).
 */
class PasswordManagerImpl(private val policyPreference: PolicyPreference) : IPasswordManager() {

    override fun setPassword(password: String) {
        policyPreference.password = getEncodePassword(password)
    }

    /** The stored digest of the passcode; empty when none is set. */
    override fun getPassword(): String = policyPreference.password

    /** 0 when [password] is the passcode, else 1 (-1 when none is set). */
    override fun comparePassword(password: String): Int = when {
        isEmptyPassword() -> -1
        getEncodePassword(password) == getPassword() -> 0
        else -> 1
    }

    override fun isEmptyPassword(): Boolean = policyPreference.isEmptyPassword

    override fun hasAlphaInPassword(): Boolean = policyPreference.hasAlphaPassword

    override fun getEncodePassword(password: String): String =
        MessageDigest.getInstance("SHA-256").digest(password.toByteArray()).joinToString("") { "%02x".format(it) }
}
