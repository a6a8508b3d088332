package com.brivirix.hd3.data.manager

import android.content.Context
import com.brivirix.hd3.domain.manager.PolicyManager

/** Whether the web views' data is to be cleared (after a policy change), kept in the preferences. */
class PolicyManagerImpl(context: Context) : PolicyManager {
    private val preferences = context.getSharedPreferences("policy_manager", Context.MODE_PRIVATE)

    override var shouldClearWebView: Boolean
        get() = preferences.getBoolean("clear_web_view", false)
        set(value) = preferences.edit().putBoolean("clear_web_view", value).apply()
}
