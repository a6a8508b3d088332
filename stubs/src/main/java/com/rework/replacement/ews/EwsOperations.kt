// Replacement for Exchange Web Services: the operations, each computed from the EwsStore for the
// signed-in user (see EwsServer).
package com.rework.replacement.ews

import org.w3c.dom.Element
import java.time.Instant

/**
 * Answers one EWS operation of [user] from [store]: a response element with one response message
 * per id the request names (an error message for an id it can't serve).
 */
internal class Operations(private val user: String, private val store: EwsStore) {

    fun handle(operation: Element): String {
        val name = operation.localName
        // Operations not listed here, such as CopyItem, SendItem or GetAttachment, throw instead
        // of answering, while EWS serves them. DeleteItem, DeleteFolder and EmptyFolder remove
        // their targets at once, where EWS moves them to Deleted Items when DeleteType is
        // MoveToDeletedItems.
        val messages = when (name) {
            "GetFolder" -> operation.child("FolderIds")!!.elements().map { id -> message("GetFolder") { "<m:Folders>${folderXml(folder(id))}</m:Folders>" } }
            "FindFolder" -> operation.child("ParentFolderIds")!!.elements().map { id -> message("FindFolder") { findFolder(operation, folder(id)) } }
            "SyncFolderHierarchy" -> listOf(message("SyncFolderHierarchy") { syncFolderHierarchy(operation) })
            "SyncFolderItems" -> listOf(message("SyncFolderItems") { syncFolderItems(operation) })
            "GetItem" -> operation.child("ItemIds")!!.elements().map { id ->
                message("GetItem") { "<m:Items>${itemXml(item(id), true, wantsMime(operation))}</m:Items>" }
            }
            "CreateItem" -> operation.child("Items")!!.elements().map { element -> message("CreateItem") { createItem(operation, element) } }
            "UpdateItem" -> operation.child("ItemChanges")!!.children("ItemChange").map { change -> message("UpdateItem") { updateItem(change) } }
            "DeleteItem" -> operation.child("ItemIds")!!.elements().map { id -> message("DeleteItem") { store.deleteItem(item(id)); "" } }
            "MoveItem" -> operation.child("ItemIds")!!.elements().map { id -> message("MoveItem") { moveItem(operation, item(id)) } }
            "FindItem" -> operation.child("ParentFolderIds")!!.elements().map { id -> message("FindItem") { findItem(operation, folder(id)) } }
            "CreateFolder" -> operation.child("Folders")!!.elements().map { element -> message("CreateFolder") { createFolder(operation, element) } }
            "UpdateFolder" -> operation.child("FolderChanges")!!.children("FolderChange").map { change -> message("UpdateFolder") { updateFolder(change) } }
            "MoveFolder" -> operation.child("FolderIds")!!.elements().map { id -> message("MoveFolder") { moveFolder(operation, folder(id)) } }
            "DeleteFolder" -> operation.child("FolderIds")!!.elements().map { id -> message("DeleteFolder") { store.deleteFolder(folder(id)); "" } }
            "EmptyFolder" -> operation.child("FolderIds")!!.elements().map { id -> message("EmptyFolder") { emptyFolder(operation, folder(id)) } }
            "ResolveNames" -> listOf(message("ResolveNames") { resolveNames(operation) })
            "GetUserAvailabilityRequest" -> return getUserAvailability(operation)
            else -> throw IllegalArgumentException("operation $name is not offered")
        }
        val response = name + "Response"
        return """<m:$response xmlns:m="${EwsServer.MESSAGES}" xmlns:t="${EwsServer.TYPES}"><m:ResponseMessages>""" +
            messages.joinToString("") { it.replace("%R", response + "Message") } + "</m:ResponseMessages></m:$response>"
    }

