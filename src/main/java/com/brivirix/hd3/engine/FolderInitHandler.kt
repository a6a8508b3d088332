/*
 * Implements the folder hierarchy callback. When a completed folder sync has created at least one
 * mailbox, it logs the count and passes the account to onFirstSync exactly once, however many
 * folders are new.
 */
package com.brivirix.hd3.engine

import android.content.Context
import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.api.base.job.delegate.JobFolderHierarchyDelegate
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.http.CommandAlarm
import java.util.function.Consumer

/**
 * Told by a folder sync which folders it created; when there are new folders, their first item
 * sync is asked for through [onFirstSync].
 */
class FolderInitHandler(
    private val context: Context,
    private val commandAlarm: CommandAlarm,
    private val domainFactory: DomainFactory,
    private val onFirstSync: Consumer<AccountEntity>
) : JobFolderHierarchyDelegate.Callback {

    override fun onFolderSyncCompleted(account: AccountEntity, createdMailboxes: List<MailboxEntity>) {
        // An empty list asks for nothing, not even a log line.
        if (createdMailboxes.isEmpty()) {
            return
        }
        LogTimber.tag(TAG, account.id).i("%d folders created", createdMailboxes.size)
        // There is one call per sync that creates folders: three new folders still give a single
        // onFirstSync(account), so whatever the consumer starts has to cover all of them.
        onFirstSync.accept(account)
    }

    companion object {
        private const val TAG = "FolderInitHandler"
    }
}
