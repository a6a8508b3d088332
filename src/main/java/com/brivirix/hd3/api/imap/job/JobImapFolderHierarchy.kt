/*
 * Synchronizes the folder hierarchy of an IMAP account in two passes: calendar and contact folders
 * fetched over CalDAV/CardDAV, then mail folders fetched from the IMAP store. The DAV pass
 * compares remote folders with local calendar and contact mailboxes, marks each as create, update
 * or delete, and hands the result to JobFolderHierarchyDelegate as one FolderSyncElement. The mail
 * pass creates default system folders, runs one-time setup on the first sync and clears messages
 * and attachments of local folders the server no longer lists. runInternal runs the DAV pass
 * first, then the mail pass, and always sends the folder-list-changed notification at the end.
 */
package com.brivirix.hd3.api.imap.job

import android.content.Context
import android.text.TextUtils

import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.api.base.job.delegate.JobFolderHierarchyDelegate
import com.brivirix.hd3.api.base.protocol.command.CommandInterruptStatus
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.base.protocol.namespace.FolderHierarchy.AddElement
import com.brivirix.hd3.api.base.protocol.namespace.FolderHierarchy.ChangesElement
import com.brivirix.hd3.api.base.protocol.namespace.FolderHierarchy.CountElement
import com.brivirix.hd3.api.base.protocol.namespace.FolderHierarchy.DeleteElement
import com.brivirix.hd3.api.base.protocol.namespace.FolderHierarchy.FolderSyncElement
import com.brivirix.hd3.api.base.protocol.namespace.FolderHierarchy.StatusElement
import com.brivirix.hd3.api.base.protocol.namespace.FolderHierarchy.UpdateElement
import com.brivirix.hd3.api.imap.extension.toDavCredential
import com.brivirix.hd3.api.imap.extension.toDavFolder
import com.brivirix.hd3.api.imap.extension.toPermission
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.debug.NPDebug
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.HostAuthEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.exception.MessagingException
import com.brivirix.hd3.domain.manager.AppStateManager
import com.brivirix.hd3.domain.model.ChangeType
import com.brivirix.hd3.domain.model.FocusedServiceType
import com.brivirix.hd3.domain.model.FolderAttribute
import com.brivirix.hd3.domain.model.NxExtraDav
import com.brivirix.hd3.domain.model.ServerType
import com.brivirix.hd3.domain.platform.ColorTable
import com.brivirix.hd3.domain.platform.Store
import com.brivirix.hd3.domain.repository.AccountRepository
import com.brivirix.hd3.domain.repository.AttachmentRepository
import com.brivirix.hd3.domain.repository.CategoryRepository
import com.brivirix.hd3.domain.repository.MailboxRepository
import com.brivirix.hd3.domain.repository.MessageRepository
import com.rework.foundation.model.calcarddav.DAVServiceType
import com.rework.foundation.model.calcarddav.DavFolder
import com.rework.foundation.model.calcarddav.DavFolderType
import com.rework.foundation.model.calcarddav.DavService
import com.rework.foundation.service.calcarddav.manager.DavResourceManager

/**
 * Construction throws NPDebug.shouldNotBeHere() when the account yields no DAV credential, because
 * davResourceManager cannot be built without one.
 */