    /** One response message: success with what [content] gives, or the error it threw. */
    private fun message(operation: String, content: () -> String): String = try {
        val body = content()
        """<m:%R ResponseClass="Success"><m:ResponseCode>NoError</m:ResponseCode>$body</m:%R>"""
    } catch (e: EwsError) {
        val empty = when (operation) {
            "GetFolder", "CreateFolder", "UpdateFolder", "MoveFolder" -> "<m:Folders/>"
            "GetItem", "CreateItem", "UpdateItem", "MoveItem" -> "<m:Items/>"
            else -> ""
        }
        """<m:%R ResponseClass="Error"><m:MessageText>${esc(e.message)}</m:MessageText><m:ResponseCode>${e.code}</m:ResponseCode>""" +
            """<m:DescriptiveLinkKey>0</m:DescriptiveLinkKey>$empty</m:%R>"""
    }

    // ---- ids

    /** The folder a FolderId or DistinguishedFolderId (of a user's mailbox, or the public folders) names. */
    private fun folder(id: Element): EwsFolder {
        val found = if (id.localName == "DistinguishedFolderId") {
            val name = id.getAttribute("Id")
            val owner = id.child("Mailbox")?.text("EmailAddress") ?: user
            if (name == "publicfoldersroot") publicRoot()
            else store.distinguished(store.folders.values.firstOrNull { it.owner.equals(owner, true) }?.owner ?: owner, name)
        } else {
            store.folders[id.getAttribute("Id")]
        }
        if (found == null || (found.owner != null && !found.owner.equals(user, true))) {
            throw EwsError("ErrorFolderNotFound", "The specified folder could not be found in the store.")
        }
        return found
    }

    private fun publicRoot(): EwsFolder = store.distinguished(null, "publicfoldersroot")
        ?: store.addFolder(null, null, "Public Folders", "IPF.Note", "publicfoldersroot")

    private fun item(id: Element): EwsItem {
        val item = store.items[id.getAttribute("Id")] ?: throw EwsError("ErrorItemNotFound", "The specified object was not found in the store.")
        val owner = store.folders[item.folderId]?.owner
        if (owner != null && !owner.equals(user, true)) throw EwsError("ErrorAccessDenied", "Access is denied.")
        return item
    }

    private fun isBelow(folder: EwsFolder, ancestor: EwsFolder): Boolean {
        var parent = folder.parentId
        while (parent != null) {
            if (parent == ancestor.id) return true
            parent = store.folders[parent]?.parentId
        }
        return false
    }

    // ---- folders

    private fun folderXml(folder: EwsFolder): String {
        // The same properties are written whatever FolderShape or AdditionalProperties the request
        // names, where EWS returns the requested shape.
        val element = when {
            folder.folderClass.startsWith("IPF.Appointment") -> "CalendarFolder"
            folder.folderClass.startsWith("IPF.Contact") -> "ContactsFolder"
            folder.folderClass.startsWith("IPF.Task") -> "TasksFolder"
            else -> "Folder"
        }
        val parent = folder.parentId?.let { """<t:ParentFolderId Id="${esc(it)}" ChangeKey="${store.folders[it]?.changeKey ?: ""}"/>""" } ?: ""
        val items = store.itemsIn(folder.id)
        val counts = if (element == "Folder") "<t:UnreadCount>${items.count { !it.isRead }}</t:UnreadCount>" else ""
        return """<t:$element><t:FolderId Id="${esc(folder.id)}" ChangeKey="${folder.changeKey}"/>$parent""" +
            "<t:FolderClass>${esc(folder.folderClass)}</t:FolderClass><t:DisplayName>${esc(folder.name)}</t:DisplayName>" +
            "<t:TotalCount>${items.size}</t:TotalCount><t:ChildFolderCount>${store.children(folder.id, false).size}</t:ChildFolderCount>$counts</t:$element>"
    }

    private fun createFolder(operation: Element, element: Element): String {
        val parent = folder(operation.child("ParentFolderId")!!.elements().first())
        val folderClass = element.text("FolderClass") ?: if (element.localName == "CalendarFolder") "IPF.Appointment" else "IPF.Note"
        val name = element.text("DisplayName") ?: throw EwsError("ErrorInvalidRequest", "A folder needs a display name.")
        if (store.children(parent.id, false).any { it.name.equals(name, true) }) throw EwsError("ErrorFolderExists", "A folder with the specified name already exists.")
        val folder = store.addFolder(parent.owner, parent.id, name, folderClass)
        return "<m:Folders>${folderXml(folder)}</m:Folders>"
    }

