/*
 * Downloads one page of Google contacts for a single mailbox through the People API and feeds the
 * changes into the sync adapter. sync first refreshes contact groups. performOneSync then picks
 * the other-contacts or the connections listing from the mailbox server id. It sorts the returned
 * people into deleted, unchanged, updated and added sets against the local contacts, converts them
 * and has the adapter parse the result. The response's page token and sync token are stored on the
 * mailbox, and adapter.moreAvailable carries the next page token into the following call.
 */
package com.brivirix.hd3.api.gsuite.worker.contacts

import android.content.Context
import android.text.TextUtils
import android.util.Log

import com.google.api.client.googleapis.json.GoogleJsonResponseException
import com.google.api.client.util.Lists
import com.google.api.services.people.v1.PeopleService
import com.google.api.services.people.v1.model.ListConnectionsResponse
import com.google.api.services.people.v1.model.ListOtherContactsResponse
import com.google.api.services.people.v1.model.Person
import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.LogTimberTree
import com.brivirix.hd3.api.base.job.BaseJobSyncAdapter
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.base.protocol.namespace.TopLevelElement
import com.brivirix.hd3.api.gsuite.exception.GmailFolderReloadException
import com.brivirix.hd3.api.gsuite.exception.GmailPartialFailedException
import com.brivirix.hd3.api.gsuite.exception.GoogleCommonException
import com.brivirix.hd3.api.gsuite.exception.GoogleInvalidSyncKey
import com.brivirix.hd3.api.gsuite.exception.GoogleResponseException
import com.brivirix.hd3.api.gsuite.job.GmailJobContactGroup
import com.brivirix.hd3.api.gsuite.model.PeopleId
import com.brivirix.hd3.api.gsuite.model.PeopleListResults
import com.brivirix.hd3.api.gsuite.worker.DownSyncWorker
import com.brivirix.hd3.api.gsuite.worker.conveter.PersonToEasConverter
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.manager.PhotoManager
import com.brivirix.hd3.domain.model.GoogleContactGroup
import com.brivirix.hd3.domain.model.LocalContact
import com.brivirix.hd3.domain.model.MoreAvailable
import com.brivirix.hd3.domain.repository.AccountRepository
import com.brivirix.hd3.domain.repository.CategoryRepository
import com.brivirix.hd3.domain.repository.ContactsRepository
import com.brivirix.hd3.domain.repository.MailboxRepository

import java.io.IOException
import java.util.Locale

import so.rework.app.desktop.BuildConfig

/**
 * Bound to one account and one mailbox for its whole life; performOneSync writes the new sync key
 * back into mailbox.syncKey, so later requests from the same instance use the latest key.
 */