class JobImapFolderHierarchy(
    context: Context,
    notifier: CommandNotifier,
    private val account: AccountEntity,
    hostAuth: HostAuthEntity,
    callback: JobFolderHierarchyDelegate.Callback,
    factory: DomainFactory
) : AbstractJob(context, notifier, factory) {

    /**
     * Every DAV folder change reaches local storage only through this delegate's parseElement.
     */
    private val delegate: JobFolderHierarchyDelegate = createDelegate(account, hostAuth, callback, factory)
    private val appStateManager: AppStateManager = factory.appStateManager
    private val mailboxRepository: MailboxRepository = factory.mailboxRepository
    private val attachmentRepository: AttachmentRepository = factory.attachmentRepository
    private val messageRepository: MessageRepository = factory.messageRepository
    private val categoryRepository: CategoryRepository = factory.categoryRepository
    private val accountRepository: AccountRepository = factory.accountRepository

    private val davResourceManager: DavResourceManager

    init {
        val davCredential = account.toDavCredential(domainFactory)
            ?: throw NPDebug.shouldNotBeHere()
        // Assigned here, not at its declaration, because it needs domainFactory from AbstractJob
        // and the credential checked just above.
        davResourceManager = domainFactory.createDavResourceManager(davCredential)
    }

    private fun createDelegate(
        account: AccountEntity,
        hostAuth: HostAuthEntity,
        callback: JobFolderHierarchyDelegate.Callback,
        domainFactory: DomainFactory
    ): JobFolderHierarchyDelegate {
        return JobFolderHierarchyDelegate(account, hostAuth.address, domainFactory, callback,
            object : CommandInterruptStatus {
                // Always false, so the delegate never sees this job as interrupted while it
                // parses.
                override fun isInterrupted(): Boolean = false
            })
    }

    /**
     * The DAV pass is wrapped in its own catch, so any exception there is logged and the mail pass
     * still runs. The return value comes only from mailFolderSyncInternal, and the finally block
     * notifies listeners even when the mail pass throws.
     */
    override suspend fun runInternal(account: AccountEntity): Int {
        try {
            try {
                calendarAndContactsFolderSync(account)
            } catch (e: Exception) {
                LogTimber.wtf(e)
            }

            return mailFolderSyncInternal()
        } finally {
            appStateManager.notifyFolderListChanged(account.id)
        }
    }

    /**
     * 캘린더와 연락처 폴더만을 동기화한다.
     */
    private suspend fun calendarAndContactsFolderSync(account: AccountEntity) {
        // Only local mailboxes with these four type codes are compared against the DAV folders.
        val mailboxes = mailboxRepository.getMailboxReference(account.id, false)
            .filter {
                it.type == 65 ||
                        it.type == 70 ||
                        it.type == 66 ||
                        it.type == 80
            }

        // Each remote folder starts as ChangeType.Create, and the diff below may change that.
        val folders = arrayListOf<RemoteDavFolder>()
        folders += collectCalendarFolders(account)
        folders += collectContactFolders()

        // Checked after the network fetches: if the account was removed in the meantime, nothing
        // is applied.
        if (accountRepository.getAccount(account.id) == null) {
            LogTimber.wtf("Failed to folderSync - Account not exist (Calendar And Contacts)")
            return
        }

        // Keyed by serverId; if two remote folders share a serverId, associateBy keeps the last
        // one.
        val folderMap = folders.associateBy { it.item.serverId }
        // With no local DAV mailboxes, the diff is skipped and every remote folder is sent as an
        // add.
        val initSync = mailboxes.isEmpty()
        val newSyncState = account.syncKey

        if (!initSync) {
            // 삭제와 업데이트 폴더를 구분한다
            val deleteFolders = arrayListOf<RemoteDavFolder>()
            val syncFolders = arrayListOf<RemoteDavFolder>()

            mailboxes.forEach { mailbox ->
                val mailboxKind = MailboxEntity.getKindMailbox(mailbox.type)
                // 2: 캘린더, 3: 연락처
                if (mailboxKind != 3 && mailboxKind != 2) return@forEach

                // Local-only calendar, contact and LDAP folders have no server copy, so they must
                // not be marked for deletion.
                if (mailbox.isLocalCalendarFolder || mailbox.isLocalContactFolder || mailbox.isLocalLDAPContactsFolder) return@forEach

                val newFolder = folderMap[mailbox.serverId]
                // A local mailbox with no remote folder of the same serverId becomes a delete.
                // Mailboxes missing a serverId or display name are skipped instead.
                if (newFolder == null) {
                    val serverId = mailbox.serverId ?: return@forEach
                    val displayName = mailbox.displayName ?: return@forEach
                    val davFolderType = when (mailboxKind) {
                        3 -> DavFolderType.Contacts
                        2 -> DavFolderType.Calendar
                        else -> throw NPDebug.shouldNotBeHere()
                    }

                    val davFolder = mailbox.toDavFolder()
                    deleteFolders.add(RemoteDavFolder(davFolder, ChangeType.Delete))
                    return@forEach
                }

                val davFolder = newFolder.item
                // A folder counts as unchanged only if its name, type, non-null color, shared
                // flag, shared owner and permission all match. If any one of these differs, the
                // folder falls through to Update.
                if (TextUtils.equals(davFolder.name, mailbox.displayName) &&
                    mailbox.type == davFolder.type.toEasType()
                ) {
                    val mailboxColor = mailbox.color
                    val davFolderColor = davFolder.color

                    if (davFolderColor != null && mailboxColor == davFolderColor) {
                        if (mailbox.extraDav?.shared == davFolder.shared) {
                            if (mailbox.extraDav?.sharedOwner == davFolder.sharedOwner) {
                                if (mailbox.permission == davFolder.permission?.toPermission()) {
                                    // 변경이 없는 폴더
                                    syncFolders.add(newFolder)
                                    return@forEach
                                }
                            }
                        }
                    }
                }
                // Mutates the object held in both folders and folderMap, so the change shows up
                // when folders is turned into elements.
                newFolder.changeType = ChangeType.Update
            }

            // Unchanged folders are removed so they produce no element. Example: remote A, B, C
            // and local A (same), B (renamed), D give B as update, C as add, D as delete, and a
            // count of 3.
            if (syncFolders.isNotEmpty()) {
                folders -= syncFolders
            }

            if (deleteFolders.isNotEmpty()) {
                folders += deleteFolders
            }
        }

        val changes = createChangeElements(folders)
        // Reports SUCCESS with the account's current syncKey; the delegate then applies the
        // changes as if they came from a server response.
        val element = FolderSyncElement.createInstance(StatusElement.SUCCESS, newSyncState, changes)
        delegate.parseElement(element)
    }

    private suspend fun collectContactFolders(): List<RemoteDavFolder> {
        // Returns an empty list when the vendor lacks CardDAV or the account has no connected
        // CardDAV endpoint, so no contact folders are added and none are compared.
        if (!domainFactory.vendor.supportCardDav) return emptyList()

        val connectedDavInfo = account.connectedDavInfo ?: return emptyList()
        val cardDav = connectedDavInfo.cardDav ?: return emptyList()
        val coordinates = DavService(DAVServiceType.CardDAV, cardDav.url)

        // Folders without a server color get one from ColorTable.pickColor, keyed on the email
        // address and the folder name.
        return davResourceManager.syncFolderHierarchy(coordinates).map { folder ->
            RemoteDavFolder(
                item = if (folder.color == null) folder.copy(color = ColorTable.pickColor(account.emailAddress + "/" + folder.name ?: "Contacts")) else folder,
                changeType = ChangeType.Create
            )
        }
    }

    /**
     * Two nulls count as equal and a single null as different. Otherwise the two values are
     * compared by their JSON serialization rather than by equals.
     */
    private fun isSameExtraDav(
        extraDav1: NxExtraDav?,
        extraDav2: NxExtraDav?
    ): Boolean {
        if (extraDav1 == null && extraDav2 == null) return true
        if (extraDav1 == null || extraDav2 == null) return false
        return extraDav1.toJson() == extraDav2.toJson()
    }

    private suspend fun collectCalendarFolders(account: AccountEntity): List<RemoteDavFolder> {
        // Mirrors collectContactFolders for CalDAV, with its own vendor flag and endpoint.
        if (!domainFactory.vendor.supportCalDav) return emptyList()

        val connectedDavInfo = account.connectedDavInfo ?: return emptyList()
        val calDav = connectedDavInfo.calDav ?: return emptyList()
        val coordinates = DavService(DAVServiceType.CalDAV, calDav.url)

        return davResourceManager.syncFolderHierarchy(coordinates).map { folder ->
            RemoteDavFolder(
                item = if (folder.color == null) folder.copy(color = ColorTable.pickColor(account.emailAddress + "/" + folder.name ?: "Calendar")) else folder,
                changeType = ChangeType.Create
            )
        }
    }

    private fun createChangeElements(folders: List<RemoteDavFolder>): ChangesElement {
        // The count is the total of adds, deletes and updates, because every folder falls into
        // exactly one of the three branches.
        val count = CountElement(folders.size)
        val adds = arrayListOf<AddElement>()
        val deletes = arrayListOf<DeleteElement>()
        val updates = arrayListOf<UpdateElement>()

        folders.forEach { folder ->
            when (folder.changeType) {
                ChangeType.Create -> adds += createAddElement(folder.item)
                ChangeType.Delete -> deletes += createDeleteElement(folder.item)
                ChangeType.Update -> updates += createUpdateElement(folder.item)
            }
        }

        return ChangesElement(count, adds, deletes, updates)
    }

    /**
     * Copies the DAV principal, home set, timezone, component support and sharing fields into
     * NxExtraDav, so later comparisons and requests can use them from the mailbox. The folder type
     * goes through toEasType and then the delegate's mapping before it is stored as a string.
     */
    private fun createUpdateElement(folder: DavFolder): UpdateElement {
        val principal = folder.principal
        val principalUrl = principal?.stringUrl()
        val principalDisplayName = principal?.displayName
        val homeSet = folder.homeSet
        val homeUrl = homeSet?.stringUrl()
        val homeSetName = homeSet?.displayName
        val davTimezone = folder.timezone
        val webCalSourceUrl = folder.webCalSourceUrl
        val supportsVEVENT = folder.supportsVEVENT
        val supportsVTODO = folder.supportsVTODO
        val supportsVJOURNAL = folder.supportsVJOURNAL
        val isShared = folder.shared
        val isMyWorkFolder = folder.owner
        val sharedOwner = folder.sharedOwner

        val extraDav = NxExtraDav(
            principalUrl, principalDisplayName,
            homeUrl, homeSetName,
            davTimezone, webCalSourceUrl,
            supportsVEVENT, supportsVTODO, supportsVJOURNAL,
            shared = isShared, owner = isMyWorkFolder, sharedOwner = sharedOwner
        )

        return UpdateElement(
            folder.serverId,
            "0",
            null,
            folder.name,
            delegate.getMailboxTypeToEASType(folder.type.toEasType()).toString(),
            folder.permission?.toPermission(),
            null,
            null,
            extraDav,
            FolderAttribute.WebDavAttr,
            folder.color
        )
    }

    /**
     * A delete needs only the serverId, because the delegate finds the local mailbox by it.
     */
    private fun createDeleteElement(folder: DavFolder): DeleteElement {
        return DeleteElement(folder.serverId)
    }

    /**
     * Builds the same NxExtraDav as createUpdateElement. AddElement takes its arguments in a
     * different order, with the color near the end and no second null before the name.
     */
    private fun createAddElement(folder: DavFolder): AddElement {
        val principal = folder.principal
        val principalUrl = principal?.stringUrl()
        val principalDisplayName = principal?.displayName
        val homeSet = folder.homeSet
        val homeUrl = homeSet?.stringUrl()
        val homeSetName = homeSet?.displayName
        val davTimezone = folder.timezone
        val webCalSourceUrl = folder.webCalSourceUrl
        val supportsVEVENT = folder.supportsVEVENT
        val supportsVTODO = folder.supportsVTODO
        val supportsVJOURNAL = folder.supportsVJOURNAL
        val isShared = folder.shared
        val isMyWorkFolder = folder.owner
        val sharedOwner = folder.sharedOwner

        val extraDav = NxExtraDav(
            principalUrl, principalDisplayName,
            homeUrl, homeSetName,
            davTimezone, webCalSourceUrl,
            supportsVEVENT, supportsVTODO, supportsVJOURNAL,
            shared = isShared, owner = isMyWorkFolder, sharedOwner = sharedOwner
        )

        return AddElement(
            folder.serverId,
            "0",
            folder.name,
            delegate.getMailboxTypeToEASType(folder.type.toEasType()).toString(),
            folder.permission?.toPermission(),
            null,
            null,
            extraDav,
            FolderAttribute.WebDavAttr,
            folder.color,
            null
        )
    }

    /**
     * IMAP Protocol을 이용해서 Folder 정보를 업데이트 한다.
     */
    private fun mailFolderSyncInternal(): Int {
        // Nullable so the finally block closes connections only if a store was actually obtained.
        var store: Store? = null
        val accountId = account.id

        /* 기본 폴더를 추가한다. */
        try {
            // Returns 2 without touching the store when the account no longer exists.
            if (accountRepository.getAccount(account.id) == null) {
                LogTimber.wtf("Failed to folderSync - Account not exist (Mail)")
                return 2
            }

            store = domainFactory.getOrCreateStore(account)
            // Default system folders are ensured before the remote list is read, so they exist
            // even if the fetch below fails.
            mailboxRepository.makeDefaultSystemFolderIfNeed(account.id)

            val exchangeAccount = account
            val initSync = exchangeAccount.isInitialSyncKey()

            // A null folder list returns 2; the finally block still closes the store.
            val remoteFolders = store.updateFolders() ?: return 2

            // Remote folder names go into a set so each local mailbox's serverId can be looked up
            // quickly in the loop below.
            val remoteFolderNames = hashSetOf<String>()
            for (folder in remoteFolders) {
                remoteFolderNames.add(folder.name)
            }

            val boxs = mailboxRepository.getMailboxReference(accountId, true)

            // One-time setup on the first sync: focused-inbox service, device update and app item
            // defaults.
            if (initSync) {
                if (account.isInitTempPrimaryInbox()) {
                    accountRepository.updateFocusedInbox(
                        account.id,
                        FocusedServiceType.Rework
                    )
                }

                // Disable a device for the first time.
                val jobWorkManager = domainFactory.jobWorkerManager
                jobWorkManager.updateDevice(account.id, false)

                // App item을 Default 값으로 초기화한다.
                domainFactory.appItemRepository.initializeAppItems(account)
            }

            // Decides below whether Gmail categories are also removed with a missing folder's
            // messages.
            val isGmail = ServerType.isGmailServer(account.serverType)

            // 서버 리스트에 없는 폴더는 첨부 파일과 메시지를 삭제한다. 기본 폴더는 제외한다.
            if (boxs.isNotEmpty()) {
                // For each local mailbox whose serverId the server no longer lists, attachment
                // files are deleted before messages. Mailboxes with the type codes listed below
                // are always kept.
                for (folder in boxs) {
                    val path = folder.serverId
                    if (remoteFolderNames.contains(path)) {
                        continue
                    }

                    val mailboxType = folder.type
                    val mailboxId = folder.id

                    when (mailboxType) {
                        0, 3, 4, 5, 6, 8, 49, 50, 72 -> {
                            continue
                        }
                    }

                    attachmentRepository.deleteAllAttachmentFile(account, mailboxId)
                    messageRepository.deleteMessage(folder, true)

                    if (isGmail) {
                        categoryRepository.deleteCategories(folder)
                    }
                }

                // Logged only when local mailboxes existed; the method still returns 0 either way.
                LogTimber.Forest.tag(TAG, accountId).d("doFolderSync done. %d", 0)
            }

            return 0
        } catch (me: MessagingException) {
            LogTimber.Forest.tag(TAG, accountId).d(me, "doFolderSync failed.")
            return 2
        } finally {
            // Runs on every exit after the store was obtained, including the early return when the
            // folder list is null.
            store?.closeConnections()
        }
    }

    companion object {
        /**
         * Used together with the account id to tag this job's log lines.
         */
        const val TAG = "ImapFolderHierarchy"
    }
}
