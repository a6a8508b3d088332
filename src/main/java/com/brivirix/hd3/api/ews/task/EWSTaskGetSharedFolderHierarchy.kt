/*
 * Builds the folder list of an EWS account for its folder sync. syncOwnFolders walks
 * SyncFolderHierarchy from the account's sync key, round by round, until the server reports no
 * more changes; it turns each change into a folder info and stores the last sync state.
 * findPublicCalendars then adds the public folders' calendars when calendars are wanted. The
 * mailbox root and the well-known folders are bound first, so that folders directly under the root
 * get parent "0" and the well-known folders get their own mailbox types.
 */
package com.brivirix.hd3.api.ews.task

import android.content.Context
import com.brivirix.hd3.api.ews.task.folder.GetSharedFoldersResult
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.consts.MailboxType
import com.brivirix.hd3.domain.model.EWSSharedFolderInfo
import com.brivirix.hd3.domain.model.ews.EWSChangeType
import com.brivirix.hd3.domain.model.ews.EWSClassType
import com.brivirix.hd3.domain.model.ews.PermissionRights
import com.brivirix.hd3.domain.status.EWSCapability
import microsoft.exchange.webservices.data.core.PropertySet
import microsoft.exchange.webservices.data.core.enumeration.property.WellKnownFolderName
import microsoft.exchange.webservices.data.core.enumeration.search.FolderTraversal
import microsoft.exchange.webservices.data.core.enumeration.sync.ChangeType
import microsoft.exchange.webservices.data.core.exception.service.remote.ServiceResponseException
import microsoft.exchange.webservices.data.core.service.folder.Folder
import microsoft.exchange.webservices.data.property.complex.FolderId
import microsoft.exchange.webservices.data.property.complex.Mailbox
import microsoft.exchange.webservices.data.search.FolderView
import java.util.EnumSet

/**
 * The folder hierarchy of an EWS account: its own folders as SyncFolderHierarchy reports their
 * changes since the account's folder sync key, and the calendars shared with every user of the
 * server, its public folders' calendars (FindFolder). A delegate account's folders are those of
 * its own mailbox, reached through its owner's sign-in. The well-known folders get their mailbox
 * types; the others take theirs from their folder class.
 */
