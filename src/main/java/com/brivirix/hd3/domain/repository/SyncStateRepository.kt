/*
 * Declares sync control for Android system accounts: per-authority automatic-sync and syncable
 * flags, and per-kind switches for email, calendar, contacts, tasks and notes. Sync requests come
 * in a blocking and a suspend form. Per-account folder-sync events are exposed as a
 * SharedFlow<Int>, with a separate call taking an account and a mailbox kind.
 */
package com.brivirix.hd3.domain.repository

import android.accounts.Account
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.model.virtual.SyncState
import com.brivirix.hd3.domain.restriction.AllowSyncOption
import kotlinx.coroutines.flow.SharedFlow

interface SyncStateRepository {
    fun getSyncAutomatically(account: android.accounts.Account, authority: String): Boolean

    fun setSyncAutomatically(account: android.accounts.Account, authority: String, onOrOff: Boolean)

    fun getIsSyncable(account: android.accounts.Account, authority: String): Boolean

    fun setIsSyncable(account: android.accounts.Account, authority: String, enable: Boolean)

    fun complianceItemsSync(emailAddress: String?, accountType: String, kinds: IntArray, enabled: Boolean)

    /**
     * This takes one Boolean per kind, in the order email, calendar, contacts, tasks and notes,
     * and updateSupportAccount below uses the same order.
     */
    fun updateManagerAccount(account: android.accounts.Account, email: Boolean, calendar: Boolean, contacts: Boolean, tasks: Boolean, notes: Boolean)

    fun updateSupportAccount(account: android.accounts.Account, email: Boolean, calendar: Boolean, contacts: Boolean, tasks: Boolean, notes: Boolean)

    /**
     * The AccountEntity and the AllowSyncOption may both be null, and the result is a set of
     * strings.
     */
    fun getAuthsToSync(amAccount: android.accounts.Account, account: AccountEntity?, allowSyncOption: AllowSyncOption?): Set<String>

    fun getAuthsToSyncString(account: android.accounts.Account): String

    fun isSyncOn(account: android.accounts.Account, appKind: Int): Boolean

    fun requestSync(account: android.accounts.Account, authority: String, extras: android.os.Bundle)
    /**
     * The short name Account refers to the imported android.accounts.Account, the same type the
     * other members spell out in full.
     */
    suspend fun suspendRequestSync(account: Account, authority: String, extras: android.os.Bundle)

    fun removeSystemAccount(account: android.accounts.Account)

    fun monitorIntentSyncFolder(account: AccountEntity): SharedFlow<Int>

    fun notifySyncFolder(account: AccountEntity, mailboxKind: Int)

    fun clearData()

    fun getSyncState(mailboxId: Long): SyncState
}
