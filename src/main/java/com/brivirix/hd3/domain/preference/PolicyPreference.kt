/*
 * Stores the device password policy and password state in a versioned preference store named
 * "Policy", with typed properties over the keys declared in the companion object. Instances come
 * only from create, which runs upgradeIfNeed before returning the object. devicePolicy collects
 * the stored values into a PolicyProperty, and setDefaultPolicy rewrites most of the policy keys.
 * Setting password also recomputes the flag that hasAlphaPassword reads, and
 * comparePasswordSetTime checks expiry against the stored set time.
 */
package com.brivirix.hd3.domain.preference

import android.content.Context
import com.brivirix.hd3.domain.model.PolicyProperty
import com.brivirix.hd3.domain.preference.settings.preferenceKey
import java.util.regex.Pattern

class PolicyPreference private constructor(context: Context) : VersionedPrefs(context, "Policy") {
    var usePasswordSimple: Boolean
        get() = preference[PREF_IS_PASSWORD_SIMPLE, false]!!
        set(value) {
            preference.put(PREF_IS_PASSWORD_SIMPLE, value)
        }

    var passwordExpiration: Int
        get() = preference[PREF_PASSWORD_EXPIRATION, 0]!!
        set(lenght) {
            preference.put(PREF_PASSWORD_EXPIRATION, lenght)
        }

    var passwordHistory: Int
        get() = preference[PREF_PASSWORD_HISTORY, 0]!!
        set(lenght) {
            preference.put(PREF_PASSWORD_HISTORY, lenght)
        }

    /**
     * Reads 10 when the key has never been written, the same value setDefaultPolicy stores.
     */
    var passMaxFail: Int
        get() = preference[PREF_POLICY_PASS_MAX_FAIL, 10]!!
        set(count) {
            preference.put(PREF_POLICY_PASS_MAX_FAIL, count)
        }

    var localDeviceWipe: Boolean
        get() = preference[PREF_LOCAL_DEVICE_WIPE, false]!!
        set(count) {
            preference.put(PREF_LOCAL_DEVICE_WIPE, count)
        }

    var passwordFail: Int
        get() = preference[PREF_PASSWORD_FAIL, 0]!!
        set(count) {
            preference.put(PREF_PASSWORD_FAIL, count)
        }

    var maxDeviceLockTime: Int
        get() = preference[PREF_SCREEN_LAST_LOCK_TIME, 0]!!
        set(time) {
            preference.put(PREF_SCREEN_LAST_LOCK_TIME, time)
        }

    var passwordUse: Boolean
        get() = preference[PREF_PASSWORD_SET, false]!!
        set(use) {
            preference.put(PREF_PASSWORD_SET, use)
        }

    /**
     * Builds a new PolicyProperty on every read, so a returned object does not follow later
     * writes. fail and expiretime come through the properties above, and the rest read keys
     * directly. Unset keys fall back to defaults, such as a length of 4 and a lock time of 300.
     */
    val devicePolicy: PolicyProperty
        get() = PolicyProperty().apply {
            this@apply.use = preference[PREF_PASSWORD_SET, false]!!
            this@apply.fail = passMaxFail
            this@apply.expiretime = passwordExpiration
            this@apply.type = preference[PREF_PASSWORD_TYPE, 0]!!
            this@apply.isSimple = preference[PREF_IS_PASSWORD_SIMPLE, true]!!
            this@apply.useSimpleMode = preference[PREF_USE_PASSWORD_SIMPLE, false]!!
            this@apply.complex = preference[PREF_PASSWORD_COMPLEX, 0]!!
            this@apply.len = preference[PREF_PASSWORD_LENGTH, 4]!!
            this@apply.locktime = preference[PREF_POLICY_DEVICE_LOCK_TIME, 5 * 60]!!
            this@apply.history = preference[PREF_PASSWORD_HISTORY, 0]!!
            this@apply.localwipe = preference[PREF_LOCAL_DEVICE_WIPE, false]!!
            this@apply.encryptDevice = preference[PREF_POLICY_ENCRYPTION_DEVICE, false]!!
            this@apply.encryptStorage = preference[PREF_PASSWORD_ENCRYPTION_STORAGE, false]!!
        }

    /**
     * Does nothing, so a version change leaves every stored key as it is.
     */
    override fun performUpgrade(oldVersion: Int, currentVersionNumber: Int) {}

    /**
     * Returns true only when a set time and a non-zero expireTime both exist and the set time plus
     * expireTime days is not later than now. For example, expireTime 30 adds 2,592,000,000 ms. A
     * stored 0 or an expireTime of 0 always gives false.
     */
    fun comparePasswordSetTime(expireTime: Int): Boolean {
        val prefTime = preference[PREF_PASSWORD_SET_TIME, 0L]!!
        if (prefTime != 0L && expireTime != 0) {
            // The 24L makes the whole product Long, so large day counts do not overflow Int.
            val nextExpire = expireTime * 24L * 60 * 60 * 1000
            if (prefTime + nextExpire <= System.currentTimeMillis()) {
                return true
            }
        }
        return false
    }