    /** Renames a folder (the only field an update here may set is its display name). */
    private fun updateFolder(change: Element): String {
        val folder = folder(change.elements().first { it.localName.endsWith("FolderId") })
        val name = change.child("Updates")!!.elements().firstNotNullOfOrNull { it.elements().firstOrNull { e -> e.localName.endsWith("Folder") }?.text("DisplayName") }
            ?: throw EwsError("ErrorInvalidPropertySet", "Only the display name can be set.")
        store.renameFolder(folder, name)
        return "<m:Folders>${folderXml(folder)}</m:Folders>"
    }

    private fun moveFolder(operation: Element, folder: EwsFolder): String {
        val target = folder(operation.child("ToFolderId")!!.elements().first())
        if (target.id == folder.id || isBelow(target, folder)) throw EwsError("ErrorMoveCopyFailed", "A folder can't move below itself.")
        folder.parentId = target.id
        store.renameFolder(folder, folder.name)
        return "<m:Folders>${folderXml(folder)}</m:Folders>"
    }

    private fun findFolder(operation: Element, parent: EwsFolder): String {
        // IndexedPageFolderView and Restriction are not read: all the folders come in one page,
        // where EWS pages and filters them.
        val found = store.children(parent.id, operation.getAttribute("Traversal") == "Deep")
        return """<m:RootFolder TotalItemsInView="${found.size}" IncludesLastItemInRange="true"><t:Folders>""" +
            found.joinToString("") { folderXml(it) } + "</t:Folders></m:RootFolder>"
    }

    /** The changes to the user's folders since the request's sync state (all folders without one). */
    private fun syncFolderHierarchy(operation: Element): String {
        val root = operation.child("SyncFolderId")?.elements()?.firstOrNull()?.let(::folder) ?: store.distinguished(user, "msgfolderroot")!!
        val since = state(operation.text("SyncState"))
        val changes = StringBuilder()
        store.folders.values.filter { isBelow(it, root) }.forEach { folder ->
            when {
                folder.created > since -> changes.append("<t:Create>${folderXml(folder)}</t:Create>")
                folder.updated > since -> changes.append("<t:Update>${folderXml(folder)}</t:Update>")
            }
        }
        store.tombstones.filter { it.isFolder && it.owner.equals(root.owner, true) && it.version > since && it.folderId != null }
            .forEach { changes.append("""<t:Delete><t:FolderId Id="${esc(it.id)}"/></t:Delete>""") }
        return "<m:SyncState>${store.version}</m:SyncState><m:IncludesLastFolderInRange>true</m:IncludesLastFolderInRange><m:Changes>$changes</m:Changes>"
    }

    /**
     * A sync state here is the store's version as a decimal number, and any number from 0 up to
     * the current version is accepted. EWS gives out opaque base64 sync states.
     */
    private fun state(text: String?): Long {
        if (text.isNullOrEmpty()) return 0
        return text.toLongOrNull()?.takeIf { it <= store.version }
            ?: throw EwsError("ErrorInvalidSyncStateData", "Synchronization state data is corrupt or otherwise invalid.")
    }

    // ---- items

