/*
 * Holds one account's settings in a shared-preferences file whose name is built from the account
 * email. Most values are typed delegates created and registered in init, and each public property
 * forwards its get and set to its delegate. The focused-inbox tab and the recent move folders are
 * read and written directly under their own keys, the folders as a comma-joined id string.
 * Instances come only from createInstance, which runs upgradeIfNeed before returning. The override
 * performUpgrade clears the primary paging state for one range of versions.
 */
package com.brivirix.hd3.domain.preference

import android.content.Context
import android.text.TextUtils
import com.google.common.base.Joiner
import com.google.common.base.Splitter
import com.brivirix.hd3.domain.model.Emails
import com.brivirix.hd3.domain.model.FocusedInbox
import com.brivirix.hd3.domain.preference.delegate.DefaultDelegator
import com.brivirix.hd3.domain.preference.delegate.PreferenceClearStyle
import com.brivirix.hd3.domain.preference.delegate.SerializerDelegator
import com.brivirix.hd3.domain.preference.settings.preferenceKey
import kotlinx.serialization.serializer

/**
 * The constructor is private, so every instance comes from createInstance. The superclass receives
 * the file name from buildSharedPrefsName, and its preference object is what every delegate below
 * reads and writes.
 */
class AccountPreference private constructor(context: Context, accountEmail: String) : VersionedPrefs(context, buildSharedPrefsName(accountEmail)) {

    fun incNumOfDismissesForAccountSyncOff() {
        TODO("Not yet implemented")
    }

    private val alwaysCcDelegate: SerializerDelegator<Emails>
    private val alwaysBccDelegate: SerializerDelegator<Emails>
    val gmailPrimaryTypes: List<Int> = emptyList()
    private val isTrackingReadReceiptDelegate: DefaultDelegator<Boolean>
    private val isTrackingDeliveryReceiptDelegate: DefaultDelegator<Boolean>

    val notificationRuleId: Long = -1

    /**
     * This is a plain in-memory field with no delegate behind it, so its value is never written to
     * preference and starts as false in each new instance.
     */
    var forceReplyDefaultAccount = false

    private val folderFavoriteOrdersDelegate: DefaultDelegator<String>

    private val categoryExpandedDelegate: DefaultDelegator<Boolean>
    private val isUsePrimaryEmailDelegate: DefaultDelegator<Boolean>
    private val isGmailInboxCategoriesDelegate: DefaultDelegator<Boolean>
    private val gmailInboxCategoriesOptionsDelegate: DefaultDelegator<Int>
    private val contactMergeOptionDelegate: DefaultDelegator<Boolean>
    private val primaryNextPageTokenDelegate: DefaultDelegator<String>
    private val primaryLastSyncTimeDelegate: DefaultDelegator<Long>

    private val replyToDelegate: DefaultDelegator<String>

