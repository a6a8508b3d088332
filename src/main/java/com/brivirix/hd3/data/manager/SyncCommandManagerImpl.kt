/*
 * Answers the engine's questions about a sync and resets the command queue. It decides whether
 * automatic sync is allowed for an account, given its roaming setting. willBeProcessingTypes packs
 * the kinds of work a request carries into a bit mask, and the has* tests read single bits back
 * out of it. The three constants must therefore stay distinct single bits. The reset methods clear
 * the marks and try counts on queued commands and mailboxes.
 */
package com.brivirix.hd3.data.manager

import android.os.Bundle
import app.rendavan.desktop.schema.EasCommandQueries
import com.brivirix.hd3.domain.EasIntents
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.manager.NetworkManager
import com.brivirix.hd3.domain.manager.SyncCommandManager
import com.brivirix.hd3.domain.model.EasCommandType
import com.brivirix.hd3.domain.repository.MailboxRepository

/**
 * The engine's hold on its command queue (the EasCommand table): what a sync request will process
 * and the resets of the queue's marks and try counts.
 */
class SyncCommandManagerImpl(
    private val queries: EasCommandQueries,
    private val mailboxRepository: MailboxRepository,
    private val networkManager: NetworkManager,
) : SyncCommandManager {

    /**
     * True only when the account exists, has not opted into syncing while roaming, and the network
     * reports roaming; a null account never counts as blocked.
     */
    override fun isAutomaticSyncDisabledByRoaming(account: AccountEntity?): Boolean =
        account != null && !account.userSyncWhenRoaming && networkManager.isRoaming()

    override fun isAutoSync(account: AccountEntity?): Boolean =
        account != null && account.autoSyncEnabled && !isAutomaticSyncDisabledByRoaming(account)

    /**
     * Each test masks one bit: a mask of 3 (FOLDER_SYNC or SYNC_ITEMS) gives true here and in
     * hasFolderSync, and false in hasPushOnly.
     */
    override fun hasSyncItems(processingType: Int): Boolean = processingType and SYNC_ITEMS != 0

    override fun hasFolderSync(processingType: Int): Boolean = processingType and FOLDER_SYNC != 0

    override fun hasPushOnly(processingType: Int): Boolean = processingType and PUSH_ONLY != 0

    override fun resetSyncStatus(accountId: Long) = mailboxRepository.resetSyncStatus(accountId)

    /**
     * Clears the sync-dirty marks in the command table and then in the mailbox store; both calls
     * always run.
     */
    override fun resetSyncDirtyStatus() {
        queries.resetSyncDirty()
        mailboxRepository.resetSyncDirty()
    }

    /**
     * Drops the queued urgency stops; true when there was one.
     */
    override fun resetUrgencyStop(): Boolean {
        val urgencyStop = EasCommandType.UrgencyStop.ordinal.toLong()
        // The count is taken before the delete, so the result still tells whether any stop was
        // queued.
        val queued = queries.countByCommandType(urgencyStop).executeAsOne() > 0
        queries.deleteByCommand(urgencyStop)
        return queued
    }

    /**
     * The folder list is synced first on an account's initial sync or when asked for; the queued
     * items are synced unless only the account was asked for.
     */
    override fun willBeProcessingTypes(isInitialSync: Boolean, params: Bundle): Int {
        var types = 0
        if (isInitialSync || params.containsKey(EasIntents.Extra.EXTRA_FOLDER_SYNC)) types = types or FOLDER_SYNC
        if (MailboxEntity.isPushOnlyExtras(params)) types = types or PUSH_ONLY
        if (!MailboxEntity.isAccountOnlyExtras(params)) types = types or SYNC_ITEMS
        return types
    }

    override fun resetTryCount() = queries.clearTryCount()

    companion object {
        const val FOLDER_SYNC = 1
        const val SYNC_ITEMS = 2
        const val PUSH_ONLY = 4
    }
}