    /** The changes to a folder's items since the sync state, MaxChangesReturned at most, oldest first. */
    private fun syncFolderItems(operation: Element): String {
        val folder = folder(operation.child("SyncFolderId")!!.elements().first())
        val since = state(operation.text("SyncState"))
        // EWS requires MaxChangesReturned, from 1 to 512. Here a missing value counts as 512 and a
        // larger one is kept.
        val max = operation.text("MaxChangesReturned")?.toIntOrNull() ?: 512
        val changes = mutableListOf<Pair<Long, String>>()
        store.itemsIn(folder.id).forEach { item ->
            val id = """<t:ItemId Id="${esc(item.id)}" ChangeKey="${item.changeKey}"/>"""
            val element = if (item.kind == "CalendarItem") "CalendarItem" else "Message"
            when {
                item.created > since -> changes += item.created to "<t:Create><t:$element>$id</t:$element></t:Create>"
                item.updated > since -> changes += item.updated to "<t:Update><t:$element>$id</t:$element></t:Update>"
                item.readChanged > since -> changes += item.readChanged to "<t:ReadFlagChange>$id<t:IsRead>${item.isRead}</t:IsRead></t:ReadFlagChange>"
            }
        }
        store.tombstones.filter { !it.isFolder && it.folderId == folder.id && it.version > since }
            .forEach { changes += it.version to """<t:Delete><t:ItemId Id="${esc(it.id)}"/></t:Delete>""" }
        changes.sortBy { it.first }
        val page = changes.take(max)
        val last = page.size == changes.size
        val state = if (last) store.version else page.last().first
        return "<m:SyncState>$state</m:SyncState><m:IncludesLastItemInRange>$last</m:IncludesLastItemInRange>" +
            "<m:Changes>${page.joinToString("") { it.second }}</m:Changes>"
    }

    private fun mailbox(address: EwsAddress) =
        "<t:Mailbox><t:Name>${esc(address.name ?: address.email)}</t:Name><t:EmailAddress>${esc(address.email)}</t:EmailAddress><t:RoutingType>SMTP</t:RoutingType></t:Mailbox>"

    /**
     * The ItemShape's IncludeMimeContent element, which EWS honours, is not read. Only a FieldURI
     * naming item:MimeContent, anywhere in the request, brings MIME content.
     */
    private fun wantsMime(operation: Element) =
        operation.getElementsByTagNameNS(EwsServer.TYPES, "FieldURI").let { uris -> (0 until uris.length).any { (uris.item(it) as Element).getAttribute("FieldURI") == "item:MimeContent" } }