    init {
        // Each delegate binds one key to a default that is returned while nothing is stored, uses
        // PreferenceClearStyle.Delete, and is passed to preference.registerDelegator right after
        // it is built. All of these fields must be assigned here before any property below is
        // read, because the getters dereference them.
        categoryExpandedDelegate = DefaultDelegator(preference, preferenceKey("categoryExpanded"), PreferenceClearStyle.Delete, true).also {
            preference.registerDelegator(it)
        }
        isUsePrimaryEmailDelegate = DefaultDelegator(preference, preferenceKey("isUsePrimaryEmail"), PreferenceClearStyle.Delete, false).also {
            preference.registerDelegator(it)
        }
        isGmailInboxCategoriesDelegate = DefaultDelegator(preference, preferenceKey("isGmailInboxCategories"), PreferenceClearStyle.Delete, false).also {
            preference.registerDelegator(it)
        }
        gmailInboxCategoriesOptionsDelegate = DefaultDelegator(preference, preferenceKey("gmailInboxCategoriesOptions"), PreferenceClearStyle.Delete, 0b111110).also {
            preference.registerDelegator(it)
        }
        contactMergeOptionDelegate = DefaultDelegator(preference, preferenceKey("contactMergeOption"), PreferenceClearStyle.Delete, true).also {
            preference.registerDelegator(it)
        }
        // An empty string and 0L are the unset defaults for the paging state, and performUpgrade
        // writes back exactly these values.
        primaryNextPageTokenDelegate = DefaultDelegator(preference, preferenceKey("primaryNextPageToken"), PreferenceClearStyle.Delete, "").also {
            preference.registerDelegator(it)
        }
        primaryLastSyncTimeDelegate = DefaultDelegator(preference, preferenceKey("primaryLastSyncTime"), PreferenceClearStyle.Delete, 0L).also {
            preference.registerDelegator(it)
        }
        isTrackingReadReceiptDelegate = DefaultDelegator(preference, preferenceKey("trackingReadReceipt"), PreferenceClearStyle.Delete, false).also {
            preference.registerDelegator(it)
        }
        isTrackingDeliveryReceiptDelegate = DefaultDelegator(preference, preferenceKey("trackingDeliveryReceipt"), PreferenceClearStyle.Delete, false).also {
            preference.registerDelegator(it)
        }
        // Serialized values are stored as strings
        alwaysCcDelegate = SerializerDelegator(preference, preferenceKey<String>("alwaysCc"), serializer<Emails>(), PreferenceClearStyle.Delete, Emails(emptyList())).also {
            preference.registerDelegator(it)
        }
        alwaysBccDelegate = SerializerDelegator(preference, preferenceKey<String>("alwaysBcc"), serializer<Emails>(), PreferenceClearStyle.Delete, Emails(emptyList())).also {
            preference.registerDelegator(it)
        }
        replyToDelegate = DefaultDelegator(preference, preferenceKey("replyTo"), PreferenceClearStyle.Delete, "").also {
            preference.registerDelegator(it)
        }
        folderFavoriteOrdersDelegate = DefaultDelegator(preference, preferenceKey("folderFavoriteOrders"), PreferenceClearStyle.Delete, "").also {
            preference.registerDelegator(it)
        }
    }

    /**
     * The enum's ordinal is stored rather than its name, so reordering FocusedInbox entries
     * changes which tab a saved value maps to. The ordinal of default is used when nothing is
     * stored.
     */
    fun getLatestFocusInboxTab(default: FocusedInbox): FocusedInbox {
        val index = preference.get(LAST_FOCUS_INBOX_TAB, default.ordinal)
        return FocusedInbox.entries[index]
    }

    fun setLatestFocusInboxTab(value: FocusedInbox) {
        preference.put(LAST_FOCUS_INBOX_TAB, value.ordinal)
    }

