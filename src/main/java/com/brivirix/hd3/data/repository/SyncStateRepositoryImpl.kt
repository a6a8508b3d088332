/*
 * Reads and writes the system's per-authority sync switches through ContentResolver, maps the
 * app's five data kinds to authorities, starts syncs directly through the engine's
 * RequestCommandHandler, and reads a mailbox's sync state from the mailbox repository. isSyncOn
 * needs two switches at once, syncable and automatic, and getAuthsToSync narrows that further by
 * what the account supports and what a policy option allows. A separate per-account channel
 * carries folder-list sync requests: notifySyncFolder emits a mailbox kind, and
 * monitorIntentSyncFolder hands out the same flow for collectors.
 */
package com.brivirix.hd3.data.repository

import android.accounts.Account
import android.accounts.AccountManager
import android.content.ContentResolver
import android.content.Context
import android.os.Bundle
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.model.virtual.SyncState
import com.brivirix.hd3.domain.model.virtual.SyncStateStatus
import com.brivirix.hd3.domain.repository.SyncStateRepository
import com.brivirix.hd3.domain.restriction.AllowSyncOption
import com.brivirix.hd3.engine.service.RequestCommandHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.withContext
import java.util.concurrent.ConcurrentHashMap

/**
 * Whether the system syncs an account's kinds of data (mail 1, calendar 2, contacts 3, tasks 4,
 * notes 5), kept by Android's ContentResolver per authority, and the requests that start a sync:
 * they go to the sync engine as the system's sync adapter call would.
 */
