/*
 * Declares the sync entry operations one pointer exposes: starting, restarting and folder refresh,
 * pending-sync overloads keyed by mailbox kind, mailbox ids, an extras bundle or an account flag,
 * plus resync of several kinds, IMAP pending, app-entry and parallel sync.
 */
package com.brivirix.hd3.domain.manager

import android.os.Bundle

interface SyncEngineEntryPointer {

    fun startSync(
        mailboxKind: Int,
        log: String?
    )

    fun restart()

    fun startFolderRefresh()

    fun syncPending()

    fun syncPending(
        mailboxes: List<Long>?,
        mailboxKind: Int,
    )

    fun syncPending(mailboxKind: Int, extras: Bundle)

    fun syncPending(accountSync: Boolean)

    fun startAccountSync(mailboxKind: Int)

    fun startAllSync(mailboxKind: Int, folderSync: Boolean, log: String?)

    fun resync(mailboxKind: List<Int>)

    fun syncPending(extras: Bundle)

    fun syncImapPending(mailboxKind: Int, schedule: Boolean)

    fun syncEnterApp(kind: Int)

    fun parallelSync(mailboxKind: Int)
}
