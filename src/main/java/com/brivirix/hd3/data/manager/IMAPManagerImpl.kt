/*
 * Construction needs the factory's store for the account to be an ImapStore, so only IMAP accounts
 * can use this class. uploadItem builds raw message text in memory, parses it into a MimeMessage
 * through the factory, and appends it through the store's folder. The UID read from that message
 * afterwards is the result. close releases the store's connections.
 */
package com.brivirix.hd3.data.manager

import com.brivirix.hd3.api.imap.ImapUtils
import com.brivirix.hd3.api.imap.store.ImapStore
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.manager.IMAPManager
import com.brivirix.hd3.domain.model.LocalNote
import com.brivirix.hd3.domain.model.NoteFolderId
import com.brivirix.hd3.domain.model.NoteUploadResult
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The IMAP side of an account's notes mailbox: a note goes up as a message (HTML body, the
 * X-Uniform-Type-Identifier of a mail note) APPENDed to the notes folder.
 */
class IMAPManagerImpl(
    private val factory: DomainFactory,
    private val account: AccountEntity,
    private val mailbox: MailboxEntity
) : IMAPManager {
    /**
     * Throws IllegalArgumentException at construction when the account's store is not an
     * ImapStore.
     */
    private val store = factory.getOrCreateImapStore(account) as? ImapStore
        ?: throw IllegalArgumentException("not an IMAP account: ${account.id}")

    /**
     * The server id (UID) of the stored note, or null when the folder is unknown or the server
     * gave none.
     */
    override fun uploadItem(item: LocalNote): NoteUploadResult? {
        // A mailbox server id that NoteFolderId cannot turn into a folder ends the upload with
        // null before anything is sent.
        val folderName = NoteFolderId.create(mailbox.serverId)?.id ?: return null
        // Locale.US keeps day and month names in English whatever the device locale. The time zone
        // is the JVM default, written as an offset such as +0100.
        val date = SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US).format(Date(item.modifiedDate))
        // Lines end in CRLF, and an empty line separates the headers from the HTML body. A null
        // subject or body becomes empty text.
        val raw = "From: ${account.emailAddress}\r\n" +
            "Subject: ${item.subject ?: ""}\r\n" +
            "Date: $date\r\n" +
            "X-Uniform-Type-Identifier: com.apple.mail-note\r\n" +
            "MIME-Version: 1.0\r\n" +
            "Content-Type: text/html; charset=utf-8\r\n" +
            "Content-Transfer-Encoding: 8bit\r\n\r\n" +
            (item.body ?: "") + "\r\n"
        val message = factory.createMimeMessage(raw.toByteArray(Charsets.UTF_8).inputStream())
        store.getFolder(folderName).uploadMessage(factory.context, account, message, false)
        // The uid is read from the message object after uploadMessage returns; null there gives a
        // null result.
        return message.uid?.let { NoteUploadResult(it) }
    }

    /**
     * An empty path prefix is reported as null.
     */
    override fun findImapPrefix(): String? = store.pathPrefix.ifEmpty { null }

    /**
     * A null serverId gives null; otherwise the folder name is built with the prefix.
     */
    override fun createImapServerId(prefix: String?, serverId: String?): String? =
        serverId?.let { ImapUtils.createFolderName(it, prefix) }

    override fun close() {
        store.closeConnections()
    }
}
