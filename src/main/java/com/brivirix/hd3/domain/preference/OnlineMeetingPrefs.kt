/*
 * Keeps at most one encrypted account record per online meeting type in the "OnlineMeetings"
 * preference store. updateAccount turns an account into JSON, encrypts it with the injected cypher
 * and stores it under that type's key. loadAccount reverses those steps and returns null when
 * nothing is stored or when decryption or parsing fails. The onlineMeetings table pairs each key
 * with its type, and the listing and counting methods walk it in order. Instances come only from
 * create, which runs upgradeIfNeed before handing the store out.
 */
package com.brivirix.hd3.domain.preference

import android.content.Context
import android.text.TextUtils
import androidx.datastore.preferences.core.Preferences
import com.google.common.collect.Lists
import com.brivirix.hd3.domain.debug.NPDebug
import com.brivirix.hd3.domain.model.OnlineMeetingAccount
import com.brivirix.hd3.domain.model.OnlineMeetingType
import com.brivirix.hd3.domain.preference.settings.preferenceKey
import com.brivirix.nfm.NFMCypher

class OnlineMeetingPrefs private constructor(
    context: Context,
    private val cypher: NFMCypher,
) : VersionedPrefs(context, PREFS_NAME) {

    /**
     * Fixed order Zoom, GotoMeeting, Webex, so getSignInTypes returns types in this order.
     */
    private val onlineMeetings: MutableList<Pair<Preferences.Key<String>, OnlineMeetingType>> = Lists.newArrayList()

    init {
        onlineMeetings.add(Pair(PreferenceKeys.ZOOM_ACCOUNT, OnlineMeetingType.Zoom))
        onlineMeetings.add(Pair(PreferenceKeys.GOTO_MEETING_ACCOUNT, OnlineMeetingType.GotoMeeting))
        onlineMeetings.add(Pair(PreferenceKeys.WEBEX_ACCOUNT, OnlineMeetingType.Webex))
    }

    /**
     * No stored data is migrated between versions.
     */
    override fun performUpgrade(oldVersion: Int, currentVersionNumber: Int) {

    }

    /**
     * A missing key reads as the "" default, so the result is false. Any type other than the three
     * listed throws.
     */
    fun hasAccount(type: OnlineMeetingType): Boolean {
        val encryptData = when (type) {
            OnlineMeetingType.Zoom -> {
                preference.get(PreferenceKeys.ZOOM_ACCOUNT, "")
            }
            OnlineMeetingType.GotoMeeting -> {
                preference.get(PreferenceKeys.GOTO_MEETING_ACCOUNT, "")
            }
            OnlineMeetingType.Webex -> {
                preference.get(PreferenceKeys.WEBEX_ACCOUNT, "")
            }
            else -> {
                throw NPDebug.shouldNotBeHere()
            }
        }

        // The value is only checked for emptiness, never decrypted, so an unreadable stored value
        // still counts as an account.
        return !TextUtils.isEmpty(encryptData)
    }

    fun removeAccount(type: OnlineMeetingType) {
        when (type) {
            OnlineMeetingType.Zoom -> {
                preference.remove(PreferenceKeys.ZOOM_ACCOUNT)
            }
            OnlineMeetingType.GotoMeeting -> {
                preference.remove(PreferenceKeys.GOTO_MEETING_ACCOUNT)
            }
            OnlineMeetingType.Webex -> {
                preference.remove(PreferenceKeys.WEBEX_ACCOUNT)
            }
            else -> {
                throw NPDebug.shouldNotBeHere()
            }
        }
    }

    /**
     * Uses key presence, not emptiness, so a key holding "" is listed here even though hasAccount
     * reports false for it.
     */
    fun getSignInTypes(): List<OnlineMeetingType> {
        val items = Lists.newArrayList<OnlineMeetingType>()

        for (pair in onlineMeetings) {
            if (preference.contain(pair.first)) {
                items.add(pair.second)
            }
        }

        return items
    }

    /**
     * Equals getSignInTypes().size; for example, with only Zoom and Webex stored it returns 2.
     */
    fun getSignInCount(): Int {
        var count = 0

        for (pair in onlineMeetings) {
            if (preference.contain(pair.first)) {
                count++
            }
        }

        return count
    }

    fun updateAccount(account: OnlineMeetingAccount) {
        val key = when (account.type) {
            OnlineMeetingType.Zoom -> {
                PreferenceKeys.ZOOM_ACCOUNT
            }
            OnlineMeetingType.GotoMeeting -> {
                PreferenceKeys.GOTO_MEETING_ACCOUNT
            }
            OnlineMeetingType.Webex -> {
                PreferenceKeys.WEBEX_ACCOUNT
            }
            else -> {
                throw NPDebug.shouldNotBeHere()
            }
        }

        // If encryption throws, put is skipped, the error is only printed, and any earlier value
        // under the key remains.
        try {
            // The JSON is encoded as UTF-8 bytes, matching the UTF-8 decode in loadAccount.
            val rawData = cypher.encrypt(account.toJson().toByteArray(Charsets.UTF_8))
            preference.put(key, rawData)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun loadAccount(type: OnlineMeetingType): OnlineMeetingAccount? {
        val encryptData = when (type) {
            OnlineMeetingType.Zoom -> {
                preference.get(PreferenceKeys.ZOOM_ACCOUNT, "")
            }
            OnlineMeetingType.GotoMeeting -> {
                preference.get(PreferenceKeys.GOTO_MEETING_ACCOUNT, "")
            }
            OnlineMeetingType.Webex -> {
                preference.get(PreferenceKeys.WEBEX_ACCOUNT, "")
            }
            else -> {
                throw NPDebug.shouldNotBeHere()
            }
        }
        // An empty or missing value returns null without calling the cypher.
        if (TextUtils.isEmpty(encryptData)) {
            return null
        }

        try {
            // Any failure in decryption or in OnlineMeetingAccount.create is printed and falls
            // through to the null below.
            val json = cypher.decrypt(encryptData).toString(Charsets.UTF_8)
            return OnlineMeetingAccount.create(json)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * These strings are the stored key names. Changing one leaves accounts saved under the old
     * name unreachable.
     */
    object PreferenceKeys {
        val ZOOM_ACCOUNT = preferenceKey<String>("zoom")
        val GOTO_MEETING_ACCOUNT = preferenceKey<String>("gotoMeeting")
        val WEBEX_ACCOUNT = preferenceKey<String>("webex")
    }

    companion object {
        private const val PREFS_NAME = "OnlineMeetings"

        fun create(context: Context, nfmCypher: NFMCypher): OnlineMeetingPrefs {
            val preference = OnlineMeetingPrefs(context, nfmCypher)
            // Runs before the instance is returned, so callers only ever see a store that has
            // already passed the version check.
            preference.upgradeIfNeed()
            return preference
        }
    }
}