class SyncStateRepositoryImpl(
    private val context: Context,
    private val factory: DomainFactory
) : SyncStateRepository {

    /**
     * One shared flow per account id; monitorIntentSyncFolder and notifySyncFolder both reach it
     * through flow(), so an emit reaches the collectors of that same account only.
     */
    private val syncFolderFlows = ConcurrentHashMap<Long, MutableSharedFlow<Int>>()

    private fun authority(kind: Int) = MailboxEntity.getAuthorityWithMailboxKind(kind)

    override fun getSyncAutomatically(account: Account, authority: String): Boolean =
        ContentResolver.getSyncAutomatically(account, authority)

    override fun setSyncAutomatically(account: Account, authority: String, onOrOff: Boolean) {
        ContentResolver.setSyncAutomatically(account, authority, onOrOff)
    }

    /**
     * ContentResolver reports a negative value when syncability is not yet known and 0 when it is
     * off, so both read as false here.
     */
    override fun getIsSyncable(account: Account, authority: String): Boolean = ContentResolver.getIsSyncable(account, authority) > 0

    override fun setIsSyncable(account: Account, authority: String, enable: Boolean) {
        ContentResolver.setIsSyncable(account, authority, if (enable) 1 else 0)
    }

    /** Compliance turns the syncing of the account's [kinds] on or off. */
    override fun complianceItemsSync(emailAddress: String?, accountType: String, kinds: IntArray, enabled: Boolean) {
        val account = Account(emailAddress.orEmpty(), accountType)
        // Only the automatic-sync switch changes here; the syncable switch stays as it was, so
        // isSyncOn still reads false for a kind the account cannot sync, even with enabled true.
        kinds.forEach { setSyncAutomatically(account, authority(it), enabled) }
    }

    /** Which kinds the system syncs automatically. */
    override fun updateManagerAccount(account: Account, email: Boolean, calendar: Boolean, contacts: Boolean, tasks: Boolean, notes: Boolean) {
        // Position in the list gives the kind: email at index 0 becomes kind 1, and notes at index
        // 4 becomes kind 5.
        listOf(email, calendar, contacts, tasks, notes).forEachIndexed { index, on -> setSyncAutomatically(account, authority(index + 1), on) }
    }

    /** Which kinds the account can sync at all. */
    override fun updateSupportAccount(account: Account, email: Boolean, calendar: Boolean, contacts: Boolean, tasks: Boolean, notes: Boolean) {
        listOf(email, calendar, contacts, tasks, notes).forEachIndexed { index, on -> setIsSyncable(account, authority(index + 1), on) }
    }

    /** The authorities to sync: those that are on, that the account supports and the option allows. */
    override fun getAuthsToSync(amAccount: Account, account: AccountEntity?, allowSyncOption: AllowSyncOption?): Set<String> {
        // A null option allows every kind, because the != false test below treats the missing list
        // as allowed.
        val allowed = allowSyncOption?.let { listOf(it.email, it.calendar, it.contacts, it.tasks, it.notes) }
        // Email, tasks and notes always count as supported; calendar and contacts ask the account,
        // and a null account supports everything.
        val supported = listOf(true, account?.isSupportCalendar() ?: true, account?.isSupportContacts() ?: true, true, true)
        // Example: all five kinds switched on, an account without contacts support and an option
        // that forbids notes leave kinds 1, 2 and 4, each mapped to its authority.
        return (1..5).filter { isSyncOn(amAccount, it) && supported[it - 1] && allowed?.get(it - 1) != false }.map(::authority).toSet()
    }

    /**
     * Without an account entity or an option, only the two system switches decide what is listed,
     * joined with commas.
     */
    override fun getAuthsToSyncString(account: Account): String = getAuthsToSync(account, null, null).joinToString(",")

    override fun isSyncOn(account: Account, appKind: Int): Boolean =
        getIsSyncable(account, authority(appKind)) && getSyncAutomatically(account, authority(appKind))

    override fun requestSync(account: Account, authority: String, extras: Bundle) {
        // Runs the engine's processing on the calling thread, with the authority turned back into
        // a mailbox kind.
        RequestCommandHandler(account, 0, 0, factory).beginProcessing(extras, MailboxEntity.getMailboxKind(authority))
    }

    override suspend fun suspendRequestSync(account: Account, authority: String, extras: Bundle) =
        withContext(Dispatchers.IO) { requestSync(account, authority, extras) }

    override fun removeSystemAccount(account: Account) {
        AccountManager.get(context).removeAccountExplicitly(account)
    }

    /** The kinds of mailboxes whose folder list was asked to sync, as they are asked. */
    override fun monitorIntentSyncFolder(account: AccountEntity): SharedFlow<Int> = flow(account.id)

    override fun notifySyncFolder(account: AccountEntity, mailboxKind: Int) {
        // tryEmit never suspends: with replay 0, an emission that no collector is subscribed for
        // is lost, and once 16 values wait for a slow collector, further ones are dropped.
        flow(account.id).tryEmit(mailboxKind)
    }

    private fun flow(accountId: Long) = syncFolderFlows.getOrPut(accountId) { MutableSharedFlow(extraBufferCapacity = 16) }

    override fun clearData() {
        syncFolderFlows.clear()
    }

    /** Where the mailbox's sync stands; a mailbox that is gone reads as the default state. */
    override fun getSyncState(mailboxId: Long): SyncState {
        val mailbox = factory.mailboxRepository.getMailbox(mailboxId) ?: return SyncState.Default
        // Loading takes precedence over error: a mailbox with uiSyncStatus 1 and uiLastSyncResult
        // 3 reads as Loading; only both at 0 give Complete.
        val status = when {
            mailbox.uiSyncStatus != 0 -> SyncStateStatus.Loading
            mailbox.uiLastSyncResult != 0 -> SyncStateStatus.Error
            else -> SyncStateStatus.Complete
        }
        return SyncState(
            searchMode = mailbox.isSearchFolder,
            reachedEndItems = mailbox.nextPageToken.isNullOrEmpty(),
            status = status,
            uiLastSyncResult = mailbox.uiLastSyncResult,
            totalCount = mailbox.totalCount,
            syncRange = mailbox.syncLookback,
            messageCount = mailbox.messageCount,
            syncTime = mailbox.syncTime,
            earliestDate = mailbox.earliestDate,
            syncStatus = mailbox.uiSyncStatus,
        )
    }
}