class GoogleContactDownSyncWorker(
    private val context: Context,
    private val notifier: CommandNotifier,
    private val service: PeopleService,
    private val account: AccountEntity,
    private val mailbox: MailboxEntity,
    private val adapter: BaseJobSyncAdapter,
    private val windowSize: Int,
    private val factory: DomainFactory
) : DownSyncWorker(LogTimberTree("GoogleSync", account.id)) {

    /**
     * Repositories and the photo manager are taken from the factory once, at construction.
     */
    private val contactsRepository: ContactsRepository = factory.contactsRepository
    private val mailboxRepository: MailboxRepository = factory.mailboxRepository
    private val categoryRepository: CategoryRepository = factory.categoryRepository
    private val accountRepository: AccountRepository = factory.accountRepository
    private val photoManager: PhotoManager = factory.photoManager

    @Throws(
        IOException::class,
        GoogleResponseException::class,
        GmailFolderReloadException::class,
        GmailPartialFailedException::class,
        GoogleInvalidSyncKey::class
    )
    /**
     * Returns 0 on success. Contact group failures never stop the contact sync, because
     * syncContactGroups swallows every exception. A 400 response whose details mention both
     * failed_precondition and an expired sync token becomes GoogleInvalidSyncKey; any other JSON
     * error is rethrown unchanged, and other exceptions pass through.
     */
    override suspend fun sync(): Int {
        syncContactGroups(account)
        return try {
            val moreAvailable = performOneSync()
            // Set to null when no page remains, so the next call falls back to the page token
            // stored on the mailbox.
            adapter.moreAvailable = moreAvailable
            0
        } catch (e: GoogleJsonResponseException) {
            e.printStackTrace()
            if (e.statusCode == 400) {
                // Lowercased so the two phrase checks below match regardless of case.
                val details = e.details.toString().lowercase(Locale.getDefault())
                if (details.contains("failed_precondition") && details.contains("sync token is expired")) {
                    throw GoogleInvalidSyncKey(e)
                }
            }
            throw e
        }
    }


    /**
     * Runs the contact group job for the account. If it fails with an expired sync token, the
     * category sync key is cleared so the next group run starts from scratch instead of failing
     * again.
     */
    private fun syncContactGroups(account: AccountEntity) {
        try {
            val groupSync = GmailJobContactGroup(context, notifier, factory)
            groupSync.run(account, null)
        } catch (e: GoogleCommonException) {
            logTree.logger.wtf(e, "Failed to sync contactGroups %s", e.message)
            if (e.cause is GoogleJsonResponseException) {
                val error = e.cause as GoogleJsonResponseException
                if (error.statusCode == 400) {
                    val details = error.details.toString().lowercase(Locale.getDefault())
                    if (details.contains("failed_precondition") && details.contains("sync token is expired")) {
                        // Expired sync token: reset the category sync key so groups resync from scratch
                        accountRepository.updateCategorySyncKey(account, "")
                    }
                }
            }
        } catch (e: Exception) {
            // Any other failure is only logged, and the contact sync continues.
            logTree.logger.wtf(e, "Failed to sync contactGroups %s", e.message)
        }
    }

    /**
     * Fetches and applies exactly one page per call. Returns a MoreAvailable holding the next page
     * token when the response had a non-empty one, otherwise null.
     */
    @Throws(IOException::class, GoogleResponseException::class)
    private fun performOneSync(): MoreAvailable? {
        var isMore = false
        val contactGroups = categoryRepository.getContactGroups(account)
        var nextPageToken = mailbox.nextPageToken
        // Local contacts are loaded before the request so the returned people can be matched
        // against them by sync id and etag.
        val localContacts = contactsRepository.findLocalContacts(mailbox.id)

        logTree.logger.i(
            "Sync start. [%s, Id[%s], ServerId[%s], SyncKey[%s], Type[%d]",
            adapter.collectionName,
            mailbox.id,
            mailbox.serverId,
            mailbox.syncKey,
            mailbox.type
        )

        var syncKey: String? = null

        // The mailbox server id decides whether the other-contacts endpoint or the connections
        // endpoint is queried.
        val peopleId = PeopleId(mailbox.serverId)
        val results = if (peopleId.isOtherContacts()) {
            otherPeopleSync(nextPageToken)
        } else {
            peopleSync(peopleId, nextPageToken)
        }
        val items = results.items.toMutableList()
        nextPageToken = results.nextToken
        // Changes are applied before any token is saved. If parsing throws
        // GoogleResponseException, neither the page token nor the sync key is stored, so the same
        // page is fetched again next time.
        performLoopInternal(localContacts, contactGroups, items)
        // Save nextPageToken
        mailboxRepository.updateNextPageToken(account, mailbox, -1, nextPageToken)
        syncKey = results.syncKey
        isMore = !TextUtils.isEmpty(nextPageToken)


        // A response without nextSyncToken leaves the stored sync key in place.
        if (syncKey != null) {
            mailbox.syncKey = syncKey
            mailboxRepository.updateSyncKey(
                mailbox,
                mailbox.syncKey,
                true
            )
        }
        return if (isMore) {
            MoreAvailable(true, nextPageToken, 0)
        } else {
            null
        }
    }

    /**
     * Reads other contacts, 100 per page, limited to emails, names, phone numbers and photos. A
     * page token held by adapter.moreAvailable wins over the passed token: with "A" in the adapter
     * and "B" passed, the request uses "A". On a null response the passed token is returned
     * unchanged, with an empty list and no sync key.
     */
    @Throws(IOException::class)
    private fun otherPeopleSync(nextPageToken: String?): PeopleListResults {
        var nextToken = nextPageToken

        val list = service.otherContacts().list()
        val pageToken = adapter.moreAvailable?.pageToken

        if (pageToken != null) {
            // Query for the next page
            list.pageToken = pageToken
        } else if (!TextUtils.isEmpty(nextToken)) {
            list.pageToken = nextToken
        }
        list.readMask = "emailAddresses,names,phoneNumbers,photos"
        list.pageSize = 100
        // An initial sync key sends no sync token, so the server returns a full listing rather
        // than changes.
        if (!MailboxEntity.isInitializeSyncKey(mailbox.syncKey)) {
            list.syncToken = mailbox.syncKey
        }
        list.requestSyncToken = true
        val response = list.execute() as ListOtherContactsResponse?
        var items: List<Person> = Lists.newArrayList()
        var syncKey: String? = null

        if (response != null) {
            // A page with no contacts can come back without the field, so it is turned into an
            // empty list.
            items = response.otherContacts ?: emptyList()
            nextToken = response.nextPageToken
            syncKey = response.nextSyncToken
        }

        return PeopleListResults(items, syncKey, nextToken)
    }

    /**
     * Same paging and sync token rules as otherPeopleSync, but it reads connections 20 per page
     * with the full GET_CONTACT_FIELDS set, restricted to contact sources.
     */
    @Throws(IOException::class)
    private fun peopleSync(peopleId: PeopleId, nextPageToken: String?): PeopleListResults {
        var nextToken = nextPageToken
        val list = service.people().connections().list(peopleId.toId())

        val pageToken = adapter.moreAvailable?.pageToken

        if (pageToken != null) {
            // Query for the next page
            list.pageToken = pageToken
        } else if (!TextUtils.isEmpty(nextToken)) {
            list.pageToken = nextToken
        }
        list.personFields = GET_CONTACT_FIELDS
        list.pageSize = 20
        list.requestSyncToken = true
        if (!MailboxEntity.isInitializeSyncKey(mailbox.syncKey)) {
            list.syncToken = mailbox.syncKey
        }
        val sources: MutableList<String> = Lists.newArrayList()
        sources.add("READ_SOURCE_TYPE_CONTACT")
        list.sources = sources

        val response = list.execute() as ListConnectionsResponse?
        var items: List<Person> = Lists.newArrayList()
        var syncKey: String? = null
        if (response != null) {
            items = response.connections ?: emptyList()
            nextToken = response.nextPageToken
            syncKey = response.nextSyncToken
        }

        return PeopleListResults(items, syncKey, nextToken)
    }


    /**
     * Order matters. Deleted people are removed first, so they are never counted as unchanged or
     * updated. Unchanged people are removed next, so the resource-name-only match in
     * findUpdateItems catches only changed etags. Whatever is left has no local match and is
     * added. Example: P1 deleted, P2 local with the same etag, P3 local with a different etag, P4
     * unknown gives deletes [P1], updates [P3], adds [P4], and P2 is dropped.
     */
    @Throws(GoogleResponseException::class)
    private fun performLoopInternal(
        localContacts: List<LocalContact>?,
        contactGroups: List<GoogleContactGroup?>?,
        items: MutableList<Person>
    ) {
        val deletedEvents = findDeleteItems(items)
        items.removeAll(deletedEvents)
        val noChangeItems = findNoChangeItems(items, localContacts)
        items.removeAll(noChangeItems)
        val updateEvents = findUpdateItems(items, localContacts)
        items.removeAll(updateEvents)
        // Added events
        val addEvents = Lists.newArrayList(items)
        val converter = PersonToEasConverter(service, factory, mailbox.serverId, contactGroups)
        // Deleted people are passed as resource names only.
        val element = converter.execute(addEvents, updateEvents, toStringList(deletedEvents), false)
        if (BuildConfig.DEBUG) {
            LogTimber.protocolLog(Log.DEBUG, element)
        }

        // Any parse failure is wrapped in GoogleResponseException.
        try {
            adapter.parse(mailbox.serverId, element as TopLevelElement)
        } catch (e: Exception) {
            e.printStackTrace()
            throw GoogleResponseException(e, "IOException : " + e.message)
        }
        adapter.cleanup(false, false, true)
        mailboxRepository.updateSyncStatus(mailbox, 64)
        // Download photos
        photoManager.downloadPhotos(mailbox)
    }


    /**
     * Unchanged means a local contact has the same sync id and the same etag; TextUtils.equals
     * treats two nulls as equal. localEvents must be non-null whenever events is non-empty. The
     * cost is the number of events times the number of local contacts.
     */
    private fun findNoChangeItems(
        events: List<Person>,
        localEvents: List<LocalContact>?
    ): List<Person> {
        val items: MutableList<Person> = Lists.newArrayList()
        for (v in events) {
            for (c in localEvents!!) {
                if (TextUtils.equals(c.syncId, v.resourceName)) {
                    if (TextUtils.equals(c.etag, v.etag)) {
                        items.add(v)
                        break
                    }
                }
            }
        }
        return items
    }

    /**
     * Matches on sync id alone, ignoring etag, so it relies on the caller having already removed
     * the unchanged items.
     */
    private fun findUpdateItems(
        events: List<Person>,
        localEvents: List<LocalContact>?
    ): List<Person> {
        val items: MutableList<Person> = Lists.newArrayList()
        for (v in events) {
            for (c in localEvents!!) {
                if (TextUtils.equals(c.syncId, v.resourceName)) {
                    items.add(v)
                    break
                }
            }
        }
        return items
    }

    /**
     * A person counts as deleted only when metadata.deleted is present and true; missing metadata
     * or a missing flag means not deleted.
     */
    private fun findDeleteItems(events: List<Person>): List<Person> {
        val items: MutableList<Person> = Lists.newArrayList()
        for (item in events) {
            if (item.metadata != null && item.metadata.deleted != null) {
                if (item.metadata.deleted) {
                    items.add(item)
                }
            }
        }
        return items
    }

    /**
     * Keeps the input order, one resource name per person.
     */
    private fun toStringList(deleteItems: List<Person>): List<String> {
        val items: MutableList<String> = Lists.newArrayList()
        for (delete in deleteItems) {
            items.add(delete.resourceName)
        }
        return items
    }

    companion object {
        /**
         * Person fields requested by peopleSync; other contacts use a shorter mask of their own.
         */
        private const val GET_CONTACT_FIELDS =
            "addresses,biographies,birthdays,coverPhotos,emailAddresses,events,externalIds,imClients,memberships,metadata,names,nicknames,organizations,phoneNumbers,photos,relations,urls,userDefined"
    }
}