    /**
     * Parses a comma-separated id list. omitEmptyStrings drops empty segments, and segments that
     * fail toLong are logged and skipped, so "5,,x,7" yields [5, 7] and an empty string yields an
     * empty list.
     */
    private fun getFolders(values: String): List<Long> {
        if (TextUtils.isEmpty(values)) {
            return emptyList()
        }
        val folderIds = ArrayList<Long>()
        val items = Splitter.on(",").omitEmptyStrings().split(values)
        for (item in items) {
            try {
                val l = item.toLong()
                folderIds.add(l)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return folderIds
    }

    /**
     * Returns the ids in the order kept by addRecentMoveFolders, most recent first.
     */
    fun getRecentMoveFolders(): List<Long> {
        val recentFolderIdStr = preference.get(RECENT_MOVE_FOLDERS, "")
        val folders = getFolders(recentFolderIdStr)
        return folders
    }

    /**
     * Moves folderId to the head of the list, first removing an earlier copy so the id appears
     * once. For example, stored "3,5,7" plus 5 becomes "5,3,7", and plus 9 becomes "9,3,5,7".
     * Nothing here limits the list's length.
     */
    fun addRecentMoveFolders(folderId: Long) {
        val recentFolderIdStr = preference.get(RECENT_MOVE_FOLDERS, "")
        val folders = getFolders(recentFolderIdStr).toMutableList()
        if (folders.contains(folderId)) {
            folders.remove(folderId)
        }
        folders.add(0, folderId)
        preference.put(RECENT_MOVE_FOLDERS, Joiner.on(",").join(folders))
    }

    /**
     * Each property below forwards to its delegate, passing this and its own property reference.
     * These are the same calls Kotlin's by-delegation would make, while the delegate stays in a
     * field that init can register.
     */
    var categoryExpanded: Boolean
        get() = categoryExpandedDelegate.getValue(this, ::categoryExpanded)
        set(value) {
            categoryExpandedDelegate.setValue(this, ::categoryExpanded, value)
        }

    var isUsePrimaryEmail: Boolean
        get() = isUsePrimaryEmailDelegate.getValue(this, ::isUsePrimaryEmail)
        set(value) {
            isUsePrimaryEmailDelegate.setValue(this, ::isUsePrimaryEmail, value)
        }

    var isGmailInboxCategories: Boolean
        get() = isGmailInboxCategoriesDelegate.getValue(this, ::isGmailInboxCategories)
        set(value) {
            isGmailInboxCategoriesDelegate.setValue(this, ::isGmailInboxCategories, value)
        }

    var gmailInboxCategoriesOptions: Int
        get() = gmailInboxCategoriesOptionsDelegate.getValue(this, ::gmailInboxCategoriesOptions)
        set(value) {
            gmailInboxCategoriesOptionsDelegate.setValue(this, ::gmailInboxCategoriesOptions, value)
        }

    var contactMergeOption: Boolean
        get() = contactMergeOptionDelegate.getValue(this, ::contactMergeOption)
        set(value) {
            contactMergeOptionDelegate.setValue(this, ::contactMergeOption, value)
        }

    var primaryNextPageToken: String
        get() = primaryNextPageTokenDelegate.getValue(this, ::primaryNextPageToken)
        set(value) {
            primaryNextPageTokenDelegate.setValue(this, ::primaryNextPageToken, value)
        }

    var primaryLastSyncTime: Long
        get() = primaryLastSyncTimeDelegate.getValue(this, ::primaryLastSyncTime)
        set(value) {
            primaryLastSyncTimeDelegate.setValue(this, ::primaryLastSyncTime, value)
        }

    var isTrackingReadReceipt: Boolean
        get() = isTrackingReadReceiptDelegate.getValue(this, ::isTrackingReadReceipt)
        set(value) {
            isTrackingReadReceiptDelegate.setValue(this, ::isTrackingReadReceipt, value)
        }

    var isTrackingDeliveryReceipt: Boolean
        get() = isTrackingDeliveryReceiptDelegate.getValue(this, ::isTrackingDeliveryReceipt)
        set(value) {
            isTrackingDeliveryReceiptDelegate.setValue(this, ::isTrackingDeliveryReceipt, value)
        }

    /**
     * Read and written as Emails objects, which the delegate converts with the Emails serializer
     * into the String key.
     */
    var alwaysCc: Emails
        get() = alwaysCcDelegate.getValue(this, ::alwaysCc)
        set(value) {
            alwaysCcDelegate.setValue(this, ::alwaysCc, value)
        }

    var alwaysBcc: Emails
        get() = alwaysBccDelegate.getValue(this, ::alwaysBcc)
        set(value) {
            alwaysBccDelegate.setValue(this, ::alwaysBcc, value)
        }

    var replyTo: String
        get() = replyToDelegate.getValue(this, ::replyTo)
        set(value) {
            replyToDelegate.setValue(this, ::replyTo, value)
        }

    var folderFavoriteOrders: String
        get() = folderFavoriteOrdersDelegate.getValue(this, ::folderFavoriteOrders)
        set(value) {
            folderFavoriteOrdersDelegate.setValue(this, ::folderFavoriteOrders, value)
        }

    companion object {
        /**
         * Kept outside the delegates, so these keys are read and written only through the explicit
         * get and put calls above.
         */
        private val LAST_FOCUS_INBOX_TAB = preferenceKey<Int>("lastFocusInboxTab")

        private val RECENT_MOVE_FOLDERS = preferenceKey<String>("recent_move_folders")

        private fun buildSharedPrefsName(account: String): String {
            val prefName = if (account.contains("/")) {
                account.replace("/", "-")
            } else {
                account
            }
            return "Account-$prefName"
        }

        /**
         * Running upgradeIfNeed inside apply means callers only ever receive an instance that has
         * been through the version check.
         */
        fun createInstance(context: Context, accountEmail: String): AccountPreference {
            return AccountPreference(context, accountEmail).apply {
                upgradeIfNeed()
            }
        }
    }

    /**
     * Resets the primary paging token and last sync time to their defaults through the property
     * setters, so the writes go through the same delegates. This applies only when oldVersion is 2
     * or more and currentVersionNumber is 3 or less: 2→3 resets, while 1→3 and 2→4 do not.
     */
    override fun performUpgrade(oldVersion: Int, currentVersionNumber: Int) {
        if (oldVersion >= 2 && currentVersionNumber <= 3) {
            primaryNextPageToken = ""
            primaryLastSyncTime = 0L
        }
    }
}