    /**
     * Writing a set time of 0 turns off the expiry check in comparePasswordSetTime. The password,
     * the password-set flag, the expiration and the encryption keys are left untouched.
     */
    fun setDefaultPolicy() {
        preference.put(PREF_PASSWORD_TYPE, 0)
        preference.put(PREF_IS_PASSWORD_SIMPLE, true)
        preference.put(PREF_USE_PASSWORD_SIMPLE, false)
        preference.put(PREF_PASSWORD_LENGTH, 4)
        preference.put(PREF_PASSWORD_COMPLEX, 0)
        preference.put(PREF_PASSWORD_FAIL, 0)
        preference.put(PREF_POLICY_PASS_MAX_FAIL, 10)
        preference.put(PREF_POLICY_DEVICE_LOCK_TIME, 5 * 60)
        preference.put(PREF_PASSWORD_HISTORY, 0)
        preference.put(PREF_PASSWORD_SET_TIME, 0L)
        preference.put(PREF_SCREEN_LOCK, false)
        preference.put(PREF_SCREEN_LAST_LOCK_TIME, 0)
        preference.put(PREF_LOCAL_DEVICE_WIPE, false)
    }

    val hasAlphaPassword: Boolean
        get() {
            return preference[PREF_HAS_ALPHA_PASSWORD, false]!!
        }

    /**
     * Reads an empty string when nothing has been stored, which makes isEmptyPassword true.
     */
    var password: String
        get() = preference[PREF_PASSWORD_V2, ""]!!
        set(password) {
            preference.put(PREF_PASSWORD_V2, password)
            // Written right after the password so that hasAlphaPassword always matches the latest
            // stored value.
            preference.put(PREF_HAS_ALPHA_PASSWORD, hasAlphaInPassword(password))
        }

    val isEmptyPassword: Boolean
        get() = password.isEmpty()

    /**
     * A blank string gives false. Any other string gives true unless it is made only of ASCII
     * digits. For example, "1234" gives false, while "12a4" and "12 4" both give true.
     */
    private fun hasAlphaInPassword(password: String): Boolean {
        return if (password.isBlank()) {
            false
        } else {
            // a digits-only password has no alphabetic characters
            val ret = PASSWORD_NUMBER_REGEX.matcher(password).find()
            !ret
        }
    }

    companion object {
        private val PASSWORD_NUMBER_REGEX = Pattern.compile("^[0-9]+$")

        private val PREF_PASSWORD = preferenceKey<String>("pref_password")
        private val PREF_PASSWORD_V2 = preferenceKey<String>("pref_password_v2")
        private val PREF_HAS_ALPHA_PASSWORD = preferenceKey<Boolean>("pref_has_password_alpha")
        private val PREF_PASSWORD_SET = preferenceKey<Boolean>("pref_password_set")
        private val PREF_PASSWORD_LOCK = preferenceKey<Int>("pref_password_lock")
        private val PREF_PASSWORD_TYPE = preferenceKey<Int>("pref_password_type")
        private val PREF_IS_PASSWORD_SIMPLE = preferenceKey<Boolean>("pref_is_password_simple")
        private val PREF_USE_PASSWORD_SIMPLE = preferenceKey<Boolean>("pref_use_password_simple")
        private val PREF_PASSWORD_LENGTH = preferenceKey<Int>("pref_password_len")
        private val PREF_PASSWORD_COMPLEX = preferenceKey<Int>("pref_password_complex")
        private val PREF_PASSWORD_SET_TIME = preferenceKey<Long>("pref_password_set_time")
        private val PREF_PASSWORD_HISTORY = preferenceKey<Int>("pref_password_history")
        private val PREF_PASSWORD_ENCRYPTION_STORAGE = preferenceKey<Boolean>("pref_password_encryption_storage")

        private val PREF_POLICY_PASS_MAX_FAIL = preferenceKey<Int>("policy_password_fail")
        private val PREF_POLICY_DEVICE_LOCK_TIME = preferenceKey<Int>("policy_password_lock_time")
        private val PREF_PASSWORD_FAIL = preferenceKey<Int>("pref_password_fail_count")

        private val PREF_POLICY_ENCRYPTION_DEVICE = preferenceKey<Boolean>("policy_encryption_device")
        private val PREF_LOCAL_DEVICE_WIPE = preferenceKey<Boolean>("pref_local_device_wipe")

        private val PREF_SCREEN_LOCK = preferenceKey<Boolean>("pref_password_scr_lock")
        private val PREF_SCREEN_LAST_LOCK_TIME = preferenceKey<Int>("pref_password_scr_lock_time")
        private val PREF_PASSWORD_EXPIRATION = preferenceKey<Int>("pref_password_expiration")

        /**
         * Runs upgradeIfNeed before handing out the instance, so callers never see data that has
         * not been upgraded.
         */
        fun create(context: Context): PolicyPreference {
            val preference = PolicyPreference(context)
            preference.upgradeIfNeed()
            return preference
        }
    }
}
