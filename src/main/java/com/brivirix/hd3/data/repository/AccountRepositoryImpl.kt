/*
 * Reads and writes accounts through the generated AccountQueries, turning rows into AccountProxy
 * objects. load also fetches each account's host auths and policy by key. Single-field changes go
 * through edit, which changes a freshly read row and leaves host auths alone. Many update methods
 * also set the same field on the entity the caller holds, so that copy matches what is stored.
 * save is the only write that handles a new account or host auths. Removal is done in two steps:
 * deleteAccountData first, because it reads the account row, and then deleteAccount drops the row
 * itself.
 */
package com.brivirix.hd3.data.repository

import android.content.Context
import app.rendavan.desktop.RendaVanDb
import app.rendavan.desktop.schema.Account
import app.rendavan.desktop.schema.AccountQueries
import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.data.model.AccountProxy
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.accountsetup.AccountCache
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.Entity
import com.brivirix.hd3.domain.entity.HostAuthEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.entity.consts.AccountFlags
import com.brivirix.hd3.domain.entity.consts.AccountSyncInterval
import com.brivirix.hd3.domain.entity.schema.NxConnectedAccountPackedString
import com.brivirix.hd3.domain.manager.NFALManager
import com.brivirix.hd3.domain.model.AccountExtraData
import com.brivirix.hd3.domain.model.AccountExtraInfo
import com.brivirix.hd3.domain.model.ConnectedAccount
import com.brivirix.hd3.domain.model.ConnectedEwsInfo
import com.brivirix.hd3.domain.model.ConnectedDavInfo
import com.brivirix.hd3.domain.model.EWSAccount
import com.brivirix.hd3.domain.model.EnterpriseVaultAuthInfo
import com.brivirix.hd3.domain.model.FocusedServiceType
import com.brivirix.hd3.domain.model.InboxCategorySetting
import com.brivirix.hd3.domain.model.MailboxUsage
import com.brivirix.hd3.domain.model.SendMailAs
import com.brivirix.hd3.domain.model.virtual.Account as VirtualAccount
import com.brivirix.hd3.domain.preference.AccountPreference
import com.brivirix.hd3.domain.repository.AccountRepository
import com.rework.foundation.model.mailbox.RendaVanMailbox
import io.reactivex.Single
import java.util.UUID

/**
 * Accounts in the Account table, each loaded with its receive and send host auths and its policy.
 * A change to one field reads the stored row, changes it and writes it back in one transaction,
 * and sets the field on the entity the caller passed. Values that have no column of their own
 * (a connected account, the vault options) are kept as the account's AccountExt properties.
 */
