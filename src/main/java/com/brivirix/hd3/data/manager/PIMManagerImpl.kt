/*
 * Wipes an account's calendar, online calendar, contacts, tasks and notes data. It applies the
 * server's answer to an event move by rewriting the event's calendar id, sync flag and server id.
 * It also hands out PIMFolderOperations for kind 2, calendar, or kind 3, contacts. The sync code
 * queues folder changes on one and then calls execute: closures run in queue order, and the
 * calendar changes go to the calendar repository as one batch after them.
 */
package com.brivirix.hd3.data.manager

import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.entity.PIMItemMoveEntity
import com.brivirix.hd3.domain.manager.PIMManager
import com.brivirix.hd3.domain.manager.PIMOperations
import com.brivirix.hd3.domain.model.CalendarWipeOption
import com.brivirix.hd3.domain.model.NxFolderPermission
import com.brivirix.hd3.domain.model.event.BatchEventOperation
import com.brivirix.hd3.domain.platform.ColorTable

/**
 * An account's calendar and contacts data beside its mail: wiping it, the outcome of an event moved
 * to another calendar on the server (the event, with its exceptions, lands in the calendar of the
 * folder it is in on the server from then on), and the folder changes of its calendars and contacts.
 */
class PIMManagerImpl(private val factory: DomainFactory) : PIMManager {
    override fun deleteAccountPIMData(accountId: Long, emailAddress: String, accountType: String, shareFlags: Int) {
        // One wipe option, built from shareFlags, serves both calendar repositories.
        val option = CalendarWipeOption.createAllOption(shareFlags)
        factory.calendarRepository.wipeAll(accountId, emailAddress, accountType, option)
        factory.onlineCalendarRepository.wipeAll(accountId, emailAddress, accountType, option)
        factory.contactsRepository.wipeDataByAccountId(accountId)
        factory.tasksRepository.wipeDataByAccountId(accountId)
        factory.notesRepository.wipeDataByAccountId(accountId)
    }

    override fun createSystemCalendarOperations(account: AccountEntity): PIMOperations = PIMFolderOperations(account, 2)

    /**
     * With kind 3 calendars is null, so the add calls return early and execute drops any calendar
     * batch unrun.
     */
    override fun createSystemContactsOperation(account: AccountEntity): PIMOperations = PIMFolderOperations(account, 3)

    override fun createNineCalendarOperation(account: AccountEntity): PIMOperations = PIMFolderOperations(account, 2)

    /** The server kept the event where it was: it goes back to the calendar of [srcMailbox]. */
    override fun remediationMoveItem(accountName: String, accountType: String, pimMove: PIMItemMoveEntity, srcMailbox: MailboxEntity) {
        // The sync flag is reset to 0 and the server id isn't changed.
        placeEvent(accountName, accountType, pimMove.itemKey, srcMailbox, null)
    }

    /** The event's source no longer holds it on the server: the local copy goes. */
    override fun deleteInvalidSrcId(accountName: String, accountType: String, pimMove: PIMItemMoveEntity) {
        factory.calendarRepository.deleteEventById(pimMove.itemKey)
    }

    /** The server moved the event: it is in the destination's calendar under the server id [dstMsgId]. */
    override fun successMoveItem(accountName: String, accountType: String, pimMove: PIMItemMoveEntity, dstMsgId: String) {
        // An unknown destination folder leaves the event as it is.
        val dstMailbox = factory.mailboxRepository.getMailbox(pimMove.dstFolderKey) ?: return
        placeEvent(accountName, accountType, pimMove.itemKey, dstMailbox, dstMsgId)
    }

    /** A moved event that isn't stored here comes down with the destination folder's next sync. */
    override fun fetchItemIfNeed(item: PIMItemMoveEntity, accountId: Long, dstMailboxId: Long) {
        // An event already stored needs nothing; with no account, or an account without an
        // address, no sync is requested.
        if (factory.calendarRepository.getEventById(item.itemKey) != null) return
        val account = factory.accountRepository.getAccount(accountId) ?: return
        factory.syncServiceManager.requestSyncForMailbox(account.emailAddress ?: return, account.protocolType, dstMailboxId)
    }

    private fun placeEvent(accountName: String, accountType: String, eventId: Long, mailbox: MailboxEntity, serverId: String?) {
        val calendars = factory.calendarRepository
        val calendarId = calendars.getCalendarId(accountName, accountType, mailbox)
        // The event and the rows whose original id is the event move together, both with sync flag
        // 0.
        calendars.updateSyncFlagAndCalendarIdByEventId(eventId, calendarId, 0)
        calendars.updateSyncFlagAndCalendarIdByOriginalId(eventId, calendarId, 0)
        // Only a move the server confirmed changes the sync id.
        serverId?.let { calendars.updateSyncId(eventId, it) }
    }

