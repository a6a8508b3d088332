/*
 * Builds the accounts and folders that the job tests use against the local servers, all for one
 * user and password. Each account builder goes through save: it gives the account the user's
 * address, applies the caller's settings, marks it as the default IMAP account and stores it. Host
 * auths come from hostAuth with the caller's protocol, port and flags. The calendar folder is made
 * by feeding a built folder sync response through the folder hierarchy delegate, so it is stored
 * as a folder sync stores it.
 */
package com.rework.replacement

import com.brivirix.hd3.api.base.job.delegate.JobFolderHierarchyDelegate
import com.brivirix.hd3.api.base.protocol.namespace.FolderHierarchy.AddElement
import com.brivirix.hd3.api.base.protocol.namespace.FolderHierarchy.ChangesElement
import com.brivirix.hd3.api.base.protocol.namespace.FolderHierarchy.CountElement
import com.brivirix.hd3.api.base.protocol.namespace.FolderHierarchy.FolderSyncElement
import com.brivirix.hd3.api.base.protocol.namespace.FolderHierarchy.StatusElement
import com.brivirix.hd3.data.manager.dav.DavClient
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.HostAuthEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.entity.consts.MailboxType
import com.brivirix.hd3.domain.model.ConnectedDavInfo
import com.brivirix.hd3.domain.model.FolderAttribute
import com.brivirix.hd3.domain.platform.cypher.toSecureString
import com.rework.foundation.model.calcarddav.DAVServiceType
import com.rework.foundation.model.calcarddav.DavBasicCredential
import com.rework.foundation.model.calcarddav.DavService

/**
 * The test user of the servers that stubs/servers/start runs on this machine (dovecot, postfix and
 * radicale), and the accounts the job tests save for it once the host's start has run.
 */
object TestUser {
    const val ADDRESS = "tester@example.test"
    const val PASSWORD = "tester"
    /**
     * RADICALE_HOME appends the user's address to this base, with its @ percent-encoded.
     */
    const val RADICALE = "http://127.0.0.1:5232/"

    /** The user's home on radicale, where a test makes its calendars and address books. */
    const val RADICALE_HOME = "${RADICALE}tester%40example.test/"

    /** The user's sign-in to [protocol] on [port] of this machine, with the connection [flags] of HostAuthEntity.setConnection. */
    fun hostAuth(factory: DomainFactory, protocol: String, port: Int, flags: Int = 2 or 8, password: String = PASSWORD): HostAuthEntity =
        factory.hostAuthRepository.createEmptyHostAuth().apply {
            setConnection(protocol, "127.0.0.1", port, flags)
            setLogin(ADDRESS, password.toSecureString())
        }

    /** The user's IMAP account on dovecot. */
    fun imapAccount(factory: DomainFactory): AccountEntity = save(factory) { hostAuthRecv = hostAuth(factory, "imap", 143) }

    /** The user's IMAP and SMTP account ("Tester"), which syncs the last day. */
    fun mailAccount(factory: DomainFactory): AccountEntity = save(factory) {
        displayName = "Tester"
        hostAuthRecv = hostAuth(factory, "imap", 143)
        hostAuthSend = hostAuth(factory, "smtp", 587)
        calendarInterval = 1
    }

    /** An IMAP account of the user whose CalDAV and CardDAV services are radicale. */
    fun davAccount(factory: DomainFactory): AccountEntity = save(factory) {
        hostAuthRecv = hostAuth(factory, "imap", 143, 0)
        connectedDavInfo = ConnectedDavInfo(DavService(DAVServiceType.CalDAV, RADICALE), DavService(DAVServiceType.CardDAV, RADICALE))
    }

    /** A DAV client signed in to radicale as the user. */
    internal fun davClient() = DavClient(DavBasicCredential(ADDRESS, PASSWORD, null, false))

    /** The calendar at [url] (called [name]) as [account]'s calendar folder, as a folder sync finds it. */
    fun calendarFolder(factory: DomainFactory, account: AccountEntity, url: String, name: String): MailboxEntity {
        // The callback given to the delegate does nothing, and the last argument is null. Only the
        // parsing into the mailbox repository matters here.
        val delegate = JobFolderHierarchyDelegate(account, "127.0.0.1", factory, { _, _ -> }, null)
        // A successful response with one added folder. Its server id is the URL, its type is the
        // EAS type the delegate maps from the calendar mailbox type, and it is flagged as a WebDAV
        // folder.
        delegate.parseElement(FolderSyncElement.createInstance(StatusElement.SUCCESS, "1", ChangesElement(CountElement(1), listOf(
            AddElement(url, "0", name, delegate.getMailboxTypeToEASType(MailboxType.TYPE_CALENDAR).toString(), null, null,
                null, null, FolderAttribute.WebDavAttr, null, null)), emptyList(), emptyList())))
        // The lookup by URL must find the mailbox that the parse just stored, or the non-null
        // assertion fails.
        return factory.mailboxRepository.findMailbox(account.id, url)!!
    }

    private fun save(factory: DomainFactory, setUp: AccountEntity.() -> Unit): AccountEntity = factory.accountRepository.createEmptyAccount().apply {
        emailAddress = ADDRESS
        // The address is set before the caller's settings, so a setUp may override it.
        // setDefaultImapAccount runs after them, and saving comes last.
        setUp()
        setDefaultImapAccount()
        factory.accountRepository.save(this)
    }
}
