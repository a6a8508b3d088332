/*
 * Builds a folder hierarchy for a Google account from Gmail labels, calendar list entries, task
 * lists, two fixed contact folders and a Notes folder, then passes it to the shared folder-sync
 * delegate as a synthesized FolderSync response. runInternal creates the three API clients, and
 * the collect methods each append GmailFolder items to one list and index them by server id in a
 * map. That list is compared with the stored mailboxes to mark deletes and updates and to drop
 * unchanged folders. The remaining folders become Add, Delete or Update elements, which the
 * delegate parses before category indexes are rebuilt for mail folders. The mail collector has to
 * run before the notes collector, because the Notes label is searched for among the folders
 * already gathered.
 */
package com.brivirix.hd3.api.gsuite.job

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import com.google.api.client.googleapis.json.GoogleJsonResponseException
import com.google.api.services.calendar.Calendar
import com.google.api.services.gmail.Gmail
import com.google.api.services.gmail.model.Label
import com.google.api.services.gmail.model.LabelColor
import com.google.api.services.gmail.model.ListLabelsResponse
import com.google.api.services.tasks.Tasks
import com.google.api.services.tasks.model.TaskLists
import com.google.common.collect.Lists
import com.google.common.collect.Maps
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
import com.brivirix.hd3.api.base.protocol.namespace.TopLevelElement
import com.brivirix.hd3.api.gsuite.exception.GoogleCommonException
import com.brivirix.hd3.api.gsuite.exception.GoogleResponseException
import com.brivirix.hd3.api.gsuite.model.CalendarId
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.HostAuthEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.manager.UnstructuredItem
import com.brivirix.hd3.domain.manager.UnstructuredToTree
import com.brivirix.hd3.domain.model.ChangeType
import com.brivirix.hd3.domain.model.FocusedServiceType
import com.brivirix.hd3.domain.model.FolderAttribute
import com.brivirix.hd3.domain.model.GmailAllMailId
import com.brivirix.hd3.domain.model.GmailFolder
import com.brivirix.hd3.domain.model.GmailType
import com.brivirix.hd3.domain.model.LabelListVisibility
import com.brivirix.hd3.domain.model.MessageListVisibility
import com.brivirix.hd3.domain.model.NoteFolderId
import com.brivirix.hd3.domain.model.NxExtraGSuite
import com.brivirix.hd3.domain.model.NxFolderPermission
import com.brivirix.hd3.domain.model.SystemLabel
import com.brivirix.hd3.domain.platform.ColorTable
import com.brivirix.hd3.domain.repository.CategoryRepository
import java.io.IOException

/**
 * Runs one folder hierarchy sync per runInternal call. The delegate and the category repository
 * are created once at construction and reused on every run.
 */