    /** The item as an Internet message: its headers, then its body. */
    private fun mime(item: EwsItem): String =
        "Message-ID: ${item.messageId}\r\nDate: ${java.util.Date.from(item.received).let { java.text.SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", java.util.Locale.US).format(it) }}\r\n" +
            (item.from?.let { "From: ${it.name ?: ""} <${it.email}>\r\n" } ?: "") +
            (if (item.to.isEmpty()) "" else "To: ${item.to.joinToString(", ") { it.email }}\r\n") +
            "Subject: ${item.subject}\r\nMIME-Version: 1.0\r\nContent-Type: text/${if (item.bodyType == "HTML") "html" else "plain"}; charset=UTF-8\r\n\r\n${item.body}"

    private fun itemXml(item: EwsItem, full: Boolean, withMime: Boolean = false): String {
        val folder = store.folders[item.folderId]
        val sb = StringBuilder("""<t:ItemId Id="${esc(item.id)}" ChangeKey="${item.changeKey}"/>""")
        sb.append("""<t:ParentFolderId Id="${esc(item.folderId)}" ChangeKey="${folder?.changeKey ?: ""}"/>""")
        sb.append("<t:ItemClass>${if (item.kind == "CalendarItem") "IPM.Appointment" else "IPM.Note"}</t:ItemClass>")
        sb.append("<t:Subject>${esc(item.subject)}</t:Subject>")
        if (withMime) sb.append("""<t:MimeContent CharacterSet="UTF-8">${java.util.Base64.getEncoder().encodeToString(mime(item).toByteArray())}</t:MimeContent>""")
        if (full) sb.append("""<t:Body BodyType="${item.bodyType}">${esc(item.body)}</t:Body>""")
        sb.append("<t:DateTimeReceived>${time(item.received)}</t:DateTimeReceived><t:Size>${item.body.length + item.subject.length}</t:Size>")
        sb.append("<t:Importance>Normal</t:Importance><t:IsDraft>${item.isDraft}</t:IsDraft><t:HasAttachments>false</t:HasAttachments>")
        if (item.kind == "CalendarItem") {
            sb.append("<t:UID>${esc(item.uid)}</t:UID><t:Start>${time(item.start)}</t:Start><t:End>${time(item.end)}</t:End>")
            sb.append("<t:IsAllDayEvent>${item.allDay}</t:IsAllDayEvent><t:LegacyFreeBusyStatus>Busy</t:LegacyFreeBusyStatus>")
            item.location?.let { sb.append("<t:Location>${esc(it)}</t:Location>") }
            sb.append("<t:IsMeeting>false</t:IsMeeting><t:IsCancelled>false</t:IsCancelled><t:IsRecurring>false</t:IsRecurring>")
            sb.append("<t:CalendarItemType>Single</t:CalendarItemType><t:MyResponseType>Organizer</t:MyResponseType>")
            sb.append("<t:Organizer>${mailbox(folder?.owner?.let { EwsAddress(null, it) } ?: EwsAddress("Public Folders", "public@ews.replacement"))}</t:Organizer>")
            return "<t:CalendarItem>$sb</t:CalendarItem>"
        }
        sb.append("""<t:ConversationId Id="${esc(item.conversationId)}"/>""")
        if (item.to.isNotEmpty()) sb.append("<t:ToRecipients>${item.to.joinToString("") { mailbox(it) }}</t:ToRecipients>")
        if (item.cc.isNotEmpty()) sb.append("<t:CcRecipients>${item.cc.joinToString("") { mailbox(it) }}</t:CcRecipients>")
        item.from?.let { sb.append("<t:From>${mailbox(it)}</t:From>") }
        sb.append("<t:InternetMessageId>${esc(item.messageId)}</t:InternetMessageId><t:IsRead>${item.isRead}</t:IsRead>")
        if (full && item.flagStatus != 0) {
            sb.append("""<t:ExtendedProperty><t:ExtendedFieldURI PropertyTag="0x1090" PropertyType="Integer"/><t:Value>${item.flagStatus}</t:Value></t:ExtendedProperty>""")
        }
        return "<t:Message>$sb</t:Message>"
    }

    private fun createItem(operation: Element, element: Element): String {
        if (element.localName == "ForwardItem") return forwardItem(element)
        element.child("MimeContent")?.let { return sendMime(operation, String(java.util.Base64.getDecoder().decode(it.textContent.trim()))) }
        // A message given as fields rather than as MIME is only saved, whatever MessageDisposition
        // says, where EWS sends it for SendOnly and SendAndSaveCopy.
        val target = operation.child("SavedItemFolderId")?.elements()?.firstOrNull()?.let(::folder)
            ?: store.distinguished(user, if (element.localName == "CalendarItem") "calendar" else "drafts")!!
        val kind = if (element.localName == "CalendarItem") "CalendarItem" else "Message"
        val item = store.addItem(target.id, kind) { apply(this, element) }
        return "<m:Items>${"""<t:$kind><t:ItemId Id="${esc(item.id)}" ChangeKey="${item.changeKey}"/></t:$kind>"""}</m:Items>"
    }

    /**
     * Sends the referenced item on to the recipients: a copy (its subject prefixed "FW: ", the new
     * text before its own) lands in the user's Sent Items.
     */
    private fun forwardItem(element: Element): String {
        val original = item(element.child("ReferenceItemId")!!)
        val recipients = element.child("ToRecipients")?.children("Mailbox").orEmpty().map { EwsAddress(it.text("Name"), it.text("EmailAddress") ?: "") }
        if (recipients.isEmpty()) throw EwsError("ErrorInvalidRecipients", "At least one recipient isn't valid.")
        // The forward always lands in Sent Items and in no recipient's mailbox, whatever
        // MessageDisposition says. EWS delivers it, or with SaveOnly keeps it as a draft.
        store.addItem(store.distinguished(user, "sentitems")!!.id, "Message") {
            subject = "FW: " + original.subject
            body = (element.text("NewBodyContent") ?: "") + "\n" + original.body
            from = EwsAddress(null, user)
            to = recipients
            isRead = true
        }
        return "<m:Items/>"
    }

    /**
     * A message given as an Internet message: sent (SendAndSaveCopy, or SendOnly) to the server's
     * users among its recipients and kept in Sent Items, else saved as a draft.
     */
    private fun sendMime(operation: Element, mime: String): String {
        val head = mime.substringBefore("\r\n\r\n").replace(Regex("\r\n[ \t]+"), " ")
        val headers = head.split("\r\n").associate { it.substringBefore(":").trim().lowercase() to it.substringAfter(":").trim() }
        val addresses = { name: String -> headers[name].orEmpty().split(",").mapNotNull { Regex("[^<>\\s]+@[^<>\\s]+").find(it)?.value }.map { EwsAddress(null, it) } }
        // The body is the raw text after the headers: transfer encodings, encoded words and
        // multipart parts stay undecoded here, where Exchange decodes them.
        val fill: EwsItem.() -> Unit = {
            subject = headers["subject"].orEmpty()
            body = mime.substringAfter("\r\n\r\n", "")
            bodyType = if (headers["content-type"].orEmpty().contains("html")) "HTML" else "Text"
            from = EwsAddress(null, user)
            to = addresses("to")
            cc = addresses("cc")
            messageId = headers["message-id"]
        }
        val disposition = operation.getAttribute("MessageDisposition")
        // A missing MessageDisposition counts as SaveOnly here, while EWS refuses such a message
        // with ErrorMessageDispositionRequired.
        if (disposition == "SaveOnly" || disposition.isEmpty()) {
            val draft = store.addItem(store.distinguished(user, "drafts")!!.id, "Message") { fill(); isDraft = true }
            return """<m:Items><t:Message><t:ItemId Id="${esc(draft.id)}" ChangeKey="${draft.changeKey}"/></t:Message></m:Items>"""
        }
        if (disposition == "SendAndSaveCopy") store.addItem(store.distinguished(user, "sentitems")!!.id, "Message") { fill(); isRead = true }
        // Only To and Cc addresses with an inbox in this store get a copy. Bcc recipients and
        // outside addresses get nothing and raise no error, while Exchange delivers to them.
        val recipients = (addresses("to") + addresses("cc")).map { it.email.lowercase() }.toSet()
        store.folders.values.filter { it.distinguished == "inbox" && it.owner?.lowercase() in recipients }
            .forEach { inbox -> store.addItem(inbox.id, "Message") { fill() } }
        return "<m:Items/>"
    }

    /** Writes the fields an item element carries onto [item]. */
    private fun apply(item: EwsItem, element: Element) {
        element.child("Subject")?.let { item.subject = it.textContent }
        element.child("Body")?.let { item.body = it.textContent; item.bodyType = it.getAttribute("BodyType").ifEmpty { "Text" } }
        element.child("Start")?.let { item.start = Instant.parse(it.textContent) }
        element.child("End")?.let { item.end = Instant.parse(it.textContent) }
        element.child("Location")?.let { item.location = it.textContent }
        element.child("IsAllDayEvent")?.let { item.allDay = it.textContent == "true" }
        element.child("UID")?.let { item.uid = it.textContent }
        element.child("IsRead")?.let { item.isRead = it.textContent == "true" }
        element.child("ToRecipients")?.let { list -> item.to = list.children("Mailbox").map { EwsAddress(it.text("Name"), it.text("EmailAddress") ?: "") } }
    }

    private fun updateItem(change: Element): String {
        // The ItemId's ChangeKey is never compared, so ConflictResults always counts 0. EWS
        // refuses a stale ChangeKey with ErrorIrresolvableConflict when ConflictResolution is
        // NeverOverwrite.
        val item = item(change.child("ItemId")!!)
        val updates = change.child("Updates")!!.elements()
        // Only updates that carry an item element take effect. DeleteItemField is skipped, and
        // AppendToItemField overwrites the field rather than appending to it as EWS does.
        val fields = updates.mapNotNull { it.elements().firstOrNull { e -> e.localName in ITEM_ELEMENTS } }
        if (updates.all { it.child("FieldURI")?.getAttribute("FieldURI") == "message:IsRead" }) {
            fields.forEach { store.markRead(item, it.text("IsRead") == "true") }
        } else {
            store.changeItem(item) { fields.forEach { apply(this, it) } }
        }
        val kind = if (item.kind == "CalendarItem") "CalendarItem" else "Message"
        return """<m:Items><t:$kind><t:ItemId Id="${esc(item.id)}" ChangeKey="${item.changeKey}"/></t:$kind></m:Items>""" +
            "<m:ConflictResults><t:Count>0</t:Count></m:ConflictResults>"
    }

    /** Moves an item to another folder, where it has a new id (which the response gives), as on Exchange. */
    private fun moveItem(operation: Element, item: EwsItem): String {
        val moved = store.moveItem(item, folder(operation.child("ToFolderId")!!.elements().first()).id)
        val kind = if (moved.kind == "CalendarItem") "CalendarItem" else "Message"
        return """<m:Items><t:$kind><t:ItemId Id="${esc(moved.id)}" ChangeKey="${moved.changeKey}"/></t:$kind></m:Items>"""
    }

    /**
     * The items of a folder (its own, as Exchange's FindItem has no deep traversal) whose text
     * matches the query string, newest first, the page the IndexedPageItemView asks for.
     */
    private fun findItem(operation: Element, folder: EwsFolder): String {
        val query = operation.text("QueryString")
        val found = store.itemsIn(folder.id).filter { query.isNullOrBlank() || matches(it, query) }.sortedByDescending { it.received }
        // Only IndexedPageItemView is read, and not its BasePoint. A CalendarView,
        // FractionalPageItemView, Restriction or SortOrder is ignored, where EWS applies them.
        val view = operation.child("IndexedPageItemView")
        val offset = view?.getAttribute("Offset")?.toIntOrNull() ?: 0
        val max = view?.getAttribute("MaxEntriesReturned")?.toIntOrNull() ?: found.size
        val page = found.drop(offset).take(max)
        val last = offset + page.size >= found.size
        return """<m:RootFolder IndexedPagingOffset="${offset + page.size}" TotalItemsInView="${found.size}" IncludesLastItemInRange="$last"><t:Items>""" +
            page.joinToString("") { itemXml(it, false) } + "</t:Items></m:RootFolder>"
    }

    /**
     * Whether an item matches a query string: terms joined by AND each match (a parenthesized
     * group of terms joined by OR when one of them does); a term "Field:word*" matches the field,
     * "word*" anything, as a case-insensitive prefix of a word.
     */
    private fun matches(item: EwsItem, query: String): Boolean = splitTop(query, " AND ").all { part ->
        val group = part.trim().removeSurrounding("(", ")")
        splitTop(group, " OR ").any { term ->
            val (field, word) = term.trim().split(":", limit = 2).let { if (it.size == 2) it[0] to it[1] else "" to it[0] }
            val prefix = word.trim().removeSurrounding("(", ")").trimEnd('*').lowercase()
            item.field(field).lowercase().split(Regex("[^\\p{L}\\p{N}@.]+")).any { it.startsWith(prefix) } ||
                (field.equals("hasattachment", true) && prefix == "no")
        }
    }

    private fun splitTop(text: String, separator: String): List<String> {
        val parts = mutableListOf<String>()
        var depth = 0
        var start = 0
        var i = 0
        while (i < text.length) {
            when {
                text[i] == '(' -> depth++
                text[i] == ')' -> depth--
                depth == 0 && text.startsWith(separator, i) -> { parts += text.substring(start, i); i += separator.length; start = i; continue }
            }
            i++
        }
        return parts + text.substring(start)
    }

    private fun emptyFolder(operation: Element, folder: EwsFolder): String {
        store.itemsIn(folder.id).forEach(store::deleteItem)
        if (operation.getAttribute("DeleteSubFolders") == "true") {
            store.children(folder.id, false).forEach(store::deleteFolder)
        }
        return ""
    }

    // ---- directory and availability

    /** The users whose address or name starts with the entry. */
    private fun resolveNames(operation: Element): String {
        val entry = operation.text("UnresolvedEntry")!!.removePrefix("SMTP:").lowercase()
        val found = store.folders.values.mapNotNull { it.owner }.distinct().filter { it.lowercase().startsWith(entry) }
        if (found.isEmpty()) throw EwsError("ErrorNameResolutionNoResults", "No results were found.")
        // Several matches still give Success here, where EWS marks them Warning with
        // ErrorNameResolutionMultipleResults. ReturnFullContactData is not read.
        return """<m:ResolutionSet TotalItemsInView="${found.size}" IncludesLastItemInRange="true">""" + found.joinToString("") { address ->
            "<t:Resolution>${mailbox(EwsAddress(address.substringBefore('@'), address))}<t:Contact><t:DisplayName>${esc(address.substringBefore('@'))}</t:DisplayName>" +
                """<t:EmailAddresses><t:Entry Key="EmailAddress1">SMTP:${esc(address)}</t:Entry></t:EmailAddresses></t:Contact></t:Resolution>"""
        } + "</m:ResolutionSet>"
    }

    /** Each attendee's calendar items within the window, as busy times (UTC, without a zone suffix). */
    private fun getUserAvailability(operation: Element): String {
        val window = operation.child("FreeBusyViewOptions")!!.child("TimeWindow")!!
        // The request's TimeZone is not read: window times without a zone are taken as UTC, where
        // EWS reads them in that time zone.
        val start = Instant.parse(window.text("StartTime")!!.let { if (it.endsWith("Z")) it else it + "Z" })
        val end = Instant.parse(window.text("EndTime")!!.let { if (it.endsWith("Z")) it else it + "Z" })
        val answers = operation.child("MailboxDataArray")!!.children("MailboxData").joinToString("") { data ->
            val address = data.child("Email")!!.text("Address")!!
            val calendar = store.distinguished(store.folders.values.firstOrNull { it.owner.equals(address, true) }?.owner, "calendar")
            if (calendar == null) {
                """<m:FreeBusyResponse><m:ResponseMessage ResponseClass="Error"><m:MessageText>Unknown mailbox</m:MessageText>""" +
                    "<m:ResponseCode>ErrorMailRecipientNotFound</m:ResponseCode><m:DescriptiveLinkKey>0</m:DescriptiveLinkKey></m:ResponseMessage></m:FreeBusyResponse>"
            } else {
                // Each overlapping item is reported as Busy in a FreeBusy view, whatever
                // RequestedView asks for, so the merged free/busy string and event details that
                // EWS can give never appear.
                val events = store.itemsIn(calendar.id).filter { it.start != null && it.end != null && it.start!! < end && it.end!! > start }
                """<m:FreeBusyResponse><m:ResponseMessage ResponseClass="Success"><m:ResponseCode>NoError</m:ResponseCode></m:ResponseMessage>""" +
                    "<m:FreeBusyView><t:FreeBusyViewType>FreeBusy</t:FreeBusyViewType><t:CalendarEventArray>" + events.joinToString("") {
                        "<t:CalendarEvent><t:StartTime>${time(it.start).removeSuffix("Z")}</t:StartTime><t:EndTime>${time(it.end).removeSuffix("Z")}</t:EndTime>" +
                            "<t:BusyType>Busy</t:BusyType></t:CalendarEvent>"
                    } + "</t:CalendarEventArray></m:FreeBusyView></m:FreeBusyResponse>"
            }
        }
        return """<m:GetUserAvailabilityResponse xmlns:m="${EwsServer.MESSAGES}" xmlns:t="${EwsServer.TYPES}"><m:FreeBusyResponseArray>$answers</m:FreeBusyResponseArray></m:GetUserAvailabilityResponse>"""
    }

    companion object {
        private val ITEM_ELEMENTS = setOf("Message", "CalendarItem", "Item")
    }
}