    /**
     * The folder changes of one kind (2 calendar, 3 contacts) of an account, queued and applied on
     * [execute]: a calendar folder added, changed or shared gets its calendar row, a deleted folder
     * loses its calendar and events, or its contacts. The app's own calendar store is the system's
     * here, so both calendar operations change the calendar repository.
     */
    private inner class PIMFolderOperations(private val account: AccountEntity, private val kind: Int) : PIMOperations {
        /**
         * Run in the order they were queued, before the calendar batch.
         */
        private val pending = mutableListOf<() -> Unit>()
        private val calendarOperations = mutableListOf<BatchEventOperation>()
        private val mailboxes get() = factory.mailboxRepository
        private val emailAddress get() = account.emailAddress ?: ""
        /**
         * Null for any kind but 2.
         */
        private val calendars get() = factory.calendarRepository.takeIf { kind == 2 }

        /** The account's folders of this kind sync again from the start. */
        override fun setInitialSyncKey() {
            // Deferred: the folders are looked up when execute runs, not now.
            pending += { kindFolders().forEach { mailboxes.clearSyncKey(it) } }
        }

        override fun execute(): Boolean {
            // Closures first, then the batch; both lists are cleared afterwards, so a second
            // execute with nothing new queued does nothing. An exception in a closure leaves both
            // lists as they were.
            pending.forEach { it() }
            if (calendarOperations.isNotEmpty()) calendars?.safeBatchExecute(calendarOperations)
            pending.clear()
            calendarOperations.clear()
            return true
        }

        /** Whether the account has a folder of this kind with the server id [id]. */
        override fun isValidateFolder(id: Int): Boolean = kindFolders().any { it.serverId == id.toString() }

        override fun deleteFolder(id: Long, accountId: Int, serverId: String) {
            if (kind == 2) {
                calendarOperations += BatchEventOperation.DeleteCalendar(id, serverId, kind)
            } else {
                // The mailbox is read when execute runs; a missing one is skipped.
                pending += { mailboxes.getMailbox(id)?.let { factory.contactsRepository.wipeData(it) } }
            }
        }

        override fun addFolder(
            serverId: Int, displayName: String, parentId: String, dest: String, defaultPermissions: NxFolderPermission,
            syncInterval: Int, syncStatus: Int, type: Int,
        ) {
            val calendars = calendars ?: return
            // Type 65 marks the primary calendar; the colour seed is the address followed by the
            // server id, so "x" and 7 give "x7".
            calendarOperations += BatchEventOperation.CalendarAdd(
                calendars.prepareCalendarFolderCreation(
                    displayName, serverId.toString(), null, emailAddress, account.getAccountManagerType(), account.id,
                    ColorTable.pickColor(emailAddress + serverId).toLong(), type == 65, syncInterval, defaultPermissions,
                    account.protocolVersion, account.protocolType, 0, 0
                )
            )
        }

        override fun updateFolder(
            id: Long, serverId: Int, displayName: String, parentId: String, dest: String, defaultPermissions: NxFolderPermission,
            syncInterval: Int, syncStatus: Int,
        ) {
            // Primary is read from the stored mailbox now, not at execute; an unknown id counts as
            // not primary.
            val primary = mailboxes.getMailbox(id)?.type == 65
            calendarOperations += BatchEventOperation.UpdateAll(
                id, serverId.toString(), parentId, primary, displayName, defaultPermissions, ColorTable.pickColor(emailAddress + serverId)
            )
        }

        override fun addEWSSharedFolder(
            serverId: Int, ewsAddAction: Int, displayName: String, mailbox: String, parentId: String, dest: String,
            defaultPermissions: NxFolderPermission, mSyncEnabled: Boolean, ewsPublicFolderMode: String,
            isSavetoSentItemsPublicFolder: Boolean,
        ) {
            val calendars = calendars ?: return
            // A shared folder seeds its colour with the shared mailbox, not the account address; a
            // non-empty ewsPublicFolderMode passes true.
            calendarOperations += BatchEventOperation.CalendarAdd(
                calendars.prepareEWSSharedCalendarFolderCreation(
                    displayName, serverId.toString(), mailbox, emailAddress, account.getAccountManagerType(),
                    ColorTable.pickColor(mailbox + serverId).toLong(), if (mSyncEnabled) 1 else 0, account.protocolVersion,
                    defaultPermissions, ewsPublicFolderMode.isNotEmpty(), mailbox, mailbox
                )
            )
        }

        /** [permission] is the calendar access level the folder's calendar takes. */
        override fun updateAccessLevel(id: Int, permission: String) {
            // A permission that isn't a number is ignored.
            val accessLevel = permission.toIntOrNull() ?: return
            calendarOperations += BatchEventOperation.UpdateAccessLevelByServerId(id.toString(), accessLevel, account.id)
        }

        /**
         * Every mailbox type of this kind, each looked up for the account, flattened into one
         * list.
         */
        private fun kindFolders() =
            MailboxEntity.getMailboxTypes(kind, false).flatMap { mailboxes.getMailboxReference(account.id, it) }
    }
}
