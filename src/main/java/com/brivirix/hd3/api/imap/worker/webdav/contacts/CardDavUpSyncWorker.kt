/*
 * Supplies the contact-specific jobs for pushing local changes to a CardDAV server. The
 * WebDavUpsyncWorker base class is created with the CONTACTS class and takes this worker's
 * overrides, which build one job for each AirSync add, change or delete element. Every job gets
 * the same CardDavSyncer, which the constructor builds for this mailbox's folder. Each job also
 * gets the context, notifier, factory and mailbox held here.
 */
package com.brivirix.hd3.api.imap.worker.webdav.contacts

import android.content.Context
import com.brivirix.hd3.LogTimberTree
import com.brivirix.hd3.api.base.job.BaseJobSyncAdapter
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.AddElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ApplicationDataElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ChangeElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ClassElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.DeleteElement
import com.brivirix.hd3.api.imap.extension.toDavCredential
import com.brivirix.hd3.api.imap.extension.toDavFolder
import com.brivirix.hd3.api.imap.job.AbstractJobWithResult
import com.brivirix.hd3.api.imap.job.JobCardDavContactAdd
import com.brivirix.hd3.api.imap.job.JobCardDavContactDelete
import com.brivirix.hd3.api.imap.job.JobCardDavContactUpdate
import com.brivirix.hd3.api.imap.worker.webdav.WebDavUpsyncWorker
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.debug.NPDebug
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.rework.foundation.service.calcarddav.manager.CardDavSyncer
import com.rework.foundation.service.calcarddav.manager.DavResourceManager

class CardDavUpSyncWorker(
    private val context: Context,
    private val notifier: CommandNotifier,
    account: AccountEntity,
    private val mailbox: MailboxEntity,
    adapter: BaseJobSyncAdapter,
    private val factory: DomainFactory,
) : WebDavUpsyncWorker(
    account,
    mailbox,
    adapter,
    ClassElement.CONTACTS,
    factory,
    LogTimberTree("CardDavUpSync", account.id),
) {
    private val davResourceManager: DavResourceManager
    private val davSyncer: CardDavSyncer

    init {
        // The credential and folder are resolved once, so every add, update and delete job from
        // this worker uses the same syncer. An account without a DAV credential makes construction
        // throw.
        val credential = account.toDavCredential(factory) ?: throw NPDebug.shouldNotBeHere()
        davResourceManager = factory.createDavResourceManager(credential)

        val davFolder = mailbox.toDavFolder()
        davSyncer = davResourceManager.createCardDavSyncer(davFolder)
    }

    /**
     * Returns false for every server id without contacting the server.
     */
    override suspend fun restoreRemoteItem(serverId: String): Boolean {
        return false
    }

    /**
     * Each call builds a new job for the given element. The create methods differ only in the job
     * class they build.
     */
    override fun createUpdateJob(item: ChangeElement): AbstractJobWithResult {
        return JobCardDavContactUpdate(context, notifier, factory, item, mailbox, davSyncer)
    }

    override fun createDeleteJob(item: DeleteElement): AbstractJobWithResult {
        return JobCardDavContactDelete(context, notifier, factory, item, mailbox, davSyncer)
    }

    override fun createAddJob(item: AddElement): AbstractJobWithResult {
        return JobCardDavContactAdd(context, notifier, factory, item, mailbox, davSyncer)
    }

    /**
     * A null element, or one whose mContacts is null, is rejected. Any element carrying contact
     * data is accepted.
     */
    override fun isValidElement(element: ApplicationDataElement?): Boolean {
        return element?.mContacts != null
    }
}