class EWSTaskGetSharedFolderHierarchy(
    context: Context,
    factory: DomainFactory,
    private val classTypes: Set<EWSClassType>,
    private val account: AccountEntity,
    private val ownerAccount: AccountEntity?,
) : EWSTask(context, factory) {
    override val result = GetSharedFoldersResult()

    override fun run() {
        try {
            // A ServiceResponseException here also skips the public calendars; the two
            // capabilities below are added either way.
            syncOwnFolders()
            if (wants(EWSClassType.IPFAppointment)) {
                findPublicCalendars()
            }
        } catch (e: ServiceResponseException) {
            fail(e)
        }
        result.addEWSCapability(EWSCapability.SEND_MAIL)
        result.addEWSCapability(EWSCapability.CREATE_ROOT_SUBFOLDER)
    }

    /** A well-known folder of the account's mailbox; a delegate's lies in its owner's mailbox. */
    private fun folderId(name: WellKnownFolderName) =
        if (ownerAccount == null) FolderId(name) else FolderId(name, Mailbox(account.emailAddress))

    /**
     * ALL_SHARED_FOLDERS in classTypes accepts every class.
     */
    private fun wants(type: EWSClassType) = EWSClassType.ALL_SHARED_FOLDERS in classTypes || type in classTypes

    private fun syncOwnFolders() {
        val root = Folder.bind(service, folderId(WellKnownFolderName.MsgFolderRoot), PropertySet.IdOnly).id.uniqueId
        // A well-known folder that fails to bind is left out of the map, so its changes fall back
        // to the type derived from its folder class.
        val wellKnown = WELL_KNOWN.mapNotNull { (name, type) ->
            runCatching { Folder.bind(service, folderId(name), PropertySet.IdOnly).id.uniqueId to type }.getOrNull()
        }.toMap()
        // A missing, empty or "0" key becomes null, which asks the server for the whole hierarchy
        // from the start.
        var syncState = account.syncKey?.takeUnless { it.isEmpty() || it == "0" }
        do {
            // Each round starts from the state the previous round returned; FirstClassProperties
            // brings the class, name and parent that are read below.
            val changes = service.syncFolderHierarchy(folderId(WellKnownFolderName.MsgFolderRoot), PropertySet.FirstClassProperties, syncState)
            for (change in changes) {
                val id = change.folderId.uniqueId
                // A deleted folder carries no folder object, so it is reported with the IPFNote
                // class, the mail type and no name or parent, whatever classTypes holds.
                if (change.changeType == ChangeType.Delete) {
                    result.addFolderInfo(info(EWSClassType.IPFNote, null, null, id, MailboxType.TYPE_MAIL, EWSChangeType.Delete, false))
                    continue
                }
                val folder = change.folder
                val classType = classTypeOf(folder.folderClass)
                if (!wants(classType)) {
                    continue
                }
                // A parent equal to the mailbox root, or no parent at all, becomes "0"; any other
                // parent id is kept as it is.
                val parent = folder.parentFolderId?.uniqueId?.takeUnless { it == root } ?: "0"
                val type = wellKnown[id] ?: typeOf(classType)
                // Every change other than a create or a delete is reported as an update.
                val changeType = if (change.changeType == ChangeType.Create) EWSChangeType.Create else EWSChangeType.Update
                result.addFolderInfo(info(classType, folder.displayName, parent, id, type, changeType, false))
            }
            syncState = changes.syncState
        } while (changes.moreChangesAvailable)
        // Only the state from the last round is kept.
        result.setSyncState(syncState)
    }

    private fun findPublicCalendars() {
        val view = FolderView(MAX_PUBLIC_FOLDERS).apply { traversal = FolderTraversal.Deep }
        // Any failure, including a server that has no public folders, ends the search quietly and
        // does not fail the task.
        val found = runCatching { service.findFolders(WellKnownFolderName.PublicFoldersRoot, view) }.getOrNull() ?: return
        // Only calendar-class folders are kept, each one reported as a new top-level user
        // calendar.
        for (folder in found.folders) {
            if (classTypeOf(folder.folderClass) == EWSClassType.IPFAppointment) {
                result.addFolderInfo(info(EWSClassType.IPFAppointment, folder.displayName, "0", folder.id.uniqueId,
                    MailboxType.TYPE_USER_CALENDAR, EWSChangeType.Create, true))
            }
        }
    }

    /**
     * Public folders get no owner address and PUBLIC_FOLDER_USER as the owner name; all other
     * folders carry the account's address and display name. Every folder gets the same four
     * rights.
     */
    private fun info(classType: EWSClassType, name: String?, parent: String?, id: String, type: Int, change: EWSChangeType, public: Boolean) =
        EWSSharedFolderInfo(classType, name, parent, id, if (public) null else account.emailAddress,
            if (public) PUBLIC_FOLDER_USER else account.displayName, null, type,
            EnumSet.of(PermissionRights.Read, PermissionRights.CreateContents, PermissionRights.Modify, PermissionRights.Delete),
            change, EWSSharedFolderInfo.FolderId.AssociateType.AssociateFolder, public)

    companion object {
        // FindFolder returns at most this many public folders in one page, and no further pages
        // are requested.
        private const val MAX_PUBLIC_FOLDERS = 100
        private const val PUBLIC_FOLDER_USER = "Default"

        // The folders bound in syncOwnFolders, each paired with the mailbox type it is reported
        // with.
        private val WELL_KNOWN = listOf(
            WellKnownFolderName.Inbox to MailboxType.TYPE_INBOX,
            WellKnownFolderName.Drafts to MailboxType.TYPE_DRAFTS,
            WellKnownFolderName.SentItems to MailboxType.TYPE_SENT,
            WellKnownFolderName.DeletedItems to MailboxType.TYPE_TRASH,
            WellKnownFolderName.Outbox to MailboxType.TYPE_OUTBOX,
            WellKnownFolderName.JunkEmail to MailboxType.TYPE_JUNK,
            WellKnownFolderName.Calendar to MailboxType.TYPE_CALENDAR,
            WellKnownFolderName.Contacts to MailboxType.TYPE_CONTACTS,
            WellKnownFolderName.Tasks to MailboxType.TYPE_TASKS,
            WellKnownFolderName.Notes to MailboxType.TYPE_NOTES,
        )

        /** The class of an Exchange folder class name (IPF.Note, IPF.Appointment, ...). */
        @JvmStatic
        fun classTypeOf(folderClass: String?): EWSClassType = when {
            // Matching is by prefix, so a subclass such as "IPF.Appointment.Birthday" maps to
            // IPFAppointment; a null or unrecognised class falls to IPFNote.
            folderClass == null -> EWSClassType.IPFNote
            folderClass.startsWith("IPF.Appointment") -> EWSClassType.IPFAppointment
            folderClass.startsWith("IPF.Contact") -> EWSClassType.IPFContact
            folderClass.startsWith("IPF.Task") -> EWSClassType.IPFTask
            else -> EWSClassType.IPFNote
        }

        // The type given to folders that are not in WELL_KNOWN, chosen by their class.
        private fun typeOf(classType: EWSClassType) = when (classType) {
            EWSClassType.IPFAppointment -> MailboxType.TYPE_USER_CALENDAR
            EWSClassType.IPFContact -> MailboxType.TYPE_USER_CONTACTS
            EWSClassType.IPFTask -> MailboxType.TYPE_USER_TASKS
            else -> MailboxType.TYPE_MAIL
        }
    }
}
