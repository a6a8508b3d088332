package com.brivirix.hd3.data.manager

import android.content.Context
import android.os.Bundle
import com.brivirix.hd3.domain.restriction.RestrictionStorage

/**
 * Keeps one app configuration bundle (string, boolean, int and long values) in the preferences
 * file [name], and the master account's address beside it.
 */
class RestrictionStorageImpl(context: Context, name: String = "restriction") : RestrictionStorage {
    private val values = context.getSharedPreferences(name, Context.MODE_PRIVATE)
    private val state = context.getSharedPreferences("restriction_state", Context.MODE_PRIVATE)

    override var masterEmail: String
        get() = state.getString("master_email", "") ?: ""
        set(value) = state.edit().putString("master_email", value).apply()

    override fun isMasterEmail(emailAddress: String): Boolean =
        masterEmail.isNotEmpty() && masterEmail.equals(emailAddress, ignoreCase = true)

    override fun save(config: Bundle?) {
        val editor = values.edit().clear()
        config?.keySet()?.forEach { key ->
            when (val value = config.get(key)) {
                is String -> editor.putString(key, value)
                is Boolean -> editor.putBoolean(key, value)
                is Int -> editor.putInt(key, value)
                is Long -> editor.putLong(key, value)
            }
        }
        editor.apply()
    }

    override fun load(): Bundle? {
        val all = values.all
        if (all.isEmpty()) return null
        return Bundle().apply {
            for ((key, value) in all) {
                when (value) {
                    is String -> putString(key, value)
                    is Boolean -> putBoolean(key, value)
                    is Int -> putInt(key, value)
                    is Long -> putLong(key, value)
                }
            }
        }
    }

    override fun clear() {
        values.edit().clear().apply()
    }
}