class GmailJobFolderHierarchy(
    context: Context,
    notifier: CommandNotifier,
    private val account: AccountEntity,
    hostAuth: HostAuthEntity,
    callback: JobFolderHierarchyDelegate.Callback,
    factory: DomainFactory
) : AbstractJob(context, notifier, factory) {
    /**
     * Receives the synthesized FolderSyncElement and applies it to stored mailboxes. It also maps
     * internal folder types to the EAS type codes used in Add and Update elements.
     */
    private val delegate: JobFolderHierarchyDelegate
    private val categoryRepo: CategoryRepository

    init {
        delegate = createDelegate(account, hostAuth, callback, factory)
        categoryRepo = factory.categoryRepository
    }

    /**
     * Builds the delegate with an interrupt status that always reports false, so parsing the
     * synthesized element is never cut short by this job.
     */
    private fun createDelegate(
        account: AccountEntity,
        hostAuth: HostAuthEntity,
        callback: JobFolderHierarchyDelegate.Callback,
        domainFactory: DomainFactory
    ): JobFolderHierarchyDelegate {
        return JobFolderHierarchyDelegate(
            account, hostAuth.address, domainFactory,
            callback, object : CommandInterruptStatus {
                override fun isInterrupted(): Boolean = false
            }
        )
    }

    /**
     * Returns 2 when no folder was collected and 0 otherwise. Google JSON errors pass through
     * unchanged, while other IOExceptions from the collectors are wrapped in
     * GoogleResponseException.
     */
    @Throws(GoogleResponseException::class, GoogleJsonResponseException::class)
    override suspend fun runInternal(account: AccountEntity): Int {
        val gmail = createGmail(account)
        val calendar = createCalendar(account)
        val tasks = createTask(account)

        // Stored mailboxes are read before any change is applied. An empty result marks this as
        // the first sync, and then every collected folder is sent as a Create.
        val mailboxes = mMailboxRepository.getMailboxReference(account.id, false)
        val gmailFolders = Lists.newArrayList<GmailFolder>()
        // Keyed by the same server id that stored mailboxes carry, so each stored mailbox can be
        // matched to its freshly collected folder with one lookup.
        val folderMap = Maps.newHashMap<String, GmailFolder>()

        // Order matters: collectNotesFolders looks for an existing Notes label among the mail
        // folders gathered first, and creates one only if none is found.
        try {
            collectMailFolders(gmail, gmailFolders, folderMap)
            collectCalendarFolders(calendar, gmailFolders, folderMap)
            collectContactFolders(gmailFolders, folderMap)
            collectTasksFolders(tasks, gmailFolders, folderMap)
            collectNotesFolders(gmail, gmailFolders, folderMap)
        } catch (e: GoogleJsonResponseException) {
            // Rethrown as is so callers can still read the HTTP status. This catch must come
            // before the IOException catch, because GoogleJsonResponseException is a subclass of
            // IOException.
            throw e
        } catch (e: IOException) {
            throw GoogleResponseException(e)
        }

        // When nothing was collected, the method returns 2 before any stored mailbox is compared
        // or changed.
        if (gmailFolders.isEmpty()) {
            LogTimber.w("!!! Empty folders !!!")
            return 2

        }
        // Contact groups and event colors are synced in side jobs. Their failures are logged and
        // do not stop the folder sync.
        syncContactGroup(account)
        syncEventColors(account)

        val initSync = mailboxes.isEmpty()
        // The sync key handed to the delegate is the fixed value "1" on every run.
        val newSyncState = "1"
        // On later syncs each stored mailbox is classified. One missing from the server becomes a
        // Delete entry, an identical one is left out of the batch, and any other is flagged
        // Update.
        if (!initSync) {
            val deleteItems = Lists.newArrayList<GmailFolder>()
            val notChangeItems = Lists.newArrayList<GmailFolder>()
            for (folder in mailboxes) {
                // Stored mailboxes of type 4, and search, local calendar, local contact and local
                // LDAP folders, are skipped here, so this sync never deletes or updates them.
                if (folder.type == 4 ||
                    folder.isSearchFolder ||
                    folder.isLocalCalendarFolder ||
                    folder.isLocalContactFolder ||
                    folder.isLocalLDAPContactsFolder
                ) {
                    continue
                }
                val newFolder = folderMap[folder.serverId]
                if (newFolder == null) {
                    // Only non-system folders with both a server id and a display name produce a
                    // Delete. Other missing folders are passed over and stay stored.
                    if ((!isSystemFolder(folder))
                        && folder.serverId != null
                        && folder.displayName != null
                    ) {
                        // The delete entry's type is rebuilt from the stored mailbox kind: kind 2
                        // gives Calendar, 3 gives Contacts, 4 gives Tasks, and anything else
                        // MailUser.
                        var type: GmailType = GmailType.MailUser
                        val kind = MailboxEntity.getKindMailbox(folder.type)
                        when (kind) {
                            2 -> {
                                type = GmailType.Calendar
                            }
                            3 -> {
                                type = GmailType.Contacts
                            }
                            4 -> {
                                type = GmailType.Tasks
                            }
                        }
                        // Visibility and color are filled in to satisfy the constructor.
                        // createDeleteElement reads nothing but the id.
                        val mailFolder = GmailFolder(
                            folder.serverId!!,
                            folder.parentServerId,
                            folder.shortDisplayName,
                            folder.displayName!!,
                            type,
                            folder.color,
                            LabelListVisibility.Hidden,
                            MessageListVisibility.Hidden, ChangeType.Delete, null
                        )
                        deleteItems.add(mailFolder)
                    }
                    continue
                }
                // The collected folder's type is converted to the same numeric form as the stored
                // mailbox type, so the two can be compared directly.
                val newFolderType = GmailFolder.getFolderType(
                    newFolder.type,
                    newFolder.id
                )
                // A missing extra on either side is replaced with an empty NxExtraGSuite. A null
                // on one side and an empty extra on the other are then compared through
                // NxExtraGSuite's equals instead of null against a value.
                var existsFolderExtra: NxExtraGSuite? = folder.extraGSuite
                var newFolderExtra: NxExtraGSuite? = newFolder.extraGSuite
                if (existsFolderExtra == null) {
                    existsFolderExtra = NxExtraGSuite()
                }
                if (newFolderExtra == null) {
                    newFolderExtra = NxExtraGSuite()
                }
                // Unchanged means same name, equal extras and same type. For example, a label
                // renamed from Work to Projects keeps its id, fails the name check and is sent as
                // Update.
                if (TextUtils.equals(newFolder.name, folder.displayName) && newFolderExtra == existsFolderExtra &&
                    folder.type == newFolderType
                ) {
                    notChangeItems.add(newFolder)
                    continue
                }

                // Only folders present on both sides that differ reach this line. Collected
                // folders with no stored match keep their Create type.
                newFolder.changeType = ChangeType.Update
            }

            if (notChangeItems.isNotEmpty()) {
                // Removing the unchanged folders leaves only Create and Update entries, and the
                // Delete entries are appended next.
                gmailFolders.removeAll(notChangeItems)
            }

            if (deleteItems.isNotEmpty()) {
                gmailFolders.addAll(deleteItems)
            }

            // There is nothing to send, but the focused inbox state is still refreshed before
            // returning 0.
            if (gmailFolders.isEmpty()) {
                updateFocusInboxService(account)
                return 0
            }
        }

        // The count element holds the size of the whole list that is passed in.
        val changes = createChangeElements(gmailFolders)
        val topElement = FolderSyncElement.createInstance(
            StatusElement.SUCCESS,
            newSyncState,
            changes
        )

        try {
            // The delegate applies the changes to stored mailboxes. The mailbox list is then read
            // again so that newly created mailboxes are present for matching.
            delegate.parseElement(topElement as TopLevelElement)

            updateFocusInboxService(account)

            // create category indexes string
            val mailboxes = mMailboxRepository.getMailboxReference(account.id, true)
            // Collects the stored mailbox for each mail-type folder sent in this batch, matched by
            // server id. These are passed with the first-sync flag to the category repository.
            val changesFolder = Lists.newArrayList<MailboxEntity>()
            for (hierarchy in gmailFolders) {
                val serverId = hierarchy.id
                val folderType = hierarchy.type
                if (folderType.isMail()) {
                    for (mailbox in mailboxes) {
                        if (TextUtils.equals(mailbox.serverId, serverId)) {
                            changesFolder.add(mailbox)
                            break
                        }
                    }
                }
            }
            categoryRepo.createCategoryIndexesStrFromGmail(account.id, changesFolder, initSync)
        } catch (e: Exception) {
            // Any failure while applying changes or building indexes is wrapped in
            // GoogleResponseException, so callers see one exception type.
            e.printStackTrace()
            throw GoogleResponseException(e)
        }



        return 0
    }

    /**
     * Sets Rework when the focused inbox manager reports support and Unsupport otherwise. It
     * writes to the repository only when the stored value differs.
     */
    private fun updateFocusInboxService(account: AccountEntity) {
        val inboxManager = mDomainFactory.createFocusedInboxManager(account)
        val focusedInboxState =
            if (inboxManager.checkSupport()) FocusedServiceType.Rework else FocusedServiceType.Unsupport
        if (account.focusedServiceType != focusedInboxState) {
            mAccountRepository.updateFocusedInbox(account.id, focusedInboxState)
        }
    }

    /**
     * Reuses a mail label named Notes, ignoring case, or creates one on the server. A second
     * folder of type Notes is then added, whose id is the label id packed by NoteFolderId, so the
     * label appears both as a mail folder and as a notes folder.
     */
    private fun collectNotesFolders(
        gmail: Gmail,
        gmailFolders: MutableList<GmailFolder>,
        folderMap: MutableMap<String, GmailFolder>
    ) {
        var noteFolder = findNoteFolder(gmailFolders)
        if (noteFolder == null) {
            try {
                noteFolder = createNoteFolder(gmail)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Creation failed, so notes are skipped for this sync without failing the job.
            if (noteFolder == null) {
                return
            }
            // A newly created label is added to the list as a mail folder as well, so it is sent
            // as a Create.
            gmailFolders.add(noteFolder)
        }

        val noteFolderId = NoteFolderId(noteFolder.id)

        val folderItem = GmailFolder(
            noteFolderId.toPacked(), null, null, noteFolder.name, GmailType.Notes,
            null, LabelListVisibility.Hidden, MessageListVisibility.Hidden, ChangeType.Create, null
        )

        // Notes folders get no color from the server, so one is picked from ColorTable by name.
        folderItem.color = ColorTable.pickColor(folderItem.name)
        gmailFolders.add(folderItem)
        folderMap[noteFolderId.toPacked()] = folderItem
    }

    @Throws(IOException::class)
    private fun createNoteFolder(gmail: Gmail): GmailFolder {
        val label = Label()
        label.name = "Notes"
        label.labelListVisibility = "labelShow"
        label.messageListVisibility = "show"

        val request = gmail.users().labels().create("me", label)

        val newLabel = request.execute()

        val id = newLabel.id
        val name = newLabel.name

        return GmailFolder(
            id, null, null, name,
            GmailType.MailUser, null,
            LabelListVisibility.Show,
            MessageListVisibility.Show,
            ChangeType.Create, null
        )
    }

    /**
     * Returns the first mail-type folder named Notes, ignoring case, or null if there is none.
     */
    private fun findNoteFolder(gmailFolders: List<GmailFolder>): GmailFolder? {
        for (folder in gmailFolders) {
            if (folder.type.isMail() && folder.name.equals("Notes", true)) {
                return folder
            }
        }

        return null
    }

    /**
     * Runs the contact group job. An expired token clears the account's category sync key, and
     * every error is logged rather than rethrown.
     */
    private suspend fun syncContactGroup(account: AccountEntity) {
        try {
            val job = GmailJobContactGroup(mContext, mNotifier, mDomainFactory)
            job.run(account)
        } catch (e: GoogleCommonException) {
            if (e.isExpiredToken) {
                mAccountRepository.updateCategorySyncKey(account, null)
            }
            LogTimber.wtf(e)
        } catch (e: Exception) {
            LogTimber.e(e)
        }
    }

    /**
     * Fetches event colors only when the calendar repository has none stored for the account.
     * Failures are logged.
     */
    private suspend fun syncEventColors(account: AccountEntity) {
        val calendarRepo = mDomainFactory.calendarRepository
        if (calendarRepo.hasColors(account)) {
            return
        }
        try {
            val eventColorJobs = GmailJobEventColors(mContext, mNotifier, mDomainFactory)
            eventColorJobs.run(account)
        } catch (e: Exception) {
            LogTimber.e(e)
        }
    }

    /**
     * Stored mailbox types 0, 3, 5 and 6 count as system folders, and these are never turned into
     * Delete entries.
     */
    private fun isSystemFolder(folder: MailboxEntity): Boolean {
        return when (folder.type) {
            0,
            3,
            5,
            6 -> true
            else -> false
        }
    }

    /**
     * Adds two fixed folders without any network call. Contacts uses "people/" plus the account
     * email as its id; Other Contacts uses "other_people/" plus the email, and its extra carries a
     * reader access role.
     */
    private fun collectContactFolders(
        gmailFolders: MutableList<GmailFolder>,
        folderMap: MutableMap<String, GmailFolder>
    ) {
        val contact = "people/" + account.emailAddress
        var folderItem = GmailFolder(
            contact,
            null,
            null,
            "Contacts",
            GmailType.Contacts,
            null,
            LabelListVisibility.Hidden,
            MessageListVisibility.Hidden,
            ChangeType.Create, null
        )

        folderItem.color = ColorTable.pickColor(folderItem.name)
        gmailFolders.add(folderItem)

        var result = folderMap.put(contact, folderItem)

        // other contact 추가
        val otherContact = "other_people/" + account.emailAddress
        // Only the Other Contacts folder carries an access role, which reaches the permission
        // built from the extra.
        var context = NxExtraGSuite()
        context.accessRole = "reader"

        folderItem = GmailFolder(
            otherContact,
            null,
            null,
            "Other Contacts",
            GmailType.OtherContacts,
            null,
            LabelListVisibility.Hidden,
            MessageListVisibility.Hidden,
            ChangeType.Create, context
        )

        folderItem.color = ColorTable.pickColor(folderItem.name)
        gmailFolders.add(folderItem)

        result = folderMap.put(otherContact, folderItem)
    }


    /**
     * Pages through all task lists until nextPageToken is empty. A null response or item list ends
     * the walk early and keeps what was gathered. A 404 is logged and swallowed, leaving no task
     * folders; other API errors are logged and rethrown.
     */
    @Throws(IOException::class)
    private fun collectTasksFolders(
        service: Tasks,
        gmailFolders: MutableList<GmailFolder>,
        folderMap: MutableMap<String, GmailFolder>
    ) {
        try {
            var pageToken: String? = null
            // the first task list is the default one
            var userTasks = GmailType.Tasks
            do {
                val request = service.tasklists().list()
                request.pageToken = pageToken
                val taskLists = request.execute() as TaskLists? ?: return

                val items = taskLists.items ?: return

                pageToken = taskLists.nextPageToken
                var hasPage = !TextUtils.isEmpty(pageToken)

                for (tl in items) {
                    val serverId = tl.id
                    val displayName = tl.title
                    val tmpETag = tl.etag
                    val extra = NxExtraGSuite()
                    extra.tmpETag = tmpETag

                    // The task list etag is stored in the extra, and the folder color is picked
                    // from ColorTable by title.
                    val folderItem = GmailFolder(
                        serverId,
                        null,
                        null,
                        displayName,
                        userTasks,
                        ColorTable.pickColor(displayName),
                        LabelListVisibility.Hidden,
                        MessageListVisibility.Hidden, ChangeType.Create, extra
                    )
                    gmailFolders.add(folderItem)
                    folderMap[serverId] = folderItem
                    // Only the very first list is typed Tasks; every later list, on any page, is
                    // typed UserTasks.
                    userTasks = GmailType.UserTasks
                }
            } while (hasPage)

        } catch (e: GoogleJsonResponseException) {
            LogTimber.wtf(e)
            if (e.statusCode != 404) {
                throw e
            }
        }
    }

    /**
     * Pages through the calendar list the same way. Folder ids are packed from the calendar id and
     * entry kind by CalendarId. Access role, colors, time zone, etag and description go into the
     * extra.
     */
    @Throws(IOException::class)
    private fun collectCalendarFolders(
        service: Calendar,
        gmailFolders: MutableList<GmailFolder>,
        folderMap: MutableMap<String, GmailFolder>
    ) {
        var pageToken: String? = null

        do {
            val request = service.calendarList().list()
            request.pageToken = pageToken
            val calendarLists = request.execute() ?: return
            val items = calendarLists.items ?: return

            pageToken = calendarLists.nextPageToken
            var hasPage = !TextUtils.isEmpty(pageToken)

            for (entry in items) {
                val kind = entry.kind
                var id = entry.id
                val tmpETag = entry.etag
                var summary = entry.summary
                var overrideSummary = entry.description // Custom description
                val accessRule = entry.accessRole
                val bgColor = entry.backgroundColor
                val fgColor = entry.foregroundColor
                val timezone = entry.timeZone
                val primary = entry.primary
                val extra = NxExtraGSuite()
                extra.accessRole = accessRule
                extra.backgroundColor = bgColor
                extra.foregroundColor = fgColor
                extra.timezone = timezone
                extra.tmpETag = tmpETag
                extra.summaryOverride = overrideSummary


                var gmailType: GmailType = GmailType.UserCalendar
                // primary is a nullable Boolean, so a missing flag counts as not primary and gives
                // UserCalendar.
                if (primary != null && primary) {
                    gmailType = GmailType.Calendar
                }

                var backgroundColor: Int? = null
                if (!TextUtils.isEmpty(bgColor)) {
                    // The API color string, for example "#9fe1e7", is parsed into an ARGB int that
                    // becomes the folder color.
                    backgroundColor = Color.parseColor(bgColor)
                }
                // A primary calendar whose summary equals the account email, ignoring case, is
                // shown as "Calendar" instead of the address.
                if (gmailType === GmailType.Calendar && account.emailAddress != null &&
                    account.emailAddress.equals(summary, true)
                ) {
                    summary = "Calendar"
                }

                val calendar = CalendarId(id, kind)

                val folderItem = GmailFolder(
                    calendar.toPacked(),
                    null,
                    null,
                    summary,
                    gmailType,
                    backgroundColor,
                    LabelListVisibility.Hidden,
                    MessageListVisibility.Hidden, ChangeType.Create, extra
                )
                gmailFolders.add(folderItem)
                folderMap[calendar.toPacked()] = folderItem
            }
        } while (hasPage)
    }


    /**
     * Lists all labels with one call; with no labels, nothing is added, not even All Mail. All
     * Mail is added first. User labels are run through UnstructuredToTree to get parent ids and
     * short names, and each remaining label becomes a folder with a Create change type.
     */
    @Throws(IOException::class)
    private fun collectMailFolders(
        gmail: Gmail,
        gmailFolders: MutableList<GmailFolder>,
        folderMap: MutableMap<String, GmailFolder>
    ) {
        val response = gmail.users().labels().list("me").execute() as ListLabelsResponse
        val items = response.labels ?: return
        var folderItem: GmailFolder

        // All mail
        folderItem = GmailAllMailId.createFolder()
        gmailFolders.add(folderItem)
        folderMap[folderItem.id] = folderItem

        val unstructuredItems = Lists.newArrayList<UnstructuredItem>()
        // Only user labels feed the tree builder, so system labels get no parent or short name.
        for (item in items) {
            val type = item.type
            if ("user".equals(type, true)) {
                val displayName = item.name
                val serverId = item.id
                val unstructuredItem = UnstructuredItem(displayName, serverId)
                unstructuredItems.add(unstructuredItem)
            }
        }
        val exchangeTree = UnstructuredToTree(unstructuredItems)
        val structuredItems = exchangeTree.toTree()

        mMailboxRepository.getMailboxReference(account.id, false)

        for (item in items) {
            var displayName = item.name
            var serverId = item.id

            val type = item.type
            var color: LabelColor? = item.color

            var gmailType: GmailType = GmailType.MailUser
            // A label with a missing type is treated as a user label.
            if (!TextUtils.isEmpty(type) && "system".equals(type, true)) {
                gmailType = GmailType.MailSystem
            }
            var visibility = LabelListVisibility.Show
            // Labels count as shown unless labelListVisibility is "labelHide", compared ignoring
            // case.
            if (!TextUtils.isEmpty(item.labelListVisibility) &&
                "labelHide".equals(item.labelListVisibility, true)
            ) {
                visibility = LabelListVisibility.Hidden
            }

            // These four system labels are never turned into folders.
            if (SystemLabel.Unread.value.equals(serverId, true) ||
                SystemLabel.Starred.value.equals(serverId, true) ||
                SystemLabel.Personal.value.equals(serverId, true) ||
                SystemLabel.Chat.value.equals(serverId, true)
            ) {
                continue
            }

            if (gmailType === GmailType.MailSystem) {
                // System labels that map to folder type 1 are logged and skipped.
                if (GmailFolder.getFolderType(GmailType.MailSystem, serverId) == 1) {
                    LogTimber.i(
                        "[System folder] id =%s, name = %s, labelList=%s, color=%s, type=%s",
                        serverId, displayName, visibility, color, type
                    )
                    continue
                }
            }


            var visibility2 = MessageListVisibility.Show
            // Labels count as shown in the message list unless messageListVisibility is "hide",
            // ignoring case.
            if (!TextUtils.isEmpty(item.messageListVisibility) &&
                "hide".equals(item.messageListVisibility, true)
            ) {
                visibility2 = MessageListVisibility.Hidden
            }

            var bgColor: Int? = null
            val extra = NxExtraGSuite()
            // The inbox category is looked up from the label id for every label that gets this
            // far.
            extra.inboxCategory = GmailFolder.findInboxCategory(serverId)

            var bgColorCode: String? = null
            var textColor: String? = null
            if (color != null) {
                bgColorCode = color.backgroundColor
                textColor = color.textColor
                if (!TextUtils.isEmpty(bgColorCode)) {
                    bgColor = Color.parseColor(bgColorCode)
                }
            }

            // The raw color strings are kept in the extra alongside the parsed int used as the
            // folder color.
            extra.textColor = textColor
            extra.backgroundColor = bgColorCode

            var realParentId: String? = null
            var realDisplayName: String? = null
            // Labels not found in the tree keep a null parent and short name, and the element
            // builders turn that null parent into "0".
            val structuredItem = structuredItems[serverId]
            if (structuredItem != null) {
                realParentId = structuredItem.parentServerId
                realDisplayName = structuredItem.displayName
            }

            folderItem = GmailFolder(
                serverId, realParentId, realDisplayName, displayName, gmailType, bgColor,
                visibility, visibility2, ChangeType.Create, extra
            )

            gmailFolders.add(folderItem)
            folderMap[serverId] = folderItem

            LogTimber.debugLog(
                "id =%s, name = %s, labelList=%s, messageList=%s, color=%s, type=%s",
                serverId,
                displayName,
                visibility,
                visibility2,
                color,
                type
            )
        }
    }

    /**
     * Sorts folders into add, delete and update sets by change type; a folder with a null change
     * type goes into no set. For example, three creates and one delete give an add set of 3, a
     * delete set of 1 and an empty update set.
     */
    private fun createChangeElements(folders: List<GmailFolder>): ChangesElement {

        val countElement = CountElement(folders.size)
        val addSet = Lists.newArrayList<AddElement>()
        val deleteSet = Lists.newArrayList<DeleteElement>()
        val updateSet = Lists.newArrayList<UpdateElement>()

        for (folder in folders) {
            val type = folder.changeType ?: continue
            when (type) {
                ChangeType.Create -> {
                    addSet.add(createAddElement(folder))
                }
                ChangeType.Delete -> {
                    deleteSet.add(createDeleteElement(folder))
                }
                ChangeType.Update -> {
                    updateSet.add(createUpdateElement(folder))
                }
            }
        }

        return ChangesElement(countElement, addSet, deleteSet, updateSet)
    }

    /**
     * The folder type goes through the delegate to an EAS type, which is sent as a string. A null
     * or empty parent id becomes "0", so every top-level folder shares that root parent.
     */
    private fun createUpdateElement(folder: GmailFolder): UpdateElement {
        var permission: NxFolderPermission? = null
        // The permission is built from the extra only when there is one; otherwise it stays null.
        if (folder.extraGSuite != null) {
            permission = folder.extraGSuite?.toPermission()
        }

        val parentId = if (TextUtils.isEmpty(folder.parentId)) "0" else folder.parentId

        return UpdateElement(
            folder.id,
            parentId,
            folder.shortName,
            folder.name,
            delegate.getMailboxTypeToEASType(GmailFolder.getFolderType(folder.type, folder.id)).toString(),
            permission,
            null,
            folder.extraGSuite,
            null, FolderAttribute.GmailAttr, folder.color
        )
    }

    private fun createDeleteElement(folder: GmailFolder): DeleteElement {
        return DeleteElement(folder.id)
    }

    /**
     * Builds the same fields as createUpdateElement, but AddElement takes the display name third
     * and the short name last.
     */
    private fun createAddElement(folder: GmailFolder): AddElement {
        var permission: NxFolderPermission? = null
        if (folder.extraGSuite != null) {
            permission = folder.extraGSuite?.toPermission()
        }

        val parentId = if (TextUtils.isEmpty(folder.parentId)) "0" else folder.parentId


        return AddElement(
            folder.id,
            parentId,
            folder.name,
            delegate.getMailboxTypeToEASType(GmailFolder.getFolderType(folder.type, folder.id)).toString(),
            permission,
            null,
            folder.extraGSuite,
            null,
            FolderAttribute.GmailAttr,
            folder.color,
            folder.shortName
        )
    }

}
