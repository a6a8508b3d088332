// Replacement for an Exchange server's mailboxes (no Exchange server can be had here): the
// folders and items of each user and of the public folders, with the versions their changes were
// made at, from which the EWS replacement computes its sync states and replies.
package com.rework.replacement.ews

import java.time.Instant
import java.util.UUID

/** A folder of a user's mailbox (owner) or of the public folders (owner null). */
class EwsFolder(
    val id: String,
    val owner: String?,
    var parentId: String?,
    var name: String,
    val folderClass: String,
    val distinguished: String?,
) {
    var changeKey = newKey()
    var created = 0L
    var updated = 0L
}

/** A mailbox address with its display name. */
data class EwsAddress(val name: String?, val email: String)

/** A message (kind "Message") or a calendar item ("CalendarItem"). */
class EwsItem(var id: String, var folderId: String, val kind: String) {
    var changeKey = newKey()
    var subject = ""
    var body = ""
    var bodyType = "HTML"
    var from: EwsAddress? = null
    var to = listOf<EwsAddress>()
    var cc = listOf<EwsAddress>()
    var isRead = false
    var isDraft = false
    var flagStatus = 0
    var received: Instant = Instant.now()
    var start: Instant? = null
    var end: Instant? = null
    var location: String? = null
    var allDay = false
    var uid: String? = null
    var messageId: String? = null
    var conversationId = UUID.randomUUID().toString()
    var created = 0L
    var updated = 0L
    var readChanged = 0L

    /** The text a query string is matched against, by field. */
    fun field(name: String): String = when (name.lowercase()) {
        "from" -> from?.let { "${it.name} ${it.email}" } ?: ""
        "to" -> to.joinToString(" ") { "${it.name} ${it.email}" }
        "cc" -> cc.joinToString(" ") { "${it.name} ${it.email}" }
        "bcc", "category", "attachment" -> ""
        "subject" -> subject
        "hasattachment" -> "no"
        else -> listOf(subject, body, field("from"), field("to"), field("cc")).joinToString(" ")
    }
}

/** A folder or item that was deleted, and at which version. */
class EwsTombstone(val id: String, val folderId: String?, val owner: String?, val version: Long, val isFolder: Boolean)

private fun newKey() = UUID.randomUUID().toString().take(8)

/**
 * The mailboxes of the server's users and its public folders. Every change takes the next
 * version; a sync state is the version a client has seen up to.
 */
class EwsStore {
    val folders = linkedMapOf<String, EwsFolder>()
    val items = linkedMapOf<String, EwsItem>()
    val tombstones = mutableListOf<EwsTombstone>()
    var version = 0L
        private set
    private var nextId = 0
    private val prefix = UUID.randomUUID().toString().take(6)

    fun tick(): Long = ++version

    /**
     * Ids are short readable strings made from a kind, a per-store prefix and a counter, for
     * example the first folder created gets "AAF" plus the prefix plus "1", unlike the long base64
     * ids Exchange issues.
     */
    fun newId(kind: String) = "AA$kind$prefix${++nextId}"

    /** Gives [owner] the mailbox every user has: its root and well-known folders. */
    fun createMailbox(owner: String) {
        val root = addFolder(owner, null, "Top of Information Store", "IPF.Note", "msgfolderroot")
        // Each mailbox gets only a root and these ten well-known folders, while an Exchange
        // mailbox has more, such as Journal, Conflicts and the search folders root.
        WELL_KNOWN.forEach { (name, display, folderClass) -> addFolder(owner, root.id, display, folderClass, name) }
    }

    fun addFolder(owner: String?, parentId: String?, name: String, folderClass: String, distinguished: String? = null): EwsFolder {
        val folder = EwsFolder(newId("F"), owner, parentId, name, folderClass, distinguished)
        folder.created = tick()
        folder.updated = folder.created
        folders[folder.id] = folder
        return folder
    }

    fun renameFolder(folder: EwsFolder, name: String) {
        folder.name = name
        folder.changeKey = newKey()
        folder.updated = tick()
    }

    fun deleteFolder(folder: EwsFolder) {
        children(folder.id, deep = true).forEach { deleteFolder(it) }
        itemsIn(folder.id).forEach { deleteItem(it) }
        folders.remove(folder.id)
        tombstones += EwsTombstone(folder.id, folder.parentId, folder.owner, tick(), true)
    }

    fun distinguished(owner: String?, name: String): EwsFolder? =
        folders.values.firstOrNull { it.owner == owner && it.distinguished == name }

    fun children(parentId: String, deep: Boolean): List<EwsFolder> {
        val direct = folders.values.filter { it.parentId == parentId }
        return if (deep) direct.flatMap { listOf(it) + children(it.id, true) } else direct
    }

    fun itemsIn(folderId: String) = items.values.filter { it.folderId == folderId }

    fun addItem(folderId: String, kind: String, fill: EwsItem.() -> Unit): EwsItem {
        val item = EwsItem(newId("I"), folderId, kind).apply(fill)
        if (item.uid == null && kind == "CalendarItem") item.uid = UUID.randomUUID().toString()
        if (item.messageId == null && kind == "Message") item.messageId = "<${item.id}@ews.replacement>"
        item.created = tick()
        items[item.id] = item
        return item
    }

    fun changeItem(item: EwsItem, change: EwsItem.() -> Unit) {
        item.change()
        item.changeKey = newKey()
        item.updated = tick()
    }

    fun markRead(item: EwsItem, read: Boolean) {
        item.isRead = read
        item.changeKey = newKey()
        item.readChanged = tick()
    }

    /** Moves [item] to [folderId]: it leaves its folder, as a deletion there, and arrives with a new id. */
    fun moveItem(item: EwsItem, folderId: String): EwsItem {
        deleteItem(item)
        item.id = newId("I")
        item.folderId = folderId
        item.changeKey = newKey()
        item.created = tick()
        items[item.id] = item
        return item
    }

    fun deleteItem(item: EwsItem) {
        items.remove(item.id)
        tombstones += EwsTombstone(item.id, item.folderId, null, tick(), false)
    }

    companion object {
        /** The well-known folders of a mailbox: their distinguished names, display names and classes. */
        val WELL_KNOWN = listOf(
            Triple("inbox", "Inbox", "IPF.Note"),
            Triple("drafts", "Drafts", "IPF.Note"),
            Triple("sentitems", "Sent Items", "IPF.Note"),
            Triple("deleteditems", "Deleted Items", "IPF.Note"),
            Triple("outbox", "Outbox", "IPF.Note"),
            Triple("junkemail", "Junk Email", "IPF.Note"),
            Triple("calendar", "Calendar", "IPF.Appointment"),
            Triple("contacts", "Contacts", "IPF.Contact"),
            Triple("tasks", "Tasks", "IPF.Task"),
            Triple("notes", "Notes", "IPF.StickyNote"),
        )
    }
}
