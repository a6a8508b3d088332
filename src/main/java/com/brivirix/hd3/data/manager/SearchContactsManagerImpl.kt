/*
 * Collects email-recipient suggestions for a typed filter from several contact sources and merges
 * them into one ranked list. An empty filter returns recent outgoing contacts plus sent-items
 * recipients. Any other filter goes to filterContacts, which reads bit flags from configuration to
 * pick the sources, merges them through addItem, sorts by the configured source order and keeps
 * 15. internalContactChecker matches email domains first and otherwise blocks the calling thread
 * on a latch while an appScope coroutine searches the organization chart. Photo URIs come from the
 * memory photo cache or from each source's own photo data.
 */
package com.brivirix.hd3.data.manager

import android.content.Context
import android.net.Uri
import android.text.util.Rfc822Tokenizer
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.debug.NPDebug
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.extension.fromCustomerContactList
import com.brivirix.hd3.domain.manager.NFALManager
import com.brivirix.hd3.domain.manager.PermissionManager
import com.brivirix.hd3.domain.manager.SearchContactConfiguration
import com.brivirix.hd3.domain.manager.SearchContactsManager
import com.brivirix.hd3.domain.model.EmailAddressWithPhoto
import com.brivirix.hd3.domain.model.GlobalAddressItemKey
import com.brivirix.hd3.domain.model.PersonalContactPhoto
import com.brivirix.hd3.domain.model.PhotoData
import com.brivirix.hd3.domain.model.SearchResultOrder
import com.brivirix.hd3.domain.repository.AccountRepository
import com.brivirix.hd3.domain.repository.ContactsRepository
import com.brivirix.hd3.domain.repository.MailboxRepository
import com.brivirix.hd3.domain.repository.MemoryGlobalAddressListRepository
import com.brivirix.hd3.domain.repository.MemoryPhotoRepository
import com.brivirix.hd3.domain.repository.MessageRepository
import com.brivirix.hd3.domain.repository.OrganizationRepository
import com.brivirix.hd3.domain.repository.RecentOutgoingContactsRepository
import com.brivirix.hd3.domain.repository.SuggestRepository
import com.brivirix.nfm.NFMVendor
import com.rework.foundation.model.mailbox.RendaVanRecipient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicReference

class SearchContactsManagerImpl(
    val context: Context,
    val appScope: CoroutineScope,
    private val domainFactory: DomainFactory,
    private val permissionManager: PermissionManager,
    private val accountRepository: AccountRepository,
    private val recentOutgoingContactsRepository: RecentOutgoingContactsRepository,
    private val organizationRepository: OrganizationRepository,
    private val mailboxRepository: MailboxRepository,
    private val messageRepository: MessageRepository,
    private val memoryPhotoRepository: MemoryPhotoRepository,
    private val memoryGlobalAddressListRepository: MemoryGlobalAddressListRepository,
    private val contactsRepository: ContactsRepository,
    private val suggestRepository: SuggestRepository,
    private val configuration: SearchContactConfiguration,
    private val nfmVendor: NFMVendor
) : SearchContactsManager {

    override val supportLocalSearch: Boolean = true

    /**
     * Resolved from domainFactory on first access, which in this class is searchRecipients.
     */
    private val nfalManager: NFALManager by lazy { domainFactory.nFALManager }

    /**
     * Returns null when photo support is off. Otherwise it stores the photo in
     * memoryPhotoRepository under the email. A photo string is parsed as a URI and takes
     * precedence over raw bytes. The returned URI is used, or searchAvataPhoto is called when
     * neither form is present or the store returns null.
     */
    private fun createPhotoData(email: String, photoStr: String?, photoBytes: ByteArray?): Uri? {
        if (!configuration.getSupportPhoto()) {
            return null
        }

        val uri = when {
            photoStr != null -> {
                memoryPhotoRepository.putPhoto(email, PhotoData(Uri.parse(photoStr), null))
            }
            photoBytes != null -> {
                memoryPhotoRepository.putPhoto(email, PhotoData(null, photoBytes))
            }
            else -> {
                null
            }
        }

        if (uri == null) {
            return searchAvataPhoto(email)
        }

        return uri
    }

    private fun addItem(items: MutableList<EmailAddressWithPhoto>, target: EmailAddressWithPhoto) {
        val sameEmailItem = items.firstOrNull { it.email.equals(target.email, ignoreCase = true) }
        if (sameEmailItem == null) {
            items.add(target)
            return
        }

        val address = Rfc822Tokenizer.tokenize(target.email)
        if (address.isEmpty()) {
            return
        }

        // Stops when the address parses into several tokens and the first token carries a display
        // name. A single token, or several whose first has no name, falls through to the name
        // merge.
        if (address.size != 1 && !address[0].name.isNullOrEmpty()) {
            return
        }

        if (sameEmailItem.name.isNullOrEmpty() && !target.name.isNullOrEmpty()) {
            items.remove(sameEmailItem)
            items.add(sameEmailItem.copy(name = target.name))
        }
    }

    private fun searchAvataPhoto(email: String): Uri? {
        throw NPDebug.shouldNotBeHere()
    }

    /**
     * Empty filter means no typing yet, so remoteGal is ignored and favorites are returned
     * instead.
     */
    override suspend fun searchContact(filter: String, accountId: Long, remoteGal: Boolean): List<EmailAddressWithPhoto> {
        if (filter.isEmpty()) {
            return favoritesContacts(accountId)
        }

        return filterContacts(
            filter,
            accountId,
            remoteGal
        )
    }

    override suspend fun internalContactChecker(accountEmail: String, targetEmail: String): Boolean {
        val accountAddress = accountEmail.split("@")
        val emailAddress = targetEmail.split("@")

        if (accountAddress.size < 2 || emailAddress.size < 2) {
            return false
        }

        if (accountAddress[1] == emailAddress[1]) {
            return true
        }

        // The latch makes this call wait on its own thread until the coroutine launched in
        // appScope has stored the organization result and counted down.
        val latch = CountDownLatch(1)

        val foundContactReference = AtomicReference<Boolean?>(null)

        appScope.launch {
            val organizationContacts = searchOrganizationChartContact(targetEmail)

            foundContactReference.set(!organizationContacts.isEmpty())
            latch.countDown()
        }

        latch.await()

        // Null only if nothing was stored, which reads as not internal.
        return foundContactReference.get() ?: false
    }

    /**
     * The organization chart entry of [targetEmail], or null when the chart has none.
     */
    override suspend fun internalSearchContact(accountEmail: String, targetEmail: String): EmailAddressWithPhoto? =
        searchOrganizationChartContact(targetEmail).firstOrNull { it.email.equals(targetEmail, ignoreCase = true) }

    /**
     * The directory entries of [accountId] cached for [filter]; empty when none are cached.
     */
    override suspend fun searchGal(filter: String, accountId: Long): List<EmailAddressWithPhoto> =
        searchServerContacts(filter, accountId, onlyAsObject = true, searchGal = false)

    /**
     * Source order matters here: addItem keeps whichever entry arrives first for an address. So
     * server, organization, customer, local, suggested and then recipient-search entries win in
     * that order, with later ones only filling in a missing name.
     */
    private suspend fun filterContacts(
        filter: String,
        selectedAccountId: Long,
        searchGal: Boolean
    ): List<EmailAddressWithPhoto> {
        val contactStorageOption = configuration.getSearchContactStorage()
        val searchDirectoriesOption = configuration.getFindingDirectoriesOption()

        // Maps each source to its position in the configured order. A source absent from that
        // order maps to null, and sortedBy places nulls before every indexed source.
        val resultOrders = SearchResultOrder.toList(configuration.getSearchResultOrder())
            .mapIndexed { index, searchResultOrder -> searchResultOrder to index }
            .toMap()

        // Storage flags are bits: 0x2 local, 0x8 suggested, 0x20 organization chart, 0x40 customer
        // contacts. For example, option 0x22 enables local and organization sources only.
        val localContact = 0x2 and contactStorageOption != 0
        val suggestContact =
            0x8 and contactStorageOption != 0
        val organizationContact = 0x20 and contactStorageOption != 0

        // Customer contacts need both the 0x40 bit and vendor support for public contacts.
        val customerContact = if (nfmVendor.supportPublicContact) {
            0x40 and contactStorageOption != 0
        } else {
            false
        }

        // Directory option 0 skips server contacts. With 1, only the selected account is searched
        // when its id is positive; any other nonzero value searches all accounts.
        val searchServerContact = searchDirectoriesOption != 0
        val onlyAsObject = searchDirectoriesOption == 1

        val recentContacts = mutableListOf<EmailAddressWithPhoto>()

        if (searchServerContact) {
            val serverContacts = searchServerContacts(filter, selectedAccountId, onlyAsObject, searchGal)

            serverContacts.forEach { addItem(recentContacts, it) }
        }

        if (organizationContact) {
            val organizationContacts = searchOrganizationChartContact(filter)
            organizationContacts.forEach { addItem(recentContacts, it) }
        }

        if (customerContact) {
            val customerContacts = searchCustomerContacts(filter)
            customerContacts.forEach { addItem(recentContacts, it) }
        }

        if (localContact) {
            val phoneContacts = searchPersonalContacts(filter)
            phoneContacts.forEach { addItem(recentContacts, it) }
        }

        if (suggestContact) {
            val outlookContacts = searchSuggestContacts(filter)
            outlookContacts.forEach { addItem(recentContacts, it) }
        }

        // Recipient search runs on every non-empty filter, whatever the storage flags say.
        val recipientContacts = searchRecipients(selectedAccountId, filter)

        recipientContacts.forEach { addItem(recentContacts, it) }

        // sortedBy is stable, so entries from the same source keep their insertion order before
        // the cap of 15.
        return recentContacts
            .sortedBy { resultOrders[it.source] }
            .take(15)
    }

    /**
     * Each customer contact yields one entry per non-null email. The entries share one display
     * name from the name splitter and one photo URI, and all are tagged GlobalAddressList.
     */
    private suspend fun searchCustomerContacts(filter: String): List<EmailAddressWithPhoto> {
        val customerContactManager = domainFactory.createCustomerContactManagerBridge()
        val nameSplitter = domainFactory.createContactNameSplitter()

        val customerContacts = customerContactManager.findUsers(filter)

        return customerContacts.flatMap { customerContact ->

            val photoUri: Uri? = customerContact.photo?.let { photo ->
                Uri.parse(photo.url)
            }

            val contactEntity = contactsRepository.fromCustomerContactList(customerContact)
            // The splitter fills the entity's display name and sort key before getDisplayName
            // reads from it.
            nameSplitter.setDisplayNameAndSortKey(contactEntity)
            val displayName = nameSplitter.getDisplayName(contactEntity)

            customerContact.emails?.mapNotNull {
                val emailAddress = it.email ?: return@mapNotNull null
                EmailAddressWithPhoto(displayName, emailAddress, photoUri, SearchResultOrder.GlobalAddressList, true)
            } ?: emptyList()
        }
    }

    /**
     * Returns empty when the account id resolves to no account. Any exception from the remote
     * search is swallowed, so a failed request yields an empty list instead of failing the whole
     * search.
     */
    private suspend fun searchRecipients(selectedAccountId: Long, filter: String): List<EmailAddressWithPhoto> {
        val account = accountRepository.getAccount(selectedAccountId) ?: return emptyList()
        val rendaVanApiManager = nfalManager.createRendaVanApiManager(account)
        val recipients = mutableListOf<RendaVanRecipient>()

        try {
            recipients.addAll(
                rendaVanApiManager.searchRecipients(filter)
            )
        } catch (e: Exception) {
            // ignore it
        }

        return mutableListOf<EmailAddressWithPhoto>().apply {
            addAll(
                recipients.map {
                    // Remote recipients carry no photo and are ranked as GlobalAddressList.
                    EmailAddressWithPhoto(it.name, it.email, null, SearchResultOrder.GlobalAddressList, true)
                }
            )
        }
    }

    /**
     * One entry per member email with a non-null address, all sharing the member's display name,
     * photo URI and photo hash code. Runs synchronously, and it is the only source used by
     * internalContactChecker and internalSearchContact.
     */
    private fun searchOrganizationChartContact(filter: String): List<EmailAddressWithPhoto> {
        val organizationMembers = organizationRepository.searchMember(filter)
        val contacts = mutableListOf<EmailAddressWithPhoto>()

        for (member in organizationMembers) {
            // the default organization photo is not exposed as a uri
            val photoData: Uri? = member.photo?.let { photo ->
                if (!photo.isDefault) Uri.parse(photo.url) else null
            }

            contacts.addAll(
                member.emails.mapNotNull {
                    val emailAddress = it.emailAddress ?: return@mapNotNull null

                    EmailAddressWithPhoto(
                        member.displayName,
                        emailAddress,
                        photoData,
                        SearchResultOrder.OrganizationChart,
                        true,
                        null,
                        member.photo?.hashCode
                    )
                }
            )
        }

        return contacts
    }


    /**
     * Contacts whose email list is null are skipped, as are null addresses. The photo is passed as
     * a PersonalContactPhoto built from contact id and picture size rather than as a URI.
     */
    private suspend fun searchPersonalContacts(filter: String): List<EmailAddressWithPhoto> {
        val contactProviderHelper = domainFactory.contactsProvider
        val personalContacts = contactProviderHelper.queryEmailFilter(filter)

        return personalContacts.flatMap { personalContact ->
            val emailAddresses = personalContact.emails ?: return@flatMap emptyList()

            emailAddresses.mapNotNull {
                val emailAddress = it.emailAddress ?: return@mapNotNull null

                EmailAddressWithPhoto(
                    personalContact.displayName,
                    emailAddress,
                    null,
                    SearchResultOrder.InAppContacts,
                    true,
                    PersonalContactPhoto(personalContact.id, personalContact.pictureSize)
                )
            }
        }
    }

    /**
     * Entries without an address are dropped before mapping, which is what makes the later
     * non-null assertion hold. Names go through toName, so a name equal to the address is shown as
     * none.
     */
    private fun searchSuggestContacts(filter: String): List<EmailAddressWithPhoto> {
        val suggestContacts = suggestRepository.searchSuggestContacts(filter)
        if (suggestContacts.isEmpty()) {
            return emptyList()
        }

        return suggestContacts.filter {
            it.emailAddress != null
        }.map {
            EmailAddressWithPhoto(
                toName(it.personal, it.emailAddress),
                it.emailAddress!!,
                null,
                SearchResultOrder.SuggestedContacts
            )
        }
    }

    /**
     * The display name to show: the trimmed name, or null when it is blank or only repeats the
     * address.
     */
    private fun toName(name: String?, email: String?): String? =
        name?.trim()?.takeUnless { it.isEmpty() || it.equals(email, ignoreCase = true) }

    private fun searchInAppContacts(filter: String): List<EmailAddressWithPhoto> {
        throw NPDebug.shouldNotBeHere()
    }

    private fun searchPhoneContacts(filter: String): List<EmailAddressWithPhoto> {
        throw NPDebug.shouldNotBeHere()
    }

    /**
     * Builds the list shown before any typing. It starts with recent outgoing contacts, then adds
     * the sent-items recipients of the account. A non-positive accountId asks the repository with
     * a null id.
     */
    override fun searchFavoritesContacts(accountId: Long): List<EmailAddressWithPhoto> {
        val contacts = recentOutgoingContactsRepository.getContacts(
             if (accountId > 0L) accountId else null
        )

        val contactStorageOption = configuration.getSearchContactStorage()
        // Same bit layout as filterContacts: 0x4 phone contacts, 0x2 in-app contacts. They only
        // affect the photo fallback.
        val usePhoneContacts = 0x4 and contactStorageOption != 0
        val useInAppContacts = 0x2 and contactStorageOption != 0

        val favoritesContacts = mutableListOf<EmailAddressWithPhoto>()

        favoritesContacts.addAll(contacts
            .filter { !it.emailAddress.isNullOrEmpty() }
            .map {
                val email = it.emailAddress!!
                // A cached photo wins, and searchPhoto is the fallback when the cache has none.
                val photoData = memoryPhotoRepository.findPhoto(email)?.uri
                    ?: searchPhoto(usePhoneContacts, email, useInAppContacts)

                EmailAddressWithPhoto(
                    toName(it.displayName, email),
                    email,
                    photoData,
                    SearchResultOrder.SuggestedContacts
                )
            }
        )

        // A negative id returns the recent contacts as they are, with no dedup and no cap of 15.
        // An id of zero still goes on to the mailbox lookup.
        if (accountId < 0) {
            return favoritesContacts
        }

        // mailbox type 5: sent items
        val sentItemId = mailboxRepository.findMailboxOfType(accountId, 5)

        // A non-positive mailbox id means no sent-items mailbox was found for the account.
        if (sentItemId <= 0) {
            return favoritesContacts
        }

        val addresses = messageRepository.findToFieldByMailboxId(sentItemId, 10)

        for ((name, email) in addresses) {
            // Each sent-items address is asserted non-null, so a null address there throws.
            val photoData = memoryPhotoRepository.findPhoto(email!!)?.uri
                ?: searchPhoto(usePhoneContacts, email, useInAppContacts)

            favoritesContacts.add(
                EmailAddressWithPhoto(
                    toName(name, email),
                    email,
                    photoData,
                    SearchResultOrder.SuggestedContacts
                )
            )
        }

        // Dedup keeps the first occurrence, so recent outgoing contacts win over sent-items
        // entries with the same lowercased, trimmed address.
        val result = favoritesContacts
            .distinctBy { it.email.lowercase().trim() }
            .take(15)

        return result
    }

    private fun favoritesContacts(selectedAccountId: Long): List<EmailAddressWithPhoto> {
        return searchFavoritesContacts(selectedAccountId)
    }
    
    /**
     * Returns null for every input, so favorites get a photo only from memoryPhotoRepository.
     */
    private fun searchPhoto(
        usePhoneContacts: Boolean,
        email: String,
        useInAppContacts: Boolean
    ): Uri? {
        return null
    }

    private fun searchServerContacts(
        filter: String,
        selectedAccountId: Long,
        onlyAsObject: Boolean,
        searchGal: Boolean
    ): List<EmailAddressWithPhoto> {
        // With onlyAsObject and a positive id, only the selected account is used, and that entry
        // may be null if the id is unknown. Otherwise all accounts are searched.
        val accountEntities = if (onlyAsObject && selectedAccountId > 0) listOf(accountRepository.getAccount(selectedAccountId)) else {
            accountRepository.getAccounts()
        }

        // the selected account comes first
        val sortedAccounts = accountEntities.sortedBy {
            // The stable sort moves the selected account to the front and keeps the others in
            // repository order.
            if (it?.id == selectedAccountId) 0 else 1
        }

        val items = mutableListOf<EmailAddressWithPhoto>()

        for (account in sortedAccounts) {
            // populate cached sources.
            searchServerByCache(account!!, filter, items)

            // Remote lookup runs only when the caller asks for it. searchGal never does, so it
            // returns cached entries only.
            if (searchGal) {
                searchSearchByRemote(account, filter, items)
            }
        }

        return items
    }

    /**
     * Looks up cached entries keyed by the exact filter text and the account id. A null or empty
     * result adds nothing. Found entries are appended in cached order without dedup.
     */
    private fun searchServerByCache(account: AccountEntity, filter: String, items: MutableList<EmailAddressWithPhoto>) {
        val itemKey = GlobalAddressItemKey(filter, account.id)
        val addresses: List<EmailAddressWithPhoto>? =
            memoryGlobalAddressListRepository.findItem(itemKey)

        if (addresses.isNullOrEmpty()) {
            return
        }

        items.addAll(addresses)
    }

    private fun searchSearchByRemote(
        account: AccountEntity,
        filter: String,
        items: MutableList<EmailAddressWithPhoto>
    ) {
        throw NPDebug.shouldNotBeHere()
    }
}