class AccountRepositoryImpl(
    private val context: Context,
    private val database: RendaVanDb,
    private val hostAuthRepository: HostAuthRepositoryImpl,
    private val factory: DomainFactory
) : AccountRepository {

    /**
     * Read again from the database each time it is used; the class caches no query object or rows.
     */
    private val queries: AccountQueries get() = database.accountQueries

    /**
     * A row costs up to three more lookups (two host auths and a policy), so listing N accounts
     * makes about 3N extra queries.
     */
    private fun load(row: Account): AccountProxy = AccountProxy.from(row).also {
        it.hostAuthRecv = hostAuthRepository.getHostAuthWithId(row.hostAuthKeyRecv)
        it.hostAuthSend = hostAuthRepository.getHostAuthWithId(row.hostAuthKeySend)
        // A policyKey of 0 or less means the account has no policy, and the policy property is
        // then left unset.
        if (row.policyKey > 0L) it.policy = factory.policyRepository.restorePolicyWithId(row.policyKey)
    }

    /**
     * Each call runs the query again. The methods that take the first row as the default account
     * depend on the order selectAll returns.
     */
    private fun rows(): List<Account> = queries.selectAll().executeAsList()

    /** Changes the stored account [id] and writes it back; false when there is none. */
    private fun edit(id: Long, change: AccountProxy.() -> Unit): Boolean = database.transactionWithResult {
        // The row is read inside the transaction with AccountProxy.from, not load, so the lambda
        // only sees column values. The write changes only the fields the lambda sets and keeps
        // every other stored value, even when a caller's entity is out of date.
        val account = queries.selectById(id).executeAsOneOrNull()?.let { AccountProxy.from(it) }
        account?.change()
        account?.let { queries.save(it.toRow()) }
        // When there is no row with that id, nothing is written and false is returned. Most
        // callers ignore this result.
        account != null
    }

    override fun getAccounts(): List<AccountEntity> = rows().map { load(it) }

    /**
     * Saves the delegate (shared mailbox) account that [delegateAccount] builds under its owner;
     * an address that already has an account is refused.
     */
    @Throws(IllegalAccessException::class)
    override fun addDelegate(delegateAccount: EWSAccount): AccountEntity {
        // A clash is found by the same address lookup that findAccountIgnoreCase does, and the
        // call then throws IllegalAccessException without saving anything.
        if (findAccountIgnoreCase(delegateAccount.emailAddress) != null) {
            throw IllegalAccessException("account exists: ${delegateAccount.emailAddress}")
        }
        // save inserts the built account because it has not been saved yet, which gives it its id
        // before it is returned.
        return delegateAccount.toBuild().also { save(it) }
    }

    /**
     * Rows with no address are left out, so the list can be shorter than the number of accounts.
     */
    override fun getAccountEmails(): List<String> = rows().mapNotNull { it.emailAddress }

    /** The account's address and its aliases. */
    override fun getAccountEmails(id: Long): List<String> =
        getAccount(id)?.let { listOfNotNull(it.emailAddress) + it.getAliasList() } ?: emptyList()

    /**
     * The addresses of [account], or of every account when it is null; with [isExpectedEAS] the
     * aliases the server gave each account come too.
     */
    override fun getAccountEmails(account: VirtualAccount?, isExpectedEAS: Boolean): List<String> =
        getAccounts().filter { account == null || it.id == account.id }.flatMap {
            // The if expression is the right operand of +. For an account a@x with aliases b@x and
            // c@x, the result is [a@x] when isExpectedEAS is false and [a@x, b@x, c@x] when it is
            // true.
            listOfNotNull(it.emailAddress) + if (isExpectedEAS) it.getAliasList() else emptyList()
        }

    /**
     * Both a null address and an address with no account give Entity.NO_ID.
     */
    override fun getAccountId(email: String?): Long = email?.let { findAccountIgnoreCase(it) }?.id ?: Entity.NO_ID

    override fun getAccountEmail(id: Long): String? = queries.selectById(id).executeAsOneOrNull()?.emailAddress

    override fun getDefaultDeviceId(): String = factory.appDeviceIdManager.easDeviceId

    /**
     * A missing account and a null syncLookback column both end in the IllegalAccessException.
     */
    @Throws(IllegalAccessException::class)
    override fun getAccountEmailSyncRange(accountId: Long): Int =
        queries.selectById(accountId).executeAsOneOrNull()?.syncLookback?.toInt()
            ?: throw IllegalAccessException("no account $accountId")

    override fun getSecurityKey(accountId: Long): String? =
        queries.selectById(accountId).executeAsOneOrNull()?.securitySyncKey

    /**
     * A missing account reads as flags 0, so every flag test on it sees the bit as clear.
     */
    override fun getAccountFlags(accountId: Long): Int =
        queries.selectById(accountId).executeAsOneOrNull()?.flags?.toInt() ?: 0

    /**
     * Nothing is stored here: the account gets a random compatibility UUID and the default sync
     * interval, and the caller must save it.
     */
    override fun createEmptyAccount(): AccountEntity = AccountProxy().also {
        it.compatibilityUuid = UUID.randomUUID().toString()
        it.syncInterval = AccountSyncInterval.DEFAULT_SYNC_INTERVAL
    }

    /** The first account set up. */
    override fun getDefaultAccount(): AccountEntity? = rows().firstOrNull()?.let { load(it) }

    override fun updateDeviceId(id: Long, deviceId: String?) {
        edit(id) { this.deviceId = deviceId }
    }

    /**
     * Writes the account, inserting it when it is new, and its host auths, which are inserted or
     * updated and keyed to it.
     */
    override fun save(entity: AccountEntity) = database.transaction {
        // Only AccountProxy is accepted; any other AccountEntity makes the cast throw
        // ClassCastException.
        val account = entity as AccountProxy
        // A new account is inserted first because its host auths are saved with the account id as
        // their owner. For example, the insert gives id 7, then the receive host auth saved for
        // account 7 returns key 12.
        if (!account.isSaved) {
            queries.save(account.toRow())
            account.id = queries.selectLastInsertedRowId().executeAsOne()
        }
        account.hostAuthRecv?.let { account.hostAuthKeyRecv = hostAuthRepository.save(it, account.id) }
        account.hostAuthSend?.let { account.hostAuthKeySend = hostAuthRepository.save(it, account.id) }
        // This second write stores the host auth keys, for example hostAuthKeyRecv 12. For an
        // account that is already saved, it is the only write.
        queries.save(account.toRow())
    }

    override fun updateNewSignatureKey(id: Long, signatureKey: Long) {
        edit(id) { newSignatureKey = signatureKey }
    }

    override fun updateReplySignatureKey(id: Long, signatureKey: Long) {
        edit(id) { replySignatureKey = signatureKey }
    }

    /**
     * Saves the account's settings; a blank display or sender name takes the default given, and a
     * signature becomes the account's new-mail signature.
     */
    override fun commitSettings(account: AccountEntity, defaultDisplayName: String?, senderName: String?, signature: String?) {
        // The defaults only fill a name that is empty; a name already set is kept.
        if (account.displayName.isNullOrEmpty() && !defaultDisplayName.isNullOrEmpty()) account.displayName = defaultDisplayName
        if (account.senderName.isNullOrEmpty() && !senderName.isNullOrEmpty()) account.senderName = senderName
        // Both branches end in save, so the account is written once either way. The signature path
        // first points newSignatureKey at the default signature for that text.
        if (signature.isNullOrEmpty()) save(account) else updateSetting(account, signature)
    }

    override fun updateSetting(account: AccountEntity, signature: String?) {
        if (!signature.isNullOrEmpty()) {
            account.newSignatureKey = factory.signatureRepository.getOrCreateDefaultSignature(signature)
        }
        save(account)
    }

    override fun updateHostAddress(account: AccountEntity, address: String?): Boolean {
        // The host auth already on the entity is preferred. Otherwise it is loaded by
        // hostAuthKeyRecv, and false means neither exists.
        val hostAuth = account.hostAuthRecv ?: hostAuthRepository.getHostAuthWithId(account.hostAuthKeyRecv) ?: return false
        hostAuth.address = address
        // Only the address changes; the host auth's current proxy info is written back unchanged.
        hostAuthRepository.updateHostInfo(address, hostAuth.proxyInfo, hostAuth.id)
        return true
    }

    override fun updateAccount(
        id: Long, newFlags: Int, syncKeyLen: Int, syncLookBackDays: Int, displayName: String?,
        syncKey: String?, mailboxSyncKey: String?
    ) {
        edit(id) {
            flags = newFlags
            syncLookback = syncLookBackDays
            this.displayName = displayName
            // A positive syncKeyLen cuts the key down and 0 or less keeps all of it. For example,
            // "abcdef" with length 3 gives "abc", with 0 gives "abcdef", and with 10 still gives
            // "abcdef", because take stops at the end.
            this.syncKey = syncKey?.take(syncKeyLen.takeIf { it > 0 } ?: syncKey.length)
        }
    }

    override fun updateSyncInterval(id: Long, interval: Int) {
        edit(id) { syncInterval = interval }
    }

    override fun getAccount(accountId: Long): AccountEntity? =
        queries.selectById(accountId).executeAsOneOrNull()?.let { load(it) }

    /**
     * The account with this guid; the sync engine also names an account by its system account's
     * name, its address.
     */
    override fun getAccount(guid: String?): AccountEntity? =
        (queries.selectByUuid(guid).executeAsOneOrNull() ?: queries.selectByEmailAddress(guid).executeAsList().firstOrNull())
            ?.let { load(it) }

    /** Stores the account's folder-hierarchy sync key. */
    override fun updateSyncKey(account: AccountEntity, folderId: String?) {
        // The caller's entity and the stored row both get the new key.
        account.syncKey = folderId
        edit(account.id) { syncKey = folderId }
    }

    /** True until an account is set up. */
    override fun isFirstAccount(): Boolean = getAccountCount() == 0

    /** The workspace (NFAL) account is the master one. */
    override fun isMasterSetup(): Boolean = getWorkspaceAccountOrNull() != null

    override fun isValidId(accountId: Long): Boolean = queries.selectById(accountId).executeAsOneOrNull() != null

    override fun getAccountExt(accountId: Long, key: String): List<String> =
        database.accountExtQueries.select(accountId, key).executeAsList()

    /** Keeps the folder sync status as an account property, and the extra flags when given. */
    override fun updateFolderSyncStatus(account: AccountEntity, flags: String?, extraFlags: Int?) {
        // A null flags value is stored as an empty string, so the property row exists after every
        // call.
        insertOrUpdateExt(account.id, KEY_FOLDER_SYNC_STATUS, flags ?: "")
        extraFlags?.let { updateExtraFlags(account, it) }
    }

    /**
     * Writes the whole account; [deleteEasData] drops its mailboxes and sync keys so that the next
     * sync starts over, [postSSL] sets the receive host auth to SSL. Returns the rows written.
     */
    override fun updateAccount(entity: AccountEntity, deleteEasData: Boolean?, postSSL: Boolean?): Int {
        // Returns 0 for an unsaved entity or one whose row is gone, so unlike save this never
        // inserts.
        if (!entity.isSaved || !isValidId(entity.id)) return 0
        // ORs bit 1 into the receive host auth's flags. The save below writes the changed host
        // auth.
        if (postSSL == true) entity.hostAuthRecv?.let { it.flags = it.flags or 1 }
        if (deleteEasData == true) {
            // Mailboxes are deleted before the save, and the two sync keys are set to null on the
            // entity so that save stores them as null.
            factory.mailboxRepository.deleteAllMailbox(entity.id)
            entity.syncKey = null
            entity.securitySyncKey = null
        }
        save(entity)
        return 1
    }

    /** An account on push has its mail pushed as soon as it comes. */
    override fun isHighPriorityPush(): Boolean = rows().any { it.syncInterval.toInt() == AccountSyncInterval.CHECK_INTERVAL_PUSH }

    override fun updatePingDuration(accountId: Long, duration: Long) {
        edit(accountId) { pingDuration = duration }
    }

    /**
     * Child accounts are found by an ownerAccountKey equal to this id.
     */
    override fun getChildAccounts(accountId: Long): List<AccountEntity> =
        rows().filter { it.ownerAccountKey == accountId }.map { load(it) }

    override fun getAccountIds(): List<Long> = rows().map { it._id }

    override fun updateMaxPingFolder(accountId: Long, count: Int) {
        edit(accountId) { maxPingFolder = count }
    }

    /** Whether the system syncs the account's [options] kind of mailbox (1 mail ... 5 notes). */
    override fun isSyncAutomatically(accountEntity: AccountEntity, options: Int): Boolean =
        factory.syncStateRepository.getSyncAutomatically(
            accountEntity.createSystemAccount(), MailboxEntity.getAuthorityWithMailboxKind(options)
        )

    /** The id of the account's connected account named [defaultConnectedAccountName]. */
    override fun getConnectedAccountId(accountId: Long, defaultConnectedAccountName: String): String? {
        val account = getAccount(accountId) ?: return null
        // Returns null when the account is missing or when no connected account has exactly that
        // name; the first match wins.
        return getConnectedAccounts(account).firstOrNull { it.accountName == defaultConnectedAccountName }?.accountId
    }

    /**
     * A host auth loaded here is also set on the entity, so later calls on the same entity reuse
     * it.
     */
    override fun getOrCreateHostAuthRecv(accountEntity: AccountEntity): HostAuthEntity =
        accountEntity.hostAuthRecv ?: hostAuthRepository.getOrCreateHostAuthRecv(accountEntity.hostAuthKeyRecv)
            .also { accountEntity.hostAuthRecv = it }

    override fun getOrCreateHostAuthSend(accountEntity: AccountEntity): HostAuthEntity =
        accountEntity.hostAuthSend ?: hostAuthRepository.getOrCreateHostAuthRecv(accountEntity.hostAuthKeySend)
            .also { accountEntity.hostAuthSend = it }

    /**
     * Stores the connected accounts (packed, a line each), the internal send-as addresses as
     * aliases and send-as entries, and the smart mailbox names as an account property.
     */
    override fun updateAliasAndConnectedAccount(
        accountEntity: AccountEntity,
        connectedExtra: String,
        newInternalAccounts: List<SendMailAs.Internal>,
        smartMailboxNames: Array<String?>?
    ) {
        // The entity is changed first, and the edit below copies the same values into a freshly
        // read row.
        accountEntity.connectedAccount = connectedExtra
        // Two internal accounts a@x and b@x give the alias "a@x,b@x"; an empty list stores null
        // rather than an empty string.
        accountEntity.alias = newInternalAccounts.joinToString(",") { it.emailAddress }.ifEmpty { null }
        // Entries that are not Internal stay as they were; all Internal entries are replaced by
        // the new ones.
        accountEntity.sendMailAsList = accountEntity.sendMailAsList.filter { it !is SendMailAs.Internal } + newInternalAccounts
        edit(accountEntity.id) {
            connectedAccount = accountEntity.connectedAccount
            alias = accountEntity.alias
            sendMailAsList = accountEntity.sendMailAsList
        }
        // The names are stored joined by newlines; a null array leaves the stored property as it
        // was.
        smartMailboxNames?.let { insertOrUpdateExt(accountEntity.id, KEY_SMART_MAILBOX_NAMES, it.joinToString("\n")) }
    }

    override fun updateSyncMark(accountEntity: AccountEntity, dataMigrationDone: Boolean) {
        accountEntity.syncMark = dataMigrationDone
        edit(accountEntity.id) { syncMark = dataMigrationDone }
    }

    override fun getHostAuthExtra3(accountId: Long): String? =
        queries.selectById(accountId).executeAsOneOrNull()?.let { hostAuthRepository.getHostAuthWithId(it.hostAuthKeyRecv) }?.extra3

    override fun insertOrUpdateExt(accountId: Long, key: String, value: String) {
        val ext = database.accountExtQueries
        database.transaction {
            // The existence check and the insert or update run in one transaction, so they are
            // done as one unit.
            if (ext.exist(accountId, key).executeAsOne() > 0L) ext.update(value, accountId, key)
            else ext.insert(accountId, key, value)
        }
    }

    /**
     * When the row is gone, the entity passed in is returned unchanged.
     */
    override fun refresh(account: AccountEntity): AccountEntity = getAccount(account.id) ?: account

    /** How contacts are filed (by first or last name), an account property; 0 when unset. */
    override fun getFileAsOption(account: AccountEntity): Int =
        getAccountExt(account.id, KEY_FILE_AS).firstOrNull()?.toIntOrNull() ?: 0

    /**
     * The connected-account text is split into lines, the form updateAccountExtra writes. Empty
     * lines are skipped, and each remaining line is parsed as a packed connected-account string.
     */
    override fun getConnectedAccounts(accountEntity: AccountEntity): List<ConnectedAccount> =
        accountEntity.connectedAccount.orEmpty().lines().filter { it.isNotEmpty() }
            .map { ConnectedAccount.from(NxConnectedAccountPackedString(it)) }

    override fun updateFlags(newFlags: Int, id: Long) {
        edit(id) { flags = newFlags }
    }

    override fun updateAccountExtraData(account: AccountEntity) {
        edit(account.id) { accountExtraData = account.accountExtraData }
    }

    override fun updateMailboxUsages(account: AccountEntity, usages: MailboxUsage?) {
        // An AccountExtraData is created when the account has none. A null usages clears only
        // mailboxUsage and keeps the rest of the extra data.
        account.accountExtraData = (account.accountExtraData ?: AccountExtraData()).also { it.mailboxUsage = usages }
        updateAccountExtraData(account)
    }

    override fun getDefaultSignatureId(): Long = factory.signatureRepository.getLocalSignatureKey()

    /**
     * fromCallable runs the check each time the Single is subscribed, not when this method is
     * called.
     */
    override fun hasMainAccount(): Single<Boolean> = Single.fromCallable { isMasterSetup() }

    /**
     * Only the first matching row is loaded, even when several rows share the address.
     */
    override fun findAccountIgnoreCase(email: String): AccountEntity? =
        queries.selectByEmailAddress(email).executeAsList().firstOrNull()?.let { load(it) }

    /** The account that managed-app compliance restricts. */
    override fun getRestrictAccount(): AccountEntity? = getAccounts().firstOrNull { it.isCompliance() }

    /**
     * Removes the account with everything it holds: messages, mailboxes, queued commands, its
     * policy, its properties and its host auths.
     */
    override fun removeAccount(account: AccountEntity, reason: String) {
        LogTimber.i("remove account ${account.id}: $reason")
        // This order is required: deleteAccountData reads the policy key from the account row, so
        // the row must still exist when it runs.
        deleteAccountData(account.id)
        deleteAccount(account.id)
    }

    override fun getAccountColor(email: String?): Int? =
        email?.let { findAccountIgnoreCase(it) }?.accountColor

    /** The color kept for the address's account, else one made from the address. */
    override fun createAccountColor(email: String?): Int =
        getAccountColor(email) ?: MailboxEntity.generateColor(email.orEmpty(), null)

    override fun createAccountColor(address: String?, accountId: Long, useBlackColor: Boolean): Int =
        if (useBlackColor) BLACK else createAccountColor(address).also { color -> edit(accountId) { accountColor = color } }

    override fun setGALSearchCapability(account: AccountEntity, galSearchEnabled: Boolean) {
        val disabled = AccountFlags.FLAGS_SEARCH_DIRECTORY_DISABLED
        // Clearing the disabled bit turns directory search on, and setting it turns search off;
        // all other flag bits stay as they were.
        account.flags = if (galSearchEnabled) account.flags and disabled.inv() else account.flags or disabled
        updateFlags(account.flags, account.id)
    }

    override fun updateAccountExtra(accountEntity: AccountEntity, extra: AccountExtraInfo) {
        extra.newSignatureKey?.let { accountEntity.newSignatureKey = it }
        extra.replySignatureKey?.let { accountEntity.replySignatureKey = it }
        extra.alias?.let { accountEntity.alias = it }
        extra.primaryEmail?.let { accountEntity.primaryEmail = it }
        extra.connectedAccount?.let { accountEntity.connectedAccount = it.joinToString("\n") }
        edit(accountEntity.id) {
            newSignatureKey = accountEntity.newSignatureKey
            replySignatureKey = accountEntity.replySignatureKey
            alias = accountEntity.alias
            primaryEmail = accountEntity.primaryEmail
            connectedAccount = accountEntity.connectedAccount
        }
    }

    /** The name the send-as entry for [address] goes by, else the account's sender name. */
    override fun getSendAsDisplayName(account: AccountEntity, address: String): String =
        account.sendMailAsList.firstOrNull { it.emailAddress.equals(address, true) }?.name
            ?: account.senderName ?: account.displayName ?: address

    /** The Gmail categories (social, promotions, updates, forums) kept out of the primary inbox. */
    override fun getPrimaryQueryOption(account: AccountEntity): List<String> {
        val preference = createAccountPreferences(account.emailAddress.orEmpty())
        val setting = InboxCategorySetting(preference.isGmailInboxCategories, preference.gmailInboxCategoriesOptions)
        return listOfNotNull(
            "social".takeIf { setting.hasSocial() }, "promotions".takeIf { setting.hasPromotions() },
            "updates".takeIf { setting.hasUpdates() }, "forums".takeIf { setting.hasForums() }
        )
    }

    /** A Gmail account that splits its inbox into categories syncs the primary one first. */
    override fun isUsePrimary(account: AccountEntity): Boolean =
        account.isGmailProtocolType() && createAccountPreferences(account.emailAddress.orEmpty()).isGmailInboxCategories

    override fun updateCategorySyncKey(account: AccountEntity, syncKey: String?) {
        account.categorySyncKey = syncKey
        edit(account.id) { categorySyncKey = syncKey }
    }

    override fun findNFALAccounts(): List<AccountEntity> = getAccounts().filter { !it.nfalValue.isNullOrEmpty() }

    /** The setup is done: the account is no longer incomplete. */
    override fun onAccountSetupDone(account: AccountEntity) {
        // Only the incomplete bit is cleared, and the result is written to both the entity and the
        // row.
        account.flags = account.flags and AccountFlags.FLAGS_INCOMPLETE.inv()
        updateFlags(account.flags, account.id)
    }

    override fun findOwnerAccount(account: AccountEntity): AccountEntity? =
        if (account.isShareMailbox()) getAccount(account.ownerAccountKey) else account

    override fun getDefaultAccountId(): Long = rows().firstOrNull()?._id ?: Entity.NO_ID

    override fun updateEwsFlags(newAccount: AccountEntity, extraFlags: Int) {
        newAccount.ewsFlags = extraFlags
        edit(newAccount.id) { ewsFlags = extraFlags }
    }

    /** Keeps the id of the EWS account connected to this one as its EWS sync key. */
    override fun updateConnectedEwsInfo(account: AccountEntity, connectedId: String?) {
        // The existing EAS sync key is kept and only the connected id changes. A null connectedId
        // clears the whole ConnectedEwsInfo, including that sync key.
        account.connectedEwsInfo = connectedId?.let { ConnectedEwsInfo(account.connectedEwsInfo?.easSyncKey, it) }
        edit(account.id) { connectedEwsInfo = account.connectedEwsInfo }
    }

    override fun isICloudServer(account: AccountEntity): Boolean =
        account.hostAuthRecv?.address?.contains(".mail.me.com") == true || account.serverType == "iCloud"

    override fun isExistAccounts(): Boolean = getAccountCount() > 0

    /**
     * True when at least one account has its incomplete bit clear.
     */
    override fun isExistAccountCompleted(): Boolean = rows().any { (it.flags.toInt() and AccountFlags.FLAGS_INCOMPLETE) == 0 }

    /** The folder list was fetched at least once. */
    override fun isFolderHierarchyValid(accountId: Long): Boolean =
        (getAccountFlags(accountId) and AccountFlags.FLAGS_INITIAL_FOLDER_LIST_LOADED) != 0

    /**
     * Tests bit 1 of extraFlags.
     */
    override fun checkOneDriveSupport(account: AccountEntity): Boolean = (account.extraFlags and 1) != 0

    override fun updateFocusNotificationOption(account: AccountEntity, focusNotification: Boolean) {
        // Sets or clears bit 2 and keeps the other bits. For example, extraFlags 3 with false
        // gives 1, and 1 with true gives 3.
        updateExtraFlags(account, if (focusNotification) account.extraFlags or 2 else account.extraFlags and 2.inv())
    }

    /** The account the NFAL platform serves, the first that holds its token. */
    override fun findServiceAccount(nfalManager: NFALManager?): AccountEntity? =
        nfalManager?.let { manager -> getAccounts().firstOrNull { manager.findNFALTokenOrNull(it) != null } }

    override fun updateExtraFlags(newAccount: AccountEntity, extraFlags: Int) {
        newAccount.extraFlags = extraFlags
        // Inside edit, this.extraFlags is the stored row's field and extraFlags is the parameter.
        edit(newAccount.id) { this.extraFlags = extraFlags }
    }

    override fun hasAccount(): Boolean = isExistAccounts()

    override fun updateAccountFlags(account: AccountEntity, flags: Int) {
        account.flags = flags
        updateFlags(flags, account.id)
    }

    /**
     * Throws IllegalStateException when no account has an NFAL value.
     */
    override fun getWorkspaceAccount(): AccountEntity =
        getWorkspaceAccountOrNull() ?: throw IllegalStateException("no workspace account")

    /** The workspace account is the one the NFAL platform registered. */
    override fun getWorkspaceAccountOrNull(): AccountEntity? = findNFALAccounts().firstOrNull()

    override fun updateDisplayName(accountId: Long, displayName: String) {
        edit(accountId) { this.displayName = displayName }
    }

    override fun updateSenderName(accountId: Long, senderName: String) {
        edit(accountId) { this.senderName = senderName }
    }

    override fun updatePhotoKey(account: AccountEntity, photoKey: String) {
        account.photoKey = photoKey
        edit(account.id) { this.photoKey = photoKey }
    }

    /** Guest accounts are the shared mailboxes opened under another account. */
    override fun getGuestAccountIds(): List<Long> = rows().filter { it.ownerAccountKey > 0L }.map { it._id }

    override fun createAccountPreferences(accountId: String): AccountPreference =
        AccountPreference.createInstance(context, accountId)

    /** Clears every account's sync mark. */
    override fun resetSyncDirty() {
        // Only rows with a nonzero mark are rewritten, and copy keeps all their other columns.
        database.transaction { rows().forEach { if (it.syncMark != 0L) queries.save(it.copy(syncMark = 0L)) } }
    }

    /**
     * A null account gives false, as does any account when there is no workspace account.
     */
    override fun isMasterSync(account: AccountEntity?): Boolean =
        account != null && account.id == getWorkspaceAccountOrNull()?.id

    override fun getEnterpriseVaultAuthInfo(account: AccountEntity): EnterpriseVaultAuthInfo {
        // This call can create and attach a receive host auth when the account has none.
        val hostAuth = getOrCreateHostAuthRecv(account)
        return EnterpriseVaultAuthInfo(
            account.evUrl, account.evTrustAll, hostAuth.loginId, hostAuth.password?.toInsecureString(), hostAuth.domain
        )
    }

    override fun updateLastWakeupTriggerTime(accountId: Long, triggerTime: Long) {
        edit(accountId) { lastWakeupTriggerTime = triggerTime }
    }

    override fun updateSecurityPolicy(policyKey: String?, accountId: Long, policyFlags: Long) {
        edit(accountId) {
            securitySyncKey = policyKey
            flags = policyFlags.toInt()
        }
    }

    override fun deleteAccount(accountId: Long) = database.transaction {
        // Host auths, properties and the row are deleted together in one transaction. Messages,
        // mailboxes and the policy are not touched here; deleteAccountData removes those.
        database.hostAuthQueries.deleteByAccountKey(accountId)
        database.accountExtQueries.deleteByAccountKey(accountId)
        queries.deleteById(accountId)
    }

    override fun clearSecurityHoldOnAllAccounts() {
        database.transaction {
            // Only rows that have the hold bit are rewritten, each with just that bit cleared.
            rows().forEach { row ->
                val flags = row.flags.toInt()
                if ((flags and AccountFlags.FLAGS_SECURITY_HOLD) != 0) {
                    queries.save(row.copy(flags = (flags and AccountFlags.FLAGS_SECURITY_HOLD.inv()).toLong()))
                }
            }
        }
    }

    override fun deleteAccounts(accountIds: List<Long>) {
        // Each delete runs in its own transaction, so if one fails, the accounts before it are
        // already gone.
        accountIds.forEach { deleteAccount(it) }
    }

    override fun getSecuredAccountIdAndFlags(): List<Pair<Long, Int>> =
        rows().filter { it.policyKey > 0L }.map { Pair(it._id, it.flags.toInt()) }

    override fun getAccountIdWithPolicyKey(accountId: Long): AccountEntity? =
        getAccount(accountId)?.takeIf { it.policyKey > 0L }

    /**
     * Drops what the account holds (messages, mailboxes, categories, queued commands, policy); the
     * account row and its host auths stay.
     */
    override fun deleteAccountData(accountId: Long) {
        // The policy key is read before anything is deleted; a missing row gives 0, and then no
        // policy is deleted.
        val policyKey = queries.selectById(accountId).executeAsOneOrNull()?.policyKey ?: 0L
        factory.messageRepository.deleteIncludeRelatedByAccountId(accountId)
        factory.mailboxRepository.deleteAllMailbox(accountId)
        // Categories are deleted one at a time by id, after a lookup by account.
        database.categoriesQueries.run { selectByAccountId(accountId).executeAsList().forEach { deleteById(it._id) } }
        database.easCommandQueries.deleteByAccountKey(accountId)
        if (policyKey > 0L) factory.policyRepository.deletePolicyById(policyKey)
    }

    /** Puts the account on security hold, or takes it off; an account that can sync is let go. */
    override fun updateSecurityHold(accountId: Long, holdFlag: Int, syncableAccount: Boolean) {
        // The hold is set only when holdFlag has the hold bit and the account cannot sync;
        // otherwise the bit is cleared. For example, a hold flag with syncableAccount true clears
        // the hold.
        val hold = (holdFlag and AccountFlags.FLAGS_SECURITY_HOLD) != 0 && !syncableAccount
        edit(accountId) {
            flags = if (hold) flags or AccountFlags.FLAGS_SECURITY_HOLD else flags and AccountFlags.FLAGS_SECURITY_HOLD.inv()
        }
    }

    /** A consumer (personal IMAP) address is among the accounts. */
    override fun hasConsumerEmail(): Boolean = rows().any { it.protocolType.toInt() == 1 }

    override fun updateEWSUrl(accountId: Long, ewsUrl: String?, useRedirect: Boolean, ewsServer: String?): Int {
        // The host address is changed only when the row was updated, useRedirect is set and a
        // server is given.
        val updated = edit(accountId) { this.ewsUrl = ewsUrl }
        if (updated && useRedirect && ewsServer != null) {
            getAccount(accountId)?.hostAuthRecv?.let { hostAuthRepository.updateHostInfo(ewsServer, it.proxyInfo, it.id) }
        }
        // Returns 1 when the account row was found and updated, 0 otherwise.
        return if (updated) 1 else 0
    }

    override fun getEWSAccounts(): List<AccountEntity> = getAccounts().filter { it.isEWSProtocolType() }

    override fun getEWSUrlFromAccount(accountId: Long): String? = queries.selectById(accountId).executeAsOneOrNull()?.ewsUrl

    override fun isSecurityHold(accountId: Long): Boolean =
        (getAccountFlags(accountId) and AccountFlags.FLAGS_SECURITY_HOLD) != 0

    override fun getAccountCache(accountId: Long): AccountCache? =
        queries.selectById(accountId).executeAsOneOrNull()?.let { AccountCache(it.emailAddress.orEmpty(), it.protocolType.toInt()) }

    override fun updateVeritasConfiguration(vaultConfigurationServerUrl: String?, encryptOption: Boolean, id: Long) {
        // The URL and the encrypt option are written in two separate transactions; the option is
        // stored as "true" or "false".
        edit(id) { evUrl = vaultConfigurationServerUrl }
        insertOrUpdateExt(id, KEY_VAULT_ENCRYPT, encryptOption.toString())
    }

    override fun updateAccountInfo(email: String?, name: String?, emailSignature: Boolean, id: Long) {
        edit(id) {
            emailAddress = email
            displayName = name
        }
        // The signature choice is stored as text, "true" or "false", in a separate write after the
        // edit.
        insertOrUpdateExt(id, KEY_EMAIL_SIGNATURE, emailSignature.toString())
    }

    override fun updateAccountInfo(newFlags: Int, emailSignature: Boolean, id: Long) {
        edit(id) { flags = newFlags }
        insertOrUpdateExt(id, KEY_EMAIL_SIGNATURE, emailSignature.toString())
    }

    /**
     * A null address is never an existing account.
     */
    override fun findExistingAccount(userEmail: String?): Boolean = userEmail != null && findAccountIgnoreCase(userEmail) != null

    override fun updateFocusedInbox(accountId: Long, enterprise: FocusedServiceType) {
        edit(accountId) { focusedServiceType = enterprise }
    }

    override fun updateUsePlainQuery(account: AccountEntity, usePlainQuery: Boolean) {
        account.usePlainQuery = usePlainQuery
        edit(account.id) { this.usePlainQuery = usePlainQuery }
    }

    /** A line on the account for diagnostics: address, protocol, flags and sync key. */
    override fun getAccountExtSummary(accountId: Long): String? = queries.selectById(accountId).executeAsOneOrNull()?.let {
        "${it.emailAddress} protocol=${it.protocolType} flags=${it.flags} extraFlags=${it.extraFlags} syncKey=${it.syncKey}"
    }

    override fun updateAccountExtraFlags(account: AccountEntity, extraFlags: Int) {
        updateExtraFlags(account, extraFlags)
    }

    override fun updateAccountColor(accountId: Long, accountColor: Int) {
        edit(accountId) { this.accountColor = accountColor }
    }

    override fun getSendMailAs(accountId: Long): List<SendMailAs> =
        SendMailAs.create(queries.selectById(accountId).executeAsOneOrNull()?.sendMailAs)

    override fun updateSendMailAs(accountId: Long, sendMailAsList: List<SendMailAs>) {
        edit(accountId) { this.sendMailAsList = sendMailAsList }
    }

    override fun updateDefaultSendMailAsId(accountId: Long, sendMailAsId: Long) {
        edit(accountId) { defaultSendMailAsId = sendMailAsId }
    }

    override fun updateNewSignatureKey(account: AccountEntity, signatureKey: Long) {
        account.newSignatureKey = signatureKey
        updateNewSignatureKey(account.id, signatureKey)
    }

    /** The hosted mailbox's quota and usage become the account's mailbox usage. */
    override fun updateMailboxInfo(account: AccountEntity, mailbox: RendaVanMailbox?) {
        // A null mailbox clears the stored mailbox usage.
        updateMailboxUsages(account, mailbox?.let { MailboxUsage(it.quotaBytes, it.usedBytes) })
    }

    override fun updateAccount(account: AccountEntity) {
        save(account)
    }

    override fun updateCalendarSyncInterval(accountId: Long, minutes: Int) {
        edit(accountId) { calendarInterval = minutes }
    }

    /** Keeps the connected CalDAV/CardDAV services, given as ConnectedDavInfo writes them; null forgets them. */
    override fun updateConnectedDavInfo(accountId: Long, connectedId: String?) {
        // The text is parsed by ConnectedDavInfo.create before it is stored, and a null value
        // clears the field.
        edit(accountId) { connectedDavInfo = connectedId?.let { ConnectedDavInfo.create(it) } }
    }

    /** An account whose setup did not finish is removed. */
    override fun clearIncompleteAccount(accountId: Long) {
        // Nothing happens for a missing or complete account. An incomplete one is removed with its
        // data, and the reason is logged.
        getAccount(accountId)?.takeIf { it.isInComplete() }?.let { removeAccount(it, "incomplete setup") }
    }

    override fun getAccountCount(): Int = queries.count().executeAsOne().toInt()

    /**
     * The AccountExt keys are the names under which properties are already stored; renaming one
     * leaves the old rows unread.
     */
    private companion object {
        const val KEY_FOLDER_SYNC_STATUS = "folderSyncStatus"
        const val KEY_SMART_MAILBOX_NAMES = "smartMailboxNames"
        const val KEY_FILE_AS = "fileAs"
        const val KEY_VAULT_ENCRYPT = "vaultEncryptOption"
        const val KEY_EMAIL_SIGNATURE = "emailSignature"
        // An ARGB colour int with full alpha and zero RGB; as an Int it is negative, because the
        // top bit is set.
        const val BLACK = 0xFF000000.toInt()
    }
}
