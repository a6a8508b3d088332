/*
 * Keeps the mailbox table behind every folder the app syncs or shows, and answers the sync
 * engines' and screens' questions about it. Rows come back as MailboxProxy objects built by the
 * 49-argument mappers at the end of the class, and every write casts the entity to MailboxProxy
 * and saves its full row through toRow. Trees are walked by parentKey in subtree, while sync works
 * by server id. fixUpParentKeyWithAccount and refreshParentServerIds convert one link into the
 * other, and endMailboxChanges runs the first after a folder sync. Account-wide changes read the
 * folder list once and write only the rows that changed, inside one transaction.
 */
package com.brivirix.hd3.data.repository

import app.rendavan.desktop.RendaVanDb
import app.rendavan.desktop.schema.MailboxColumns
import app.rendavan.desktop.schema.MailboxQueries
import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.data.model.MailboxProxy
import com.brivirix.hd3.data.model.mapper.mailboxMapper
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.Entity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.entity.MessageEntity
import com.brivirix.hd3.domain.entity.consts.AccountSyncInterval
import com.brivirix.hd3.domain.entity.consts.MailboxExtraFlags2
import com.brivirix.hd3.domain.entity.consts.MailboxFlags
import com.brivirix.hd3.domain.entity.consts.MailboxSyncFrom
import com.brivirix.hd3.domain.entity.consts.MailboxType
import com.brivirix.hd3.domain.exception.SyncRangeChangeException
import com.brivirix.hd3.domain.manager.PIMOperations
import com.brivirix.hd3.domain.model.BatchType
import com.brivirix.hd3.domain.model.DisplayRecipientViewOption
import com.brivirix.hd3.domain.model.EWSFolderItem
import com.brivirix.hd3.domain.model.MailboxInfo
import com.brivirix.hd3.domain.model.MailboxSyncInfo
import com.brivirix.hd3.domain.model.NxExtraDav
import com.brivirix.hd3.domain.model.NxFolderPermission
import com.brivirix.hd3.domain.model.RemoteMailboxInfo
import com.brivirix.hd3.domain.model.SearchParams
import com.brivirix.hd3.domain.model.SyncOptions
import com.brivirix.hd3.domain.model.SystemLabel
import com.brivirix.hd3.domain.repository.MailboxRepository
import com.brivirix.hd3.domain.restriction.AllowSyncOption
import kotlin.jvm.functions.FunctionN
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Mailboxes (mail folders, calendars, contact and task folders) in the Mailbox table, each read
 * as a [MailboxProxy] through the row mapper its query names; the mappers stand at the end of the
 * class. A change to a few fields reads the stored row, changes it and writes it back in one
 * transaction, and sets the fields on the entity the caller passed.
 */
class MailboxRepositoryImpl(
    private val database: RendaVanDb,
    private val factory: DomainFactory
) : MailboxRepository {

    /**
     * A getter, so every use reads database.mailboxQueries again.
     */
    private val queries: MailboxQueries get() = database.mailboxQueries

    /** The account's mailboxes. */
    private fun mailboxes(accountId: Long): List<MailboxProxy> =
        queries.mailboxesByAccount(accountId, MailboxesMapper::invoke).executeAsList()

    /** The mailbox and every folder below it, the mailbox first. */
    private fun subtree(mailboxId: Long): List<MailboxProxy> {
        val result = mutableListOf<MailboxProxy>()
        // An unknown id leaves the list empty, so callers that drop(1) get nothing to process.
        getMailbox(mailboxId)?.let { result += it as MailboxProxy }
        // The list doubles as a breadth-first work queue: index walks it while children are
        // appended behind. For example, root 1 with children 2 and 3, and 4 under 2, yields [1, 2,
        // 3, 4].
        var index = 0
        while (index < result.size) {
            // A child already in the list is skipped, so a parentKey loop, such as 5 under 6 and 6
            // under 5, ends instead of growing forever. Each level is a separate query.
            result += queries.childFoldersByParentKey(result[index++].id, MailboxRepositoryImplGetChildFoldersSubItems::invoke)
                .executeAsList().filter { child -> result.none { it.id == child.id } }
        }
        return result
    }

    /** Changes the stored mailbox [id] and writes it back; false when there is none. */
    private fun edit(id: Long, change: MailboxProxy.() -> Unit): Boolean = database.transactionWithResult {
        // The row is read inside the transaction, so the read, the change and the save act as one
        // unit.
        val mailbox = queries.getMailbox(id, MailboxRepositoryImplGetMailbox::invoke).executeAsOneOrNull()
        // change runs on the stored copy, whose other fields may differ from the caller's entity.
        mailbox?.change()
        // The whole row is saved, not only the changed columns.
        mailbox?.let { queries.save(it.toRow()) }
        mailbox != null
    }

    /** Applies [change] to the mailbox the caller holds and to its stored row. */
    private fun MailboxEntity.edit(change: MailboxEntity.() -> Unit) {
        // The caller's object changes first, and it changes even when no row has this id, because
        // edit(id) then only returns false.
        change()
        // The lambda runs a second time against the stored row, so it has to compute from its
        // receiver's own fields. A change such as uiSyncStatus = uiSyncStatus or 1 is worked out
        // separately on each copy. Only the fields the lambda sets reach the table; the caller's
        // other fields are not written.
        edit(id) { change() }
    }

    /**
     * Used for new and stored mailboxes alike. save reads the new id after calling it.
     */
    private fun write(mailbox: MailboxProxy) = queries.save(mailbox.toRow())

    /**
     * Returns the first match in the query's order; the account may have several mailboxes of the
     * type.
     */
    private fun first(accountId: Long, type: Int): MailboxEntity? =
        queries.mailboxByType(accountId, type.toLong(), MailboxRepositoryImplGetMailboxByAccountIdAndType::invoke)
            .executeAsList().firstOrNull()

    /**
     * When one account has duplicate server ids, the first row the query returns is the one used.
     */
    private fun byServerId(accountId: Long, serverId: String?): MailboxEntity? =
        queries.protocolSearchInfo(accountId, serverId, findMailboxMapper).executeAsList().firstOrNull()

    /**
     * Inserts a new mailbox or writes every field of a saved one, and returns its id.
     */
    override fun save(mailboxEntity: MailboxEntity): Long = database.transactionWithResult {
        // The cast throws ClassCastException for an entity this repository did not create.
        write(mailboxEntity as MailboxProxy)
        // The rowid is read inside the same transaction, so it is this insert's id. A saved
        // mailbox keeps the id it has.
        if (!mailboxEntity.isSaved) mailboxEntity.id = queries.selectLastInsertedRowId().executeAsOne()
        mailboxEntity.id
    }

    /**
     * Null when no row has this id.
     */
    override fun getMailbox(mailboxId: Long): MailboxEntity? =
        queries.getMailbox(mailboxId, MailboxRepositoryImplGetMailbox::invoke).executeAsOneOrNull()

    override fun deleteMailbox(mailboxId: Long) {
        // Only this row is removed. deleteMailbox(account, …) below also removes the folders below
        // it and the messages.
        queries.deleteById(mailboxId)
    }

    /**
     * Deletes the folders below [mailboxId] (only its children with [directOnly]) with their
     * messages; with [insertDeletedItemTable] the messages are marked deleted for the server
     * instead of dropped.
     */
    override fun deleteRecursiveSubfolder(account: AccountEntity, directOnly: Boolean, mailboxId: Long, insertDeletedItemTable: Boolean) {
        // directOnly reads one level. Otherwise the whole subtree below the mailbox is taken,
        // without the mailbox itself, parents before children.
        val folders = if (directOnly) {
            queries.childFoldersByParentKey(mailboxId, MailboxRepositoryImplGetChildFoldersItems::invoke).executeAsList()
        } else {
            subtree(mailboxId).drop(1)
        }
        // Messages are handled by the factory's message repository.
        val messages = factory.messageRepository
        folders.forEach {
            // Either way, the folder row itself is deleted right after its messages are handled.
            if (insertDeletedItemTable) messages.updateDeleteFlagsAllMessageByMailboxId(account.id, it.id)
            else messages.deleteAllMessageByMailboxId(account.id, it.id)
            // This is not one transaction: a failure part way leaves the folders handled so far
            // deleted and the rest in place.
            queries.deleteById(it.id)
        }
    }

    /** Sets ([append]) or clears [flag] on every folder below [parentId]. */
    override fun setRecursiveFlag(account: AccountEntity, parentId: Long, flag: Int, append: Boolean) {
        // One transaction, so either every folder below changes or none does.
        database.transaction {
            subtree(parentId).drop(1).forEach {
                // For example, flags 0b0101 with flag 0b0100 stay 0b0101 when appending and become
                // 0b0001 when clearing. The parent itself is left alone because of drop(1).
                it.flags = if (append) it.flags or flag else it.flags and flag.inv()
                write(it)
            }
        }
    }

    override fun getMailboxByAccountIdAndType(accountId: Long, type: Int): MailboxEntity? = first(accountId, type)

    /**
     * Every mailbox of the type, not only the first one as in getMailboxByAccountIdAndType.
     */
    override fun getMailboxesByAccountIdAndType(accountId: Long, type: Int): List<MailboxEntity> =
        queries.mailboxByType(accountId, type.toLong(), mailboxRefByAccountIdAndType).executeAsList()

    override fun getMailboxesByAccountIdAndTypes(accountId: Long, types: List<Int>): List<MailboxEntity> =
        queries.mailboxesByTypes(accountId, types.map { it.toLong() }, mailboxRefByAccountIdAndTypes).executeAsList()

    /**
     * A system mailbox is created and saved only when the account has none of the type. Otherwise
     * the first existing one is returned unchanged.
     */
    override fun getOrCreateMailboxByAccountIdAndType(rowAccountId: Long, type: Int): MailboxEntity =
        first(rowAccountId, type) ?: newSystemMailbox(rowAccountId, type)

    /**
     * The account's local contact folder of a directory kind: [mailboxKind] is its mailbox type
     * and [mailboxType] its flags2 bit (resource, distribution, user or public contacts).
     */
    override fun getOrCreateSharedContactMailbox(accountId: Long, mailboxKind: Int, mailboxType: Int): MailboxEntity =
        getMailboxesByAccountIdAndType(accountId, mailboxKind).firstOrNull { (it.flags2 and mailboxType) != 0 }
            ?: MailboxProxy().also {
                // A new folder is made only when no mailbox of the kind has this bit set. A match
                // on the bit alone is enough, even when other flags2 bits are also set.
                it.accountKey = accountId
                it.type = mailboxKind
                it.flags2 = mailboxType
                // The name is built from the bit value, so for example bit 8 gives contacts-8.
                it.displayName = "contacts-$mailboxType"
                // save assigns the id, so the mailbox returned is already stored.
                save(it)
            }

    /**
     * A local system folder: named after its Gmail system label where it has one; a local outbox
     * has the server id "Outbox".
     */
    override fun newSystemMailbox(accountId: Long, type: Int): MailboxEntity = MailboxProxy().also {
        it.accountKey = accountId
        it.type = type
        // The first SystemLabel whose mailboxType equals type gives the name. A type without a
        // label gets a name like type-6.
        it.displayName = SystemLabel.values().firstOrNull { label -> label.mailboxType == type }?.name ?: "type-$type"
        // Every other system type starts without a server id.
        it.serverId = if (type == MailboxType.TYPE_OUTBOX) "Outbox" else null
        // Types from TYPE_NOT_EMAIL upward are created hidden.
        it.flagVisible = type < MailboxType.TYPE_NOT_EMAIL
        // Every new system folder gets FLAG_HOLDS_MAIL, whatever its type.
        it.flags = MailboxFlags.FLAG_HOLDS_MAIL
        it.viewOption = DisplayRecipientViewOption.defaultValue(type)
        // Saved before it is returned, so callers always get an id.
        save(it)
    }

    /**
     * Entity.NO_ID when the account has no folder of the type.
     */
    override fun findMailboxOfType(accountId: Long, type: Int): Long = first(accountId, type)?.id ?: Entity.NO_ID

    override fun findMailbox(accountId: Long, serverId: String?): MailboxEntity? = byServerId(accountId, serverId)

    override fun createEmptyMailbox(): MailboxEntity = MailboxProxy()

    /** The folders the server named as suspended stop syncing; the others sync again. */
    override fun resolveSuspendedMailboxes(mSuspendedFolderIds: Set<String>, accountRow: AccountEntity) {
        // One transaction, and only rows whose suspend state changes are written.
        database.transaction {
            mailboxes(accountRow.id).forEach {
                // A folder without a server id is never in the set, so it is marked as not
                // suspended.
                val suspended = it.serverId in mSuspendedFolderIds
                if (it.suspendSync != suspended) write(it.also { m -> m.suspendSync = suspended })
            }
        }
    }

    /** The folders on push, and those whose server ids are in [both]. */
    override fun getMailboxesForPush(accountId: Long, both: Set<String>): List<MailboxEntity> {
        // Folders on the push interval come first in the result, in query order.
        val push = queries.mailboxesByAccount(accountId, mailboxRefForPushMailboxes).executeAsList()
            .filter { it.syncInterval == AccountSyncInterval.CHECK_INTERVAL_PUSH }
        // Folders that both names are appended after them, skipping those already listed, so no
        // folder appears twice. For example, push folders 1 and 2, with both holding the server
        // ids of 2 and 3, give 1, 2, 3.
        val named = queries.mailboxesByAccount(accountId, mailboxRefForPushMailboxesAlt).executeAsList()
            .filter { it.serverId in both && push.none { p -> p.id == it.id } }
        return push + named
    }

    /**
     * Push-interval folders only, without the server-id part of getMailboxesForPush.
     */
    override fun getMailboxesForPushOnly(accountId: Long): List<MailboxEntity> =
        queries.mailboxesByAccount(accountId, mailboxRefForPushOnly).executeAsList()
            .filter { it.syncInterval == AccountSyncInterval.CHECK_INTERVAL_PUSH }

    /**
     * syncFolders selects the rows, and isSyncable then narrows them in memory.
     */
    override fun getMailboxesForSync(accountId: Long): List<MailboxEntity> =
        queries.syncFolders(accountId, MailboxRepositoryImplGetMailboxesForSync::invoke).executeAsList().filter { it.isSyncable }

    /**
     * The same as getMailboxesForSync with a kind filter added. The kind comes from getKindMailbox
     * applied to each type.
     */
    override fun getMailboxesForSyncAndMailboxKind(account: Long, mailboxKind: Int): List<MailboxEntity> =
        queries.syncFolders(account, MailboxRepositoryImplGetMailboxesForSyncAndMailboxKind::invoke).executeAsList()
            .filter { it.isSyncable && MailboxEntity.getKindMailbox(it.type) == mailboxKind }

    /**
     * Deletes a folder the server removed (under the sync key [subKey]), the folders below it and
     * their messages.
     */
    override fun deleteMailbox(account: AccountEntity, mailboxEntity: MailboxEntity, subKey: String?) {
        // Logged at verbose level before anything is removed.
        LogTimber.v("delete mailbox ${mailboxEntity.id} (${mailboxEntity.serverId}) at sync key $subKey")
        // The folders below go first, and their messages are dropped rather than flagged for the
        // server.
        deleteRecursiveSubfolder(account, false, mailboxEntity.id, false)
        // The folder's own messages are removed next, and its row last.
        factory.messageRepository.deleteAllMessageByMailboxId(account.id, mailboxEntity.id)
        queries.deleteById(mailboxEntity.id)
    }

    /**
     * Entity.NO_ID when the server id is unknown in the account.
     */
    override fun findMailBoxKey(accountId: Long, mailboxServerId: String?): Long =
        byServerId(accountId, mailboxServerId)?.id ?: Entity.NO_ID

    /**
     * Puts the folder under the folder whose server id is [targetServerId] (the root when none),
     * whose key the caller has set as its parentKey; [syncKey] is the account's, which a move keeps.
     */
    override fun moveMailbox(account: AccountEntity, mailboxRow: MailboxEntity, targetServerId: String?, syncKey: String?) {
        // Only parentServerId is written, to the caller's entity and to the stored row. parentKey
        // is not touched here.
        mailboxRow.edit { parentServerId = targetServerId }
    }

    override fun updateFlags(mailboxId: Long, flags: Long) {
        // flags arrives as Long and is narrowed to Int, so any bits above the lowest 32 are lost.
        edit(mailboxId) { this.flags = flags.toInt() }
    }

    /**
     * Points each folder's parentKey at the folder its parentServerId names (0 at the root) and
     * marks the folders that have children.
     */
    override fun fixUpParentKeyWithAccount(accountRow: AccountEntity) {
        // One transaction over the whole account, so readers never see only half of the keys
        // fixed.
        database.transaction {
            val all = mailboxes(accountRow.id)
            // Folders without a server id cannot be parents. When server ids repeat, the last
            // folder with that id wins the map.
            val byServerId = all.filter { it.serverId != null }.associateBy { it.serverId }
            // A parentServerId that is null or names no folder gives parentKey 0, the root.
            all.forEach { mailbox ->
                val parentKey = byServerId[mailbox.parentServerId]?.id ?: 0L
                // A folder has children when any folder names its server id as parent; a folder
                // with a null server id never matches. The scan runs once per folder, so the cost
                // grows with the square of the folder count.
                val hasChildren = all.any { it.parentServerId != null && it.parentServerId == mailbox.serverId }
                // The flag is set or cleared on every pass, so it never stays set after the last
                // child has moved away.
                val flags = if (hasChildren) mailbox.flags or MailboxFlags.FLAG_HAS_CHILDREN
                else mailbox.flags and MailboxFlags.FLAG_HAS_CHILDREN.inv()
                // Only rows whose key or flag changed are written. For example, a folder whose
                // parentServerId is that of folder 7 but whose parentKey is 0 is rewritten with
                // parentKey 7.
                if (parentKey != mailbox.parentKey || flags != mailbox.flags) {
                    write(mailbox.also { it.parentKey = parentKey; it.flags = flags })
                }
            }
        }
    }

    override fun hasExistFolder(accountId: Long, serverId: String?): Boolean = byServerId(accountId, serverId) != null

    /**
     * The same server-id lookup as hasExistFolder, applied to the parent's server id.
     */
    override fun hasParentFolder(accountId: Long, newParentServerId: String?): Boolean = byServerId(accountId, newParentServerId) != null

    /** Whether the folder is the account's deleted items (trash). */
    override fun isDeleteFolder(accountId: Long, serverId: String?): Boolean =
        byServerId(accountId, serverId)?.type == MailboxType.TYPE_TRASH

    /**
     * Null both when there is no trash folder and when the trash has no server id.
     */
    override fun getDeletedFolderServerId(accountId: Long): String? = first(accountId, MailboxType.TYPE_TRASH)?.serverId

    /** The id and type of the folder with the server id. */
    override fun getMailboxServerId(accountId: Long, serverId: String?): Pair<Long, Int>? =
        byServerId(accountId, serverId)?.let { Pair(it.id, it.type) }

    /** The id, type and flags of the folder with the server id. */
    override fun findMailboxInfoByServerId(accountId: Long, serverId: String?): Triple<Long, Int, Int>? =
        byServerId(accountId, serverId)?.let { Triple(it.id, it.type, it.flags) }

    /** The account's folders, server id to display name. */
    override fun collectMailboxes(accountId: Long): Map<String, String> =
        mailboxes(accountId).filter { it.serverId != null }.associate { it.serverId!! to it.displayName.orEmpty() }

    /** The account's folders' sync options, by server id, to put back after a reset. */
    override fun getMailboxSyncOptions(accountId: Long): Map<String, SyncOptions> {
        // The list is read once, so each folder's parent name is found in memory.
        val all = mailboxes(accountId)
        // Folders without a server id are left out. When server ids repeat, the last folder's
        // options win.
        return all.filter { it.serverId != null }.associate { m ->
            m.serverId!! to SyncOptions(
                m.syncInterval, m.syncLookback, m.favoriteFlags, if (m.expand) 1 else 0, m.favoriteOrder,
                m.displayName, all.firstOrNull { it.id == m.parentKey }?.displayName, m.viewOption.ordinal, m.type
            )
        }
    }

    /**
     * Puts back the options [snappedOptions] holds for [serverId] (or for [accountMailbox]) on the
     * folder with that server id.
     */
    override fun restoreMailboxSyncOption(accountId: Long, accountMailbox: String?, serverId: String?, snappedOptions: Map<String, SyncOptions>) {
        // Options stored under serverId win over those under accountMailbox. With neither, nothing
        // happens.
        val options = snappedOptions[serverId] ?: snappedOptions[accountMailbox] ?: return
        // The folder has to exist under serverId even when the options were found under
        // accountMailbox.
        val mailbox = byServerId(accountId, serverId) ?: return
        mailbox.edit {
            syncInterval = options.interval
            syncLookback = options.lookback
            favoriteFlags = options.favoriteFlags
            // isExpended 0 means collapsed and any other value means expanded.
            // getMailboxSyncOptions writes 1 or 0.
            expand = options.isExpended != 0
            favoriteOrder = options.favoriteOrder
            // The ordinal is turned back into a view option with the folder's own type, which each
            // receiver inside edit reads for itself.
            viewOption = DisplayRecipientViewOption.of(options.viewOption, type)
        }
    }

    override fun debugMailboxInfo(accountId: Long, tag: String?) {
        // Logged at debug level, one line per folder, with the tag in front.
        mailboxes(accountId).forEach {
            LogTimber.d("$tag mailbox ${it.id} type=${it.type} serverId=${it.serverId} parent=${it.parentKey} syncKey=${it.syncKey}")
        }
    }

    override fun deleteAllMailbox(accountId: Long) {
        // All the account's mailbox rows are deleted in one query.
        queries.deleteByAccountKey(accountId)
    }

    /** Folder changes for the account begin: they are applied by [endMailboxChanges]. */
    override fun startMailboxChanges(accountId: Long) {
        // It only logs. Nothing is stored or locked, so endMailboxChanges does not depend on this
        // having run.
        LogTimber.v("mailbox changes of account $accountId begin")
    }

    /**
     * Deletes the folders below the trash; each folder the server holds is deleted there too
     * through [remoteOps], and the local one through [operations].
     */
    override fun cleanupTrashSubFolder(accountId: Long, operations: PIMOperations?, remoteOps: PIMOperations?) {
        // Without a trash folder nothing happens and neither PIMOperations is executed.
        val trash = first(accountId, MailboxType.TYPE_TRASH) ?: return
        // drop(1) keeps the trash itself. Folders are visited parents before children.
        subtree(trash.id).drop(1).forEach {
            // The account id is narrowed to Int for PIMOperations.
            remoteOps?.deleteFolder(it.id, accountId.toInt(), it.serverId)
            // Without local operations the row is deleted at once instead of being queued.
            operations?.deleteFolder(it.id, accountId.toInt(), it.serverId) ?: queries.deleteById(it.id)
        }
        // The queued deletes run after the loop, the remote ones first and then the local ones.
        remoteOps?.execute()
        operations?.execute()
    }

    /**
     * NO_ID when no drafts folder has isRootRemoteDrafts set.
     */
    override fun findRootSyncableDraftsFolder(accountId: Long): Long =
        getMailboxesByAccountIdAndType(accountId, MailboxType.TYPE_DRAFTS).firstOrNull { it.isRootRemoteDrafts }?.id ?: Entity.NO_ID

    /** The folder changes are done: parent keys are fixed and the folder list is shown again. */
    override fun endMailboxChanges(accountEntity: AccountEntity) {
        // Parent keys are fixed first, so the folder list the UI reloads is already linked.
        fixUpParentKeyWithAccount(accountEntity)
        // The account's folder list listeners are told through the app change notifier.
        notifyFolderUi(MailboxType.TYPE_MAIL, accountEntity.id)
    }

    /** Gmail folders sync from the start again: their sync keys and page tokens are dropped. */
    override fun updateForGSuitesWhenInitSync() {
        // This runs over every account's mailboxes, not just one account.
        database.transaction {
            // isGmailFolder decides which rows are reset.
            queries.allMailboxes(MailboxesSecondMapper::invoke).executeAsList().filter { it.isGmailFolder() }.forEach {
                // The eTag is cleared as well, alongside the sync key and page token.
                write(it.also { m -> m.syncKey = null; m.nextPageToken = null; m.eTag = null })
            }
        }
    }

    /** Drops Exchange's "Sync Issues" folder and the folders below it. */
    override fun removeSyncIssueFolders(accountId: Long) {
        // Only a top-level folder whose parent server id is "0" and whose name equals SYNC_ISSUES
        // exactly, case included, is matched. subtree includes the folder itself, so it goes along
        // with everything below it.
        mailboxes(accountId).filter { it.displayName == SYNC_ISSUES && it.parentServerId == "0" }
            .forEach { folder -> subtree(folder.id).forEach { queries.deleteById(it.id) } }
    }

    /**
     * With syncableOnly false, every folder of the account is kept.
     */
    override fun getMailboxReference(accountId: Long, syncableOnly: Boolean): List<MailboxEntity> =
        queries.mailboxesByAccount(accountId, MailboxReferenceMapper::invoke).executeAsList().filter { !syncableOnly || it.isSyncable }

    /**
     * Every account's mailboxes, through its own mapper reference.
     */
    override fun getAllMailboxReference(): List<MailboxEntity> = queries.allMailboxes(getAllMailboxReferenceMapper).executeAsList()

    override fun getFavoriteMailboxReference(accountId: Long): List<MailboxEntity> =
        queries.favoriteMailboxes(accountId, MailboxRepositoryImplGetFavoriteMailboxReference::invoke).executeAsList()

    /**
     * This overload filters by type in the query, while the boolean overload filters by isSyncable
     * in memory.
     */
    override fun getMailboxReference(accountId: Long, type: Int): List<MailboxEntity> =
        queries.mailboxByType(accountId, type.toLong(), MailboxReferenceMapper::invoke).executeAsList()

    /** Inserts, updates and deletes the mailboxes in one transaction. */
    override fun applyBatch(batches: List<Pair<BatchType, MailboxEntity>>): Boolean {
        // One transaction: when any step throws, none of the batch is kept, and the exception
        // reaches the caller instead of a false result.
        database.transaction {
            batches.forEach { (type, mailbox) ->
                when (type) {
                    // Every kind other than delete writes the full row through save, PartialUpdate
                    // included, and a new mailbox receives its id.
                    BatchType.Insert, BatchType.Update, BatchType.PartialUpdate -> save(mailbox)
                    // Delete uses only the mailbox's id.
                    BatchType.Delete -> queries.deleteById(mailbox.id)
                }
            }
        }
        // True whenever the transaction completed.
        return true
    }

    override fun updateDisplayName(mailboxEntity: MailboxEntity, displayName: String?) {
        // Only the display name changes; the short display name keeps its value.
        mailboxEntity.edit { this.displayName = displayName }
    }

    override fun updateShortDisplayName(mailboxEntity: MailboxEntity, displayName: String?, shortDisplayName: String?) {
        mailboxEntity.edit {
            this.displayName = displayName
            this.shortDisplayName = shortDisplayName
        }
    }

    /** The folders shared with the account (EWS shared and public folders), id to name. */
    override fun getSharedMailboxes(accountId: Long): Map<Long, String> =
        mailboxes(accountId).filter { it.isEWSSharedFolder }.associate { it.id to it.displayName.orEmpty() }

    /** The account's shared EWS folders, by server id. */
    override fun getEWSFolderItems(accountId: Long): Map<String, EWSFolderItem> =
        mailboxes(accountId).filter { it.isEWSSharedFolder && it.serverId != null }.associate { m ->
            m.serverId!! to EWSFolderItem().apply {
                id = m.id
                name = m.displayName
                // Null when the folder has no EWS info.
                emailAddress = m.ewsInfo?.getSharedUserAddress()
                // enabled is the reverse of suspendSync.
                enabled = !m.suspendSync
                serverId = m.serverId
                color = m.color
                flag = m.flags
                shareFlags = m.shareFlags
                syncResult = m.syncResult
                syncErrorDetails = m.syncErrorDetails
                // Without permission info the access level is 0.
                accessLevel = m.permission?.readAccessLevel ?: 0
                sharerName = m.ewsInfo?.getSharedName()
            }
        }

    /**
     * The same server-id lookup as findMailbox, through a separate mapper reference.
     */
    override fun getAccountIdAndServerId(newAccountId: Long, newParentServerId: String?): MailboxEntity? =
        queries.protocolSearchInfo(newAccountId, newParentServerId, getAccountIdAndServerIdMapper).executeAsList().firstOrNull()

    override fun updateSyncStatus(mailboxEntity: MailboxEntity, syncInterval: Int) {
        // Only syncInterval is written; the UI sync status bits stay as they are.
        mailboxEntity.edit { this.syncInterval = syncInterval }
    }

    /** Sets the bits of [mask] in the folder's UI sync status to those of [flags]. */
    override fun updateSyncStatus(mailboxId: Long, flags: Int, mask: Int) {
        // Only the bits in mask change. For example, status 0b1010, mask 0b0011 and flags 0b0001
        // give 0b1001: bits outside the mask are kept and bits inside it are taken from flags.
        edit(mailboxId) { uiSyncStatus = (uiSyncStatus and mask.inv()) or (flags and mask) }
    }

    /** Like the id form; [extra] is the last sync result when given, [now] the sync time. */
    override fun updateSyncStatus(mailboxEntity: MailboxEntity, flags: Int, mask: Int, extra: Int?, now: Long) {
        // The same mask rule is applied to the caller's entity and to the stored row, each
        // starting from its own status.
        mailboxEntity.edit {
            uiSyncStatus = (uiSyncStatus and mask.inv()) or (flags and mask)
            // A null extra keeps the previous result.
            extra?.let { uiLastSyncResult = it }
            // syncTime is set on every call, even when the flags change nothing.
            syncTime = now
        }
    }

    override fun updateAttemptDate(mailboxEntity: MailboxEntity, attemptDate: Long) {
        mailboxEntity.edit { this.attemptDate = attemptDate }
    }

    /** Whether the account has a folder that syncs, of a kind the option allows. */
    override fun hasMailboxSyncable(account: AccountEntity, allowSyncOption: AllowSyncOption?): Boolean =
        getMailboxesForSync(account.id).any {
            // A null option allows every kind, so any syncable folder makes the answer true.
            val option = allowSyncOption ?: return@any true
            // Kinds 2 to 5 map to calendar, contacts, tasks and notes, and any other kind counts
            // as email.
            when (MailboxEntity.getKindMailbox(it.type)) {
                2 -> option.calendar
                3 -> option.contacts
                4 -> option.tasks
                5 -> option.notes
                else -> option.email
            }
        }

    override fun updateSyncLookback(deletedItemsMailbox: MailboxEntity, syncLookback: Int) {
        // syncLookback is written to the given mailbox whatever its type.
        deletedItemsMailbox.edit { this.syncLookback = syncLookback }
    }

    /** Stores the folder's sync key; the last key of a sync also stamps the sync time. */
    override fun updateSyncKey(mailboxEntity: MailboxEntity, syncKey: String?, lastSyncKey: Boolean) {
        mailboxEntity.edit {
            this.syncKey = syncKey
            // Intermediate keys leave syncTime alone, so only the final key of a sync updates it.
            if (lastSyncKey) syncTime = System.currentTimeMillis()
        }
    }

    /**
     * Stores a Gmail history id as the sync key of the account's mail folders: the history is the
     * whole mailbox's, not a label's.
     */
    override fun updateSyncKeyGmail(account: AccountEntity, syncKey: String?, lastSyncKey: Boolean) {
        // One transaction over all of the account's mail folders.
        database.transaction {
            // Folders of kind 1 except the outbox, each written through updateSyncKey and its own
            // edit.
            mailboxes(account.id).filter { MailboxEntity.getKindMailbox(it.type) == 1 && it.type != MailboxType.TYPE_OUTBOX }
                .forEach { updateSyncKey(it, syncKey, lastSyncKey) }
        }
    }

    override fun clearSyncKey(mailboxEntity: MailboxEntity) {
        mailboxEntity.edit { syncKey = null }
    }

    /** The folders with these server ids become favorites that sync. */
    override fun updateFavoriteAndSyncable(accountId: Long, serverIds: List<String>) {
        database.transaction {
            // Server ids that the account does not have are ignored.
            mailboxes(accountId).filter { it.serverId in serverIds }.forEach {
                // favoriteFlags 1 marks a favorite. A total count of -1, which means not syncing,
                // becomes 0, and a positive count is kept.
                write(it.also { m -> m.favoriteFlags = 1; m.totalCount = maxOf(m.totalCount, 0); m.suspendSync = false })
            }
        }
    }

    /** The account's local copy of the organisation's user directory. */
    override fun getCorporateDirectoryMailbox(accountId: Long): Long =
        mailboxes(accountId).firstOrNull { (it.flags2 and MailboxExtraFlags2.EXTRA_FLAG_LOCAL_USER_CONTACTS) != 0 }?.id ?: Entity.NO_ID

    /**
     * Turns syncing of the folder [accountId] (a folder id, as its caller passes it) on or off: a
     * folder that does not sync has a negative total count. With [mailOnly] set a folder turned on
     * is synced at once.
     */
    override fun updateFolderSyncable(accountId: Long, mailboxType: Int, syncable: Boolean, mailOnly: Boolean) {
        // For example, turning a folder off writes -1, while turning it on turns -1 into 0 and
        // keeps 12 as 12.
        edit(accountId) { totalCount = if (syncable) maxOf(totalCount, 0) else -1 }
        // The mailbox is read again after the edit, so the queued command sees the new count. An
        // unknown id queues nothing.
        if (syncable && mailOnly) getMailbox(accountId)?.let { factory.easCommandRepository.enqueue(it, MailboxSyncFrom.SYNC_FROM_USER) }
    }

    override fun updateColor(mailboxId: Long, colorHex: Int) {
        edit(mailboxId) { color = colorHex }
    }

    /** The account's local folders: the outbox and the search results. */
    override fun initVirtualFolders(mAccount: AccountEntity) {
        // Both calls create a folder only when it is missing, so a second call creates nothing.
        getOrCreateMailboxByAccountIdAndType(mAccount.id, MailboxType.TYPE_OUTBOX)
        getOrCreateSearchFolder(mAccount.id)
    }

    override fun update(mailboxEntity: MailboxEntity) {
        // The same as save: an entity that is not saved yet is inserted and receives an id.
        save(mailboxEntity)
    }

    /**
     * parentServerId is matched against the folders' server ids in the account.
     */
    override fun getMailboxForPath(accountId: Long, parentServerId: String?): MailboxEntity? =
        queries.protocolSearchInfo(accountId, parentServerId, MailboxForPathMapper::invoke).executeAsList().firstOrNull()

    /** The mailbox type a Gmail label id stands for; any other label is a mail folder. */
    override fun inferMailboxTypeFromName(serverId: String?): Int =
        SystemLabel.getMailboxType(serverId).takeIf { it >= 0 } ?: MailboxType.TYPE_MAIL

    override fun beginHierarchical(accountEntity: AccountEntity) {
        // Only the log line from startMailboxChanges.
        startMailboxChanges(accountEntity.id)
    }

    override fun updateLastSyncLookback(mailboxEntity: MailboxEntity, syncLookback: Int) {
        mailboxEntity.edit { lastSyncLookback = syncLookback }
    }

    override fun notifyFolderUi(mailboxType: Int, accountId: Long) {
        // Whatever the type, listeners of the whole account's folder list are notified.
        factory.appChangeNotifier.notifyMailboxListChange(accountId)
    }

    /** Tells the folder lists of the accounts that hold a folder of the type. */
    override fun notifyFolderUi(mailboxType: Int) {
        // An account with several folders of the type is notified only once.
        findMailboxIdAndAccountIdByType(mailboxType).map { it.second }.distinct().forEach { notifyFolderUi(mailboxType, it) }
    }

    override fun notifyCurrentFolderUi() {
        // Every account is notified, one call per account id.
        factory.accountRepository.getAccountIds().forEach { factory.appChangeNotifier.notifyMailboxListChange(it) }
    }

    override fun createFolder(mailboxEntity: MailboxEntity) {
        save(mailboxEntity)
    }

    /**
     * The search folder is created the first time it is asked for.
     */
    override fun getSearchMailboxId(accountId: Long): Long = getOrCreateSearchFolder(accountId).id

    /** The account gets the system folders it lacks (the IMAP folder sync passes its account's id). */
    override fun makeDefaultSystemFolderIfNeed(accountId: Long) {
        // The five types in SYSTEM_TYPES, each created only when missing.
        SYSTEM_TYPES.forEach { getOrCreateMailboxByAccountIdAndType(accountId, it) }
    }

    /**
     * The account id arrives as Int and is widened to Long.
     */
    override fun getSyncableFolders(accountId: Int): List<MailboxEntity> =
        queries.syncFolders(accountId.toLong(), MailboxRepositoryImplGetSyncableFolders2::invoke).executeAsList().filter { it.isSyncable }

    override fun getSyncableFolders(accountId: Long, type: Int): List<MailboxEntity> =
        queries.syncFolders(accountId, MailboxRepositoryImplGetSyncableFolders4::invoke).executeAsList()
            .filter { it.isSyncable && it.type == type }

    /**
     * The page token of a paged sync; the Gmail primary category's (flags 21) is kept in the
     * account's preferences, any other in the folder.
     */
    override fun updateNextPageToken(account: AccountEntity, mailboxEntity: MailboxEntity, flags: Int, nextPage: String?) {
        // flags is compared with a mailbox type constant. Only that category's token goes to the
        // account preferences.
        if (flags == MailboxType.TYPE_GMAIL_INBOX_CATEGORY_PRIMARY) {
            // A missing email address becomes an empty preferences key, and a null token is stored
            // as an empty string.
            factory.accountRepository.createAccountPreferences(account.emailAddress.orEmpty()).primaryNextPageToken = nextPage.orEmpty()
        } else {
            // Every other folder keeps its token in its own row, where null is allowed.
            mailboxEntity.edit { nextPageToken = nextPage }
        }
    }

    /** A Gmail folder's sync key is the history id it synced to. */
    override fun getLatestHistoryId(mailboxEntity: MailboxEntity): Long =
        getMailbox(mailboxEntity.id)?.syncKey?.toLongOrNull() ?: 0L

    override fun deleteAllMessageByMailboxKey(account: AccountEntity, inboxMailbox: Long) {
        factory.messageRepository.deleteAllMessageByMailboxId(account.id, inboxMailbox)
    }

    /** The time of the last full sync; the Gmail primary category's is kept in the preferences. */
    override fun updateLastFullSync(entity: AccountEntity, mailboxEntity: MailboxEntity, flags: Int, eventTime: Long) {
        // There is no else: the primary category stores the time in the preferences and also in
        // the folder row below.
        if (flags == MailboxType.TYPE_GMAIL_INBOX_CATEGORY_PRIMARY) {
            factory.accountRepository.createAccountPreferences(entity.emailAddress.orEmpty()).primaryLastSyncTime = eventTime
        }
        mailboxEntity.edit { lastFullSyncTime = eventTime }
    }

    /** The oldest time the folder syncs back to: its earliest date, else its lookback in days. */
    override fun getSyncEndDate(accountId: Long, inboxMailbox: Long, defaultSyncLookback: Int): Long {
        // A folder that belongs to another account is treated as missing.
        val mailbox = getMailbox(inboxMailbox)?.takeIf { it.accountKey == accountId }
        // For example, earliestDate 5000 is returned as is. With no earliestDate, a lookback of 0
        // and a default of 14, the result is now minus 1,209,600,000 ms.
        return mailbox?.earliestDate?.takeIf { it > 0L } ?: getEmailSyncRange(mailbox?.syncLookback?.takeIf { it > 0 } ?: defaultSyncLookback)
    }

    override fun updateMessageCount(mailboxEntity: MailboxEntity, messageCount: Long) {
        // Narrowed to Int, so counts above Int.MAX_VALUE wrap around.
        mailboxEntity.edit { this.messageCount = messageCount.toInt() }
    }

    /** The time [mLastSyncDays] days ago; 0 (everything) for no limit. */
    override fun getEmailSyncRange(mLastSyncDays: Int): Long =
        if (mLastSyncDays <= 0) 0L else System.currentTimeMillis() - mLastSyncDays * DAY_MILLIS

    override fun hasExistFolder(mailboxEntity: MailboxEntity): Boolean = hasExistFolder(mailboxEntity.id)

    /**
     * The row is read again, so a deleted folder gives false even when the caller still holds its
     * entity.
     */
    override fun hasExistFolder(mailboxId: Long): Boolean = getMailbox(mailboxId) != null

    /** Folder rules of folders the account no longer has are dropped. */
    override fun initRule(accountEntity: AccountEntity) {
        val rules = factory.ruleRepository
        // Each rule whose folder no longer exists is deleted, one call per rule.
        rules.findRuleMailboxIds(accountEntity.id).filter { !hasExistFolder(it) }.forEach { rules.deleteFolderRule(it) }
    }

    override fun getNextPageToken(accountEntity: AccountEntity, mailboxEntity: MailboxEntity, messageFlags: Int): String? =
        if (messageFlags == MailboxType.TYPE_GMAIL_INBOX_CATEGORY_PRIMARY) {
            factory.accountRepository.createAccountPreferences(accountEntity.emailAddress.orEmpty()).primaryNextPageToken
        } else {
            // Read from the stored row, not from the entity passed in.
            getMailbox(mailboxEntity.id)?.nextPageToken
        }

    /**
     * A folder synced with another lookback than [lookback] is changed to it, and the change is
     * thrown so that the sync starts over.
     */
    @Throws(SyncRangeChangeException::class)
    override fun checkLastSyncLookback(accountEntity: AccountEntity, mailboxEntity: MailboxEntity, lookbackParam: String?, lookback: Int) {
        // A stored value of 0 counts as never synced.
        val last = mailboxEntity.lastSyncLookback
        if (last != lookback) {
            // Stored before the throw, so the next attempt with the same lookback does not throw
            // again. For example, last 7 and lookback 30 store 30 and throw, while last 0 stores
            // 30 without a throw.
            updateLastSyncLookback(mailboxEntity, lookback)
            if (last != 0) throw SyncRangeChangeException(accountEntity, mailboxEntity)
        }
    }

    /** A docomo account's folders are pushed; the others are checked at the default interval. */
    override fun updateSyncInterval(mailboxEntity: MailboxEntity, docomo: Boolean) {
        mailboxEntity.edit {
            syncInterval = if (docomo) AccountSyncInterval.CHECK_INTERVAL_PUSH else AccountSyncInterval.DEFAULT_SYNC_INTERVAL
        }
    }

    override fun getSearchFolderRowId(mAccountId: Long): Long = getSearchMailboxId(mAccountId)

    override fun updateParentKey(newMailboxEntity: MailboxEntity, parentMailboxId: Long) {
        newMailboxEntity.edit { parentKey = parentMailboxId }
    }

    override fun updateServerId(newMailboxEntity: MailboxEntity, serverId: String?) {
        newMailboxEntity.edit { this.serverId = serverId }
    }

    /** Each folder's parentServerId is set from the folder its parentKey names. */
    override fun refreshParentServerIds(accountId: Long) {
        // One transaction. This is the reverse of fixUpParentKeyWithAccount: it fills
        // parentServerId from parentKey.
        database.transaction {
            val all = mailboxes(accountId)
            // When parentKey names no folder of the account, the current parentServerId is kept.
            all.forEach { mailbox ->
                val parentServerId = all.firstOrNull { it.id == mailbox.parentKey }?.serverId ?: mailbox.parentServerId
                // Only rows whose parent server id changed are written.
                if (parentServerId != mailbox.parentServerId) write(mailbox.also { it.parentServerId = parentServerId })
            }
        }
    }

    override fun updateConnectedEwsFolderId(folderAffectedList: List<Pair<Long, String>>) {
        // Each pair is a folder id and an EWS id. An unknown folder id is skipped by edit.
        database.transaction { folderAffectedList.forEach { (id, ewsId) -> edit(id) { connectedEwsId = ewsId } } }
    }

    override fun hasMailboxByMailboxKind(account: AccountEntity, mailboxKind: Int): Boolean =
        mailboxes(account.id).any { MailboxEntity.getKindMailbox(it.type) == mailboxKind }

    override fun updatePermission(mailboxEntity: MailboxEntity, permission: NxFolderPermission?) {
        mailboxEntity.edit { this.permission = permission }
    }

    /** The folders become favorites, after those the account has. */
    override fun addToFavorites(accountEntity: AccountEntity, folderServerIds: List<String>) {
        database.transaction {
            val all = mailboxes(accountEntity.id)
            // Counting starts from the highest order among current favorites, or 0 when there are
            // none. For example, favorites at 1 and 3 give the new folders 4 and 5.
            var order = all.filter { it.favoriteFlags != 0 }.maxOfOrNull { it.favoriteOrder } ?: 0
            // Folders that are already favorites keep their place.
            all.filter { it.serverId in folderServerIds && it.favoriteFlags == 0 }.forEach {
                write(it.also { m -> m.favoriteFlags = 1; m.favoriteOrder = ++order })
            }
        }
    }

    override fun updateEtagAndNextPageToken(mailboxEntity: MailboxEntity, nextSyncToken: String?, etag: String?) {
        mailboxEntity.edit {
            // The next sync token is kept in the nextPageToken field.
            nextPageToken = nextSyncToken
            eTag = etag
        }
    }

    override fun updateFavorite(mailboxEntity: MailboxEntity, favorite: Boolean) {
        // favoriteFlags becomes 1 or 0, and favoriteOrder keeps its value.
        mailboxEntity.edit { favoriteFlags = if (favorite) 1 else 0 }
    }

    override fun cleanSyncStatus(mailboxEntity: MailboxEntity) {
        mailboxEntity.edit {
            // The status bits, result and error details are cleared, while uiLastSyncResult is
            // kept.
            uiSyncStatus = 0
            syncResult = null
            syncErrorDetails = null
        }
    }

    override fun updateExtraDav(mailboxEntity: MailboxEntity, nxExtraDav: NxExtraDav) {
        mailboxEntity.edit { extraDav = nxExtraDav }
    }

    override fun clearETagAndNextToken(accountEntity: AccountEntity, type: Int) {
        database.transaction {
            // Every mailbox of the type is reset, not only the first. The cast holds because these
            // rows come from this repository's own mapper.
            getMailboxesByAccountIdAndType(accountEntity.id, type).forEach { write((it as MailboxProxy).also { m -> m.eTag = null; m.nextPageToken = null }) }
        }
    }

    override fun getMailboxIds(accountId: Long, type: Int): List<Long> = getMailboxesByAccountIdAndType(accountId, type).map { it.id }

    override fun updateSuspend(mailboxId: Long) {
        // 1 means suspended.
        updateSuspend(mailboxId, 1)
    }

    override fun updateSuspend(mailboxId: Long, suspended: Int) {
        // Any value other than 0 suspends.
        edit(mailboxId) { suspendSync = suspended != 0 }
    }

    /** Writes the fields of [syncInfo] that are set. */
    override fun updateSyncInfo(folderEntity: MailboxEntity, syncInfo: MailboxSyncInfo) {
        folderEntity.edit {
            // uiSyncStatus is always written. Each other field is written only when the info
            // carries it, so a null leaves the stored value.
            uiSyncStatus = syncInfo.uiSyncStatus
            syncInfo.uiLastSyncResult?.let { uiLastSyncResult = it }
            syncInfo.syncTime?.let { syncTime = it }
            syncInfo.syncResult?.let { syncResult = it }
            syncInfo.suspendSync?.let { suspendSync = it }
            syncInfo.syncErrorDetail?.let { syncErrorDetails = it }
        }
    }

    override fun updateSyncInfo(mailboxId: Long, lastSyncTime: Long, suspended: Int, totalCount: Int, lastSyncStatus: Int) {
        edit(mailboxId) {
            syncTime = lastSyncTime
            suspendSync = suspended != 0
            this.totalCount = totalCount
            uiLastSyncResult = lastSyncStatus
        }
    }

    override fun resetSyncStatus(accountId: Long) {
        // Only rows that have status bits set are written.
        database.transaction { mailboxes(accountId).filter { it.uiSyncStatus != 0 }.forEach { write(it.also { m -> m.uiSyncStatus = 0 }) } }
    }

    /** No folder of any account is left marked as syncing. */
    override fun resetSyncDirty() {
        database.transaction {
            // Across every account, only rows that have status bits set are written.
            queries.allMailboxes(MailboxesSecondMapper::invoke).executeAsList().filter { it.uiSyncStatus != 0 }
                .forEach { write(it.also { m -> m.uiSyncStatus = 0 }) }
        }
    }

    override fun fixUpParentKey() {
        // Each account is fixed in its own transaction.
        factory.accountRepository.getAccounts().forEach { fixUpParentKeyWithAccount(it) }
    }

    /**
     * The account's folders to sync; [includePrimary] takes the Gmail inbox categories too.
     */
    override fun requestSyncFolders(accountEntity: AccountEntity, accountId: Int, includePrimary: Boolean): List<MailboxEntity> =
        if (includePrimary) {
            // Only the query differs; both results pass through the same isSyncable filter.
            queries.syncFoldersWithGmail(accountId.toLong(), MailboxRepositoryImplRequestSyncFolders::invoke)
        } else {
            queries.syncFolders(accountId.toLong(), MailboxRepositoryImplRequestSyncFolders::invoke)
        }.executeAsList().filter { it.isSyncable }

    /**
     * The argument order differs from findMailbox: here the server id comes first.
     */
    override fun getMailboxForProtocolSearchInfo(serverId: String?, accountId: Long): MailboxEntity? =
        queries.protocolSearchInfo(accountId, serverId, MailboxForProtocolSearchInfoMapper::invoke).executeAsList().firstOrNull()

    override fun getMailboxInfoByAccountKey(accountId: Long): List<MailboxInfo> = mailboxes(accountId).map {
        // The permission is turned into JSON for MailboxInfo.
        MailboxInfo(it.id, it.accountKey, it.type, it.displayName, it.serverId, it.flags, it.shareFlags,
            MailboxProxy.permissionToJson(it.permission), it.color)
    }

    override fun updateFullSyncTimeAndEarliestDate(mailboxId: Long, fullSyncTime: Long, earliestDate: Long) {
        edit(mailboxId) {
            lastFullSyncTime = fullSyncTime
            this.earliestDate = earliestDate
        }
    }

    override fun updateTotalCount(mailboxId: Int, totalCount: Long) {
        // The folder id arrives as Int, and the count is narrowed from Long to Int.
        edit(mailboxId.toLong()) { this.totalCount = totalCount.toInt() }
    }

    /** The account's folders that an EWS folder backs. */
    override fun getEwsFolders(accountId: Long): List<Long> = mailboxes(accountId).filter { it.connectedEwsId != null }.map { it.id }

    override fun updateFolderExpand(mailboxKey: Long, expand: Boolean) {
        edit(mailboxKey) { this.expand = expand }
    }

    /**
     * The first folder of the account with this inbox category, or NO_ID.
     */
    override fun findMailboxIdOfInboxCategory(accountId: Long, category: Int): Long =
        mailboxes(accountId).firstOrNull { it.inboxCategory == category }?.id ?: Entity.NO_ID

    /**
     * Every account's mailboxes of the type.
     */
    override fun findMailboxIdByTypes(type: Int): List<Long> = findMailboxIdAndAccountIdByType(type).map { it.first }

    /**
     * The folders linked to the message through the bridge query, so one message can list several.
     */
    override fun findMailboxes(messageEntity: MessageEntity): List<MailboxEntity> =
        queries.mailboxWithMessageBridge(messageEntity.id, findMailboxesMapper).executeAsList()

    /**
     * NO_ID for an unknown mailbox.
     */
    override fun findAccountIdByMailboxKey(mailboxKey: Long): Long = getMailbox(mailboxKey)?.accountKey ?: Entity.NO_ID

    /**
     * Mailbox id to type, across all accounts.
     */
    override fun findMailboxIdAndTypeByTypes(types: IntArray): Map<Long, Int>? =
        queries.mailboxesOfTypes(types.map { it.toLong() }, MailboxesSecondMapper::invoke).executeAsList().associate { it.id to it.type }

    /** The ids of the account [folder]'s folders of these types. */
    override fun findMailboxIdTypes(folder: Long, type: IntArray): List<Long> =
        getMailboxesByAccountIdAndTypes(folder, type.toList()).map { it.id }

    /** The account's trash, made when it has none; [deleteOnlySubFolder] empties its folders. */
    override fun createTrashFolder(accountId: Long, deleteOnlySubFolder: Boolean): MailboxEntity? {
        // Never null in practice: a missing trash folder is created first.
        val trash = getOrCreateMailboxByAccountIdAndType(accountId, MailboxType.TYPE_TRASH)
        // The trash itself stays; only the rows below it are deleted.
        if (deleteOnlySubFolder) subtree(trash.id).drop(1).forEach { queries.deleteById(it.id) }
        return trash
    }

    /** The folders of these kinds (1 mail ... 5 notes) sync from the start again. */
    override fun resetSyncInfoByAccountKey(accountId: Long, mailboxTypes: IntArray) {
        database.transaction {
            // mailboxTypes holds kinds, which are compared with getKindMailbox of each folder's
            // type.
            mailboxes(accountId).filter { MailboxEntity.getKindMailbox(it.type) in mailboxTypes }.forEach {
                // Times, tokens and status are all reset together, so nothing from the earlier
                // sync is left to resume from.
                write(it.also { m ->
                    m.syncKey = null
                    m.syncTime = 0
                    m.nextPageToken = null
                    m.eTag = null
                    m.lastFullSyncTime = 0
                    m.earliestDate = 0
                    m.uiSyncStatus = 0
                })
            }
        }
    }

    /**
     * Checks the direct children only.
     */
    override fun hasChildFolder(folder: MailboxEntity): Boolean = getChildFolders(folder).isNotEmpty()

    /**
     * This is what getSearchMailboxId and getSearchFolderRowId rely on.
     */
    override fun getOrCreateSearchFolder(accountId: Long): MailboxEntity =
        getOrCreateMailboxByAccountIdAndType(accountId, MailboxType.TYPE_SEARCH)

    /** The search folder holds the last search: its words, the folder searched and the next page. */
    override fun updateSearchParam(searchParams: SearchParams, mailboxEntity: MailboxEntity) {
        mailboxEntity.edit {
            displayName = searchParams.mFilter
            // parentKey holds the id of the searched folder, so a child query on that folder also
            // returns the search folder.
            parentKey = searchParams.mMailboxId
            nextPageToken = searchParams.mNextPageToken
        }
    }

    override fun hasContactFolders(accountId: Long): Boolean = mailboxes(accountId).any { MailboxEntity.getKindMailbox(it.type) == 3 }

    override fun clearLastSyncResult(accountId: Long) {
        // Only rows that have a result are written.
        database.transaction { mailboxes(accountId).filter { it.uiLastSyncResult != 0 }.forEach { write(it.also { m -> m.uiLastSyncResult = 0 }) } }
    }

    override fun updateLastSyncResult(mailboxId: Long, status: Int) {
        edit(mailboxId) { uiLastSyncResult = status }
    }

    override fun changeMailboxType(accountKey: Long, mailboxId: Long, type: Int) {
        // A mailbox of another account keeps its type, but edit still rewrites its unchanged row.
        edit(mailboxId) { if (this.accountKey == accountKey) this.type = type }
    }

    /** Expands or collapses the folder and every folder below it. */
    override fun updateFolderExpandAll(mailboxId: Long, expand: Boolean) {
        // Unlike setRecursiveFlag, the folder itself is included.
        database.transaction { subtree(mailboxId).forEach { write(it.also { m -> m.expand = expand }) } }
    }

    /**
     * True when any folder of the listed types has status bits set.
     */
    override fun existSyncStatus(accountId: Long, type: List<Int>): Boolean =
        mailboxes(accountId).any { it.type in type && it.uiSyncStatus != 0 }

    /** The mailboxes of these inbox categories and types. */
    override fun getCategoryMailboxesByIdsAndTypes(categoryIds: List<Long>, mailboxType: IntArray): List<MailboxEntity> =
        queries.categoryMailboxesByIdsAndTypes(categoryIds, mailboxType.map { it.toLong() }, getCategoryMailboxesByIdsAndTypesMailboxesMapper)
            .executeAsList()

    override fun findMailboxIdByAccountIdAndTypeAndInboxCategory(accountId: Long, type: Int, category: Int): Long =
        getMailboxesByAccountIdAndType(accountId, type).firstOrNull { it.inboxCategory == category }?.id ?: Entity.NO_ID

    /**
     * Direct children only, through the same mapper as the direct branch of
     * deleteRecursiveSubfolder.
     */
    override fun getChildFolders(mailboxEntity: MailboxEntity): List<MailboxEntity> =
        queries.childFoldersByParentKey(mailboxEntity.id, MailboxRepositoryImplGetChildFoldersItems::invoke).executeAsList()

    override fun updateRemoteInfo(remoteMailboxInfos: List<Pair<MailboxEntity, RemoteMailboxInfo>>) {
        // Each pair updates both the entity passed in and its row, all inside one outer
        // transaction.
        database.transaction { remoteMailboxInfos.forEach { (mailbox, info) -> mailbox.edit { remoteInfo = info } } }
    }

    /** The account's folders with these server ids, server id to mailbox id. */
    override fun getSyncIdAndMailboxId(accountId: Long, remoteIds: List<String>): Map<String, Long> =
        mailboxes(accountId).filter { it.serverId in remoteIds }.associate { it.serverId!! to it.id }

    /** The CalDAV calendar home the account's calendars were found under. */
    override fun getCalendarHomeSet(accountId: Long): String? =
        mailboxes(accountId).firstOrNull { MailboxEntity.getKindMailbox(it.type) == 2 && it.extraDav?.homeSet != null }?.extraDav?.homeSet

    /** The mailboxes of accounts no longer linked are dropped. */
    override fun clearUnlinkedAccountData(accountIds: List<Long>) {
        // Each listed account's mailbox rows are deleted, all in one transaction.
        database.transaction { accountIds.forEach { queries.deleteByAccountKey(it) } }
    }

    /** Every account's mailboxes of the type, as mailbox id and account id. */
    override fun findMailboxIdAndAccountIdByType(type: Int): List<Pair<Long, Long>> =
        queries.mailboxesOfTypes(listOf(type.toLong()), MailboxesSecondMapper::invoke).executeAsList().map { Pair(it.id, it.accountKey) }

    /** Whether every account keeps its drafts locally only. */
    override fun isLocalDraftAllAccount(): Boolean =
        queries.mailboxesOfTypes(listOf(MailboxType.TYPE_DRAFTS.toLong()), MailboxesSecondMapper::invoke).executeAsList().all { it.isLocalDraft }

    override fun updateUnreadCount(unreadCount: Int, mailboxId: Long) {
        edit(mailboxId) { this.unreadCount = unreadCount }
    }

    // ---- The row mappers of the queries above: each turns the 49 Mailbox columns into a MailboxProxy. ----

    /**
     * Builds a MailboxProxy from one mailbox row. The argument order is mailboxMapper's parameter
     * order, so a change there must be copied into both invoke overloads and into arity.
     */
    internal object MailboxRepositoryImplGetMailbox : FunctionN<MailboxProxy> {
        /**
         * Function types wider than 22 parameters use FunctionN. Keep this equal to the size demanded
         * in the vararg invoke.
         */
        override val arity: Int = 49

        /**
         * getMailbox and edit pass this object's invoke as their row mapper. Every single-mailbox
         * read and every field edit therefore builds its MailboxProxy here, including
         * hasExistFolder, getSyncEndDate and getLatestHistoryId.
         */
        override fun invoke(vararg args: Any?): MailboxProxy {
            // A mismatched count fails here with IllegalArgumentException, before any position is
            // cast.
            require(args.size == 49) { "Expected 49 arguments" }
            // Positions 0, 6, 14, 17, 21, 22, 26 to 33 and 40 are non-null and go through Number, so
            // an Int 5 becomes 5L, and a null throws. The rest cast directly to Long? or String?, so
            // null passes while an Int at a Long? position throws ClassCastException.
            return mailboxMapper((args[0] as Number).toLong(), args[1] as String?, args[2] as String?, args[3] as String?, args[4] as Long?, args[5] as Long?, (args[6] as Number).toLong(), args[7] as Long?, args[8] as String?, args[9] as Long?, args[10] as Long?, args[11] as Long?, args[12] as Long?, args[13] as Long?, (args[14] as Number).toLong(), args[15] as Long?, args[16] as String?, (args[17] as Number).toLong(), args[18] as Long?, args[19] as Long?, args[20] as Long?, (args[21] as Number).toLong(), (args[22] as Number).toLong(), args[23] as Long?, args[24] as String?, args[25] as Long?, (args[26] as Number).toLong(), (args[27] as Number).toLong(), (args[28] as Number).toLong(), (args[29] as Number).toLong(), (args[30] as Number).toLong(), (args[31] as Number).toLong(), (args[32] as Number).toLong(), (args[33] as Number).toLong(), args[34] as String?, args[35] as String?, args[36] as String?, args[37] as String?, args[38] as Long?, args[39] as Long?, (args[40] as Number).toLong(), args[41] as String?, args[42] as String?, args[43] as Long?, args[44] as String?, args[45] as String?, args[46] as String?, args[47] as String?, args[48] as String?)
        }

        /**
         * Typed overload with the same order. The compiler verifies each argument, so this path has no
         * casts.
         */
        fun invoke(
            key_0: Long,
            serverId_1: String?,
            displayName_2: String?,
            parentServerKey_3: String?,
            parentId_4: Long?,
            accountId_5: Long?,
            type_6: Long,
            totalUnreadCount_7: Long?,
            flags_8: String?,
            messageCount_9: Long?,
            receiveFoldersCount_10: Long?,
            flagFavorite_11: Long?,
            flag_12: Long?,
            flagRead_13: Long?,
            sortWeight_14: Long,
            thumbnail_15: Long?,
            changeKey_16: String?,
            folderId_17: Long,
            defaultTag_18: Long?,
            lastAutoTagTime_19: Long?,
            sortIndex_20: Long?,
            minSyncLookBack_21: Long,
            syncLookBack_22: Long,
            invalidated_23: Long?,
            syncEtags_24: String?,
            errorCount_25: Long?,
            defaultSortKey_26: Long,
            opsCount_27: Long,
            orderId_28: Long,
            selectedCategoryId_29: Long,
            itemCount_30: Long,
            selectedCategorySort_31: Long,
            selectedCategoryType_32: Long,
            unreadServerId_33: Long,
            tempUuid_34: String?,
            syncIecCloudId_35: String?,
            syncIcsCloudId_36: String?,
            fullFilePath_37: String?,
            lastAccessed_38: Long?,
            fileSize_39: Long?,
            smartFolder_40: Long,
            filterSmartFolderInfo_41: String?,
            ruleJson_42: String?,
            order_43: Long?,
            parentIdStrings_44: String?,
            systemIdStrings_45: String?,
            deviceGroupId_46: String?,
            connectedSiteId_47: String?,
            mailboxUrl_48: String?,
        ): MailboxProxy = mailboxMapper(
            key_0,
            serverId_1,
            displayName_2,
            parentServerKey_3,
            parentId_4,
            accountId_5,
            type_6,
            totalUnreadCount_7,
            flags_8,
            messageCount_9,
            receiveFoldersCount_10,
            flagFavorite_11,
            flag_12,
            flagRead_13,
            sortWeight_14,
            thumbnail_15,
            changeKey_16,
            folderId_17,
            defaultTag_18,
            lastAutoTagTime_19,
            sortIndex_20,
            minSyncLookBack_21,
            syncLookBack_22,
            invalidated_23,
            syncEtags_24,
            errorCount_25,
            defaultSortKey_26,
            opsCount_27,
            orderId_28,
            selectedCategoryId_29,
            itemCount_30,
            selectedCategorySort_31,
            selectedCategoryType_32,
            unreadServerId_33,
            tempUuid_34,
            syncIecCloudId_35,
            syncIcsCloudId_36,
            fullFilePath_37,
            lastAccessed_38,
            fileSize_39,
            smartFolder_40,
            filterSmartFolderInfo_41,
            ruleJson_42,
            order_43,
            parentIdStrings_44,
            systemIdStrings_45,
            deviceGroupId_46,
            connectedSiteId_47,
            mailboxUrl_48,
        )
    }

    /**
     * Converts one mailbox row to a MailboxProxy. The positions follow mailboxMapper's parameter
     * order, so any change there must also be made in both invoke overloads and in arity.
     */
    internal object MailboxRepositoryImplGetMailboxByAccountIdAndType : FunctionN<MailboxProxy> {
        /**
         * FunctionN represents function types with over 22 parameters. This number must equal the size
         * required by the vararg invoke.
         */
        override val arity: Int = 49

        /**
         * first() uses this mapper, so getMailboxByAccountIdAndType,
         * getOrCreateMailboxByAccountIdAndType, findMailboxOfType and getDeletedFolderServerId all
         * read through it.
         */
        override fun invoke(vararg args: Any?): MailboxProxy {
            // A wrong argument count is rejected here with IllegalArgumentException, before any cast
            // is attempted.
            require(args.size == 49) { "Expected 49 arguments" }
            // The fifteen non-null positions (0, 6, 14, 17, 21, 22, 26 to 33, 40) are taken as Number
            // and widened, so an Int 4 becomes 4L, while a null throws. Nullable positions cast
            // straight to Long? or String?: null is accepted, but an Int at a Long? position throws
            // ClassCastException.
            return mailboxMapper((args[0] as Number).toLong(), args[1] as String?, args[2] as String?, args[3] as String?, args[4] as Long?, args[5] as Long?, (args[6] as Number).toLong(), args[7] as Long?, args[8] as String?, args[9] as Long?, args[10] as Long?, args[11] as Long?, args[12] as Long?, args[13] as Long?, (args[14] as Number).toLong(), args[15] as Long?, args[16] as String?, (args[17] as Number).toLong(), args[18] as Long?, args[19] as Long?, args[20] as Long?, (args[21] as Number).toLong(), (args[22] as Number).toLong(), args[23] as Long?, args[24] as String?, args[25] as Long?, (args[26] as Number).toLong(), (args[27] as Number).toLong(), (args[28] as Number).toLong(), (args[29] as Number).toLong(), (args[30] as Number).toLong(), (args[31] as Number).toLong(), (args[32] as Number).toLong(), (args[33] as Number).toLong(), args[34] as String?, args[35] as String?, args[36] as String?, args[37] as String?, args[38] as Long?, args[39] as Long?, (args[40] as Number).toLong(), args[41] as String?, args[42] as String?, args[43] as Long?, args[44] as String?, args[45] as String?, args[46] as String?, args[47] as String?, args[48] as String?)
        }

        /**
         * Typed overload in the same order. Types are checked at compile time, so no casts happen
         * here.
         */
        fun invoke(
            key_0: Long,
            serverId_1: String?,
            displayName_2: String?,
            parentServerKey_3: String?,
            parentId_4: Long?,
            accountId_5: Long?,
            type_6: Long,
            totalUnreadCount_7: Long?,
            flags_8: String?,
            messageCount_9: Long?,
            receiveFoldersCount_10: Long?,
            flagFavorite_11: Long?,
            flag_12: Long?,
            flagRead_13: Long?,
            sortWeight_14: Long,
            thumbnail_15: Long?,
            changeKey_16: String?,
            folderId_17: Long,
            defaultTag_18: Long?,
            lastAutoTagTime_19: Long?,
            sortIndex_20: Long?,
            minSyncLookBack_21: Long,
            syncLookBack_22: Long,
            invalidated_23: Long?,
            syncEtags_24: String?,
            errorCount_25: Long?,
            defaultSortKey_26: Long,
            opsCount_27: Long,
            orderId_28: Long,
            selectedCategoryId_29: Long,
            itemCount_30: Long,
            selectedCategorySort_31: Long,
            selectedCategoryType_32: Long,
            unreadServerId_33: Long,
            tempUuid_34: String?,
            syncIecCloudId_35: String?,
            syncIcsCloudId_36: String?,
            fullFilePath_37: String?,
            lastAccessed_38: Long?,
            fileSize_39: Long?,
            smartFolder_40: Long,
            filterSmartFolderInfo_41: String?,
            ruleJson_42: String?,
            order_43: Long?,
            parentIdStrings_44: String?,
            systemIdStrings_45: String?,
            deviceGroupId_46: String?,
            connectedSiteId_47: String?,
            mailboxUrl_48: String?,
        ): MailboxProxy = mailboxMapper(
            key_0,
            serverId_1,
            displayName_2,
            parentServerKey_3,
            parentId_4,
            accountId_5,
            type_6,
            totalUnreadCount_7,
            flags_8,
            messageCount_9,
            receiveFoldersCount_10,
            flagFavorite_11,
            flag_12,
            flagRead_13,
            sortWeight_14,
            thumbnail_15,
            changeKey_16,
            folderId_17,
            defaultTag_18,
            lastAutoTagTime_19,
            sortIndex_20,
            minSyncLookBack_21,
            syncLookBack_22,
            invalidated_23,
            syncEtags_24,
            errorCount_25,
            defaultSortKey_26,
            opsCount_27,
            orderId_28,
            selectedCategoryId_29,
            itemCount_30,
            selectedCategorySort_31,
            selectedCategoryType_32,
            unreadServerId_33,
            tempUuid_34,
            syncIecCloudId_35,
            syncIcsCloudId_36,
            fullFilePath_37,
            lastAccessed_38,
            fileSize_39,
            smartFolder_40,
            filterSmartFolderInfo_41,
            ruleJson_42,
            order_43,
            parentIdStrings_44,
            systemIdStrings_45,
            deviceGroupId_46,
            connectedSiteId_47,
            mailboxUrl_48,
        )
    }

    /**
     * Maps one mailbox row to a MailboxProxy. The positions follow the parameter order of
     * mailboxMapper, so any change there must be made in both invoke overloads and in arity.
     */
    internal object MailboxRepositoryImplGetChildFoldersItems : FunctionN<MailboxProxy> {
        /**
         * Function types with more than 22 parameters go through FunctionN. This count must equal the
         * size required in the vararg invoke.
         */
        override val arity: Int = 49

        /**
         * getChildFolders and the direct-only branch of deleteRecursiveSubfolder read through this
         * mapper, which also makes hasChildFolder depend on it.
         */
        override fun invoke(vararg args: Any?): MailboxProxy {
            // A wrong count fails here with IllegalArgumentException, before any position is cast.
            require(args.size == 49) { "Expected 49 arguments" }
            // The fifteen non-null positions (0, 6, 14, 17, 21, 22, 26 to 33, 40) pass through Number,
            // so an Int 3 becomes 3L, while a null there throws. Nullable positions are cast straight
            // to Long? or String?, so null passes but an Int at a Long? position throws
            // ClassCastException.
            return mailboxMapper((args[0] as Number).toLong(), args[1] as String?, args[2] as String?, args[3] as String?, args[4] as Long?, args[5] as Long?, (args[6] as Number).toLong(), args[7] as Long?, args[8] as String?, args[9] as Long?, args[10] as Long?, args[11] as Long?, args[12] as Long?, args[13] as Long?, (args[14] as Number).toLong(), args[15] as Long?, args[16] as String?, (args[17] as Number).toLong(), args[18] as Long?, args[19] as Long?, args[20] as Long?, (args[21] as Number).toLong(), (args[22] as Number).toLong(), args[23] as Long?, args[24] as String?, args[25] as Long?, (args[26] as Number).toLong(), (args[27] as Number).toLong(), (args[28] as Number).toLong(), (args[29] as Number).toLong(), (args[30] as Number).toLong(), (args[31] as Number).toLong(), (args[32] as Number).toLong(), (args[33] as Number).toLong(), args[34] as String?, args[35] as String?, args[36] as String?, args[37] as String?, args[38] as Long?, args[39] as Long?, (args[40] as Number).toLong(), args[41] as String?, args[42] as String?, args[43] as Long?, args[44] as String?, args[45] as String?, args[46] as String?, args[47] as String?, args[48] as String?)
        }

        /**
         * Typed overload in the same order. The compiler checks each type, so no casts or count check
         * are needed.
         */
        fun invoke(
            key_0: Long,
            serverId_1: String?,
            displayName_2: String?,
            parentServerKey_3: String?,
            parentId_4: Long?,
            accountId_5: Long?,
            type_6: Long,
            totalUnreadCount_7: Long?,
            flags_8: String?,
            messageCount_9: Long?,
            receiveFoldersCount_10: Long?,
            flagFavorite_11: Long?,
            flag_12: Long?,
            flagRead_13: Long?,
            sortWeight_14: Long,
            thumbnail_15: Long?,
            changeKey_16: String?,
            folderId_17: Long,
            defaultTag_18: Long?,
            lastAutoTagTime_19: Long?,
            sortIndex_20: Long?,
            minSyncLookBack_21: Long,
            syncLookBack_22: Long,
            invalidated_23: Long?,
            syncEtags_24: String?,
            errorCount_25: Long?,
            defaultSortKey_26: Long,
            opsCount_27: Long,
            orderId_28: Long,
            selectedCategoryId_29: Long,
            itemCount_30: Long,
            selectedCategorySort_31: Long,
            selectedCategoryType_32: Long,
            unreadServerId_33: Long,
            tempUuid_34: String?,
            syncIecCloudId_35: String?,
            syncIcsCloudId_36: String?,
            fullFilePath_37: String?,
            lastAccessed_38: Long?,
            fileSize_39: Long?,
            smartFolder_40: Long,
            filterSmartFolderInfo_41: String?,
            ruleJson_42: String?,
            order_43: Long?,
            parentIdStrings_44: String?,
            systemIdStrings_45: String?,
            deviceGroupId_46: String?,
            connectedSiteId_47: String?,
            mailboxUrl_48: String?,
        ): MailboxProxy = mailboxMapper(
            key_0,
            serverId_1,
            displayName_2,
            parentServerKey_3,
            parentId_4,
            accountId_5,
            type_6,
            totalUnreadCount_7,
            flags_8,
            messageCount_9,
            receiveFoldersCount_10,
            flagFavorite_11,
            flag_12,
            flagRead_13,
            sortWeight_14,
            thumbnail_15,
            changeKey_16,
            folderId_17,
            defaultTag_18,
            lastAutoTagTime_19,
            sortIndex_20,
            minSyncLookBack_21,
            syncLookBack_22,
            invalidated_23,
            syncEtags_24,
            errorCount_25,
            defaultSortKey_26,
            opsCount_27,
            orderId_28,
            selectedCategoryId_29,
            itemCount_30,
            selectedCategorySort_31,
            selectedCategoryType_32,
            unreadServerId_33,
            tempUuid_34,
            syncIecCloudId_35,
            syncIcsCloudId_36,
            fullFilePath_37,
            lastAccessed_38,
            fileSize_39,
            smartFolder_40,
            filterSmartFolderInfo_41,
            ruleJson_42,
            order_43,
            parentIdStrings_44,
            systemIdStrings_45,
            deviceGroupId_46,
            connectedSiteId_47,
            mailboxUrl_48,
        )
    }

    /**
     * Maps one mailbox row to a MailboxProxy. The 49 positions mirror the parameter order of
     * mailboxMapper, so reordering there must be repeated in both invoke overloads and in arity.
     */
    internal object MailboxRepositoryImplGetChildFoldersSubItems : FunctionN<MailboxProxy> {
        /**
         * FunctionN carries function types with more than 22 parameters. This value must stay equal to
         * the size checked in the vararg invoke.
         */
        override val arity: Int = 49

        /**
         * subtree reads every level through this mapper. setRecursiveFlag, cleanupTrashSubFolder,
         * removeSyncIssueFolders, createTrashFolder, updateFolderExpandAll and the full branch of
         * deleteRecursiveSubfolder all build their MailboxProxy objects here.
         */
        override fun invoke(vararg args: Any?): MailboxProxy {
            // A wrong argument count stops here with IllegalArgumentException, not with an index error
            // in the call below.
            require(args.size == 49) { "Expected 49 arguments" }
            // Non-null positions 0, 6, 14, 17, 21, 22, 26 to 33 and 40 go through Number, so an Int 7
            // is widened to 7L and a null throws. The others cast directly to Long? or String?: null
            // is kept, but a boxed Int at a Long? slot throws ClassCastException.
            return mailboxMapper((args[0] as Number).toLong(), args[1] as String?, args[2] as String?, args[3] as String?, args[4] as Long?, args[5] as Long?, (args[6] as Number).toLong(), args[7] as Long?, args[8] as String?, args[9] as Long?, args[10] as Long?, args[11] as Long?, args[12] as Long?, args[13] as Long?, (args[14] as Number).toLong(), args[15] as Long?, args[16] as String?, (args[17] as Number).toLong(), args[18] as Long?, args[19] as Long?, args[20] as Long?, (args[21] as Number).toLong(), (args[22] as Number).toLong(), args[23] as Long?, args[24] as String?, args[25] as Long?, (args[26] as Number).toLong(), (args[27] as Number).toLong(), (args[28] as Number).toLong(), (args[29] as Number).toLong(), (args[30] as Number).toLong(), (args[31] as Number).toLong(), (args[32] as Number).toLong(), (args[33] as Number).toLong(), args[34] as String?, args[35] as String?, args[36] as String?, args[37] as String?, args[38] as Long?, args[39] as Long?, (args[40] as Number).toLong(), args[41] as String?, args[42] as String?, args[43] as Long?, args[44] as String?, args[45] as String?, args[46] as String?, args[47] as String?, args[48] as String?)
        }

        /**
         * Typed overload with identical order. Argument types are checked at compile time, so nothing
         * is cast here.
         */
        fun invoke(
            key_0: Long,
            serverId_1: String?,
            displayName_2: String?,
            parentServerKey_3: String?,
            parentId_4: Long?,
            accountId_5: Long?,
            type_6: Long,
            totalUnreadCount_7: Long?,
            flags_8: String?,
            messageCount_9: Long?,
            receiveFoldersCount_10: Long?,
            flagFavorite_11: Long?,
            flag_12: Long?,
            flagRead_13: Long?,
            sortWeight_14: Long,
            thumbnail_15: Long?,
            changeKey_16: String?,
            folderId_17: Long,
            defaultTag_18: Long?,
            lastAutoTagTime_19: Long?,
            sortIndex_20: Long?,
            minSyncLookBack_21: Long,
            syncLookBack_22: Long,
            invalidated_23: Long?,
            syncEtags_24: String?,
            errorCount_25: Long?,
            defaultSortKey_26: Long,
            opsCount_27: Long,
            orderId_28: Long,
            selectedCategoryId_29: Long,
            itemCount_30: Long,
            selectedCategorySort_31: Long,
            selectedCategoryType_32: Long,
            unreadServerId_33: Long,
            tempUuid_34: String?,
            syncIecCloudId_35: String?,
            syncIcsCloudId_36: String?,
            fullFilePath_37: String?,
            lastAccessed_38: Long?,
            fileSize_39: Long?,
            smartFolder_40: Long,
            filterSmartFolderInfo_41: String?,
            ruleJson_42: String?,
            order_43: Long?,
            parentIdStrings_44: String?,
            systemIdStrings_45: String?,
            deviceGroupId_46: String?,
            connectedSiteId_47: String?,
            mailboxUrl_48: String?,
        ): MailboxProxy = mailboxMapper(
            key_0,
            serverId_1,
            displayName_2,
            parentServerKey_3,
            parentId_4,
            accountId_5,
            type_6,
            totalUnreadCount_7,
            flags_8,
            messageCount_9,
            receiveFoldersCount_10,
            flagFavorite_11,
            flag_12,
            flagRead_13,
            sortWeight_14,
            thumbnail_15,
            changeKey_16,
            folderId_17,
            defaultTag_18,
            lastAutoTagTime_19,
            sortIndex_20,
            minSyncLookBack_21,
            syncLookBack_22,
            invalidated_23,
            syncEtags_24,
            errorCount_25,
            defaultSortKey_26,
            opsCount_27,
            orderId_28,
            selectedCategoryId_29,
            itemCount_30,
            selectedCategorySort_31,
            selectedCategoryType_32,
            unreadServerId_33,
            tempUuid_34,
            syncIecCloudId_35,
            syncIcsCloudId_36,
            fullFilePath_37,
            lastAccessed_38,
            fileSize_39,
            smartFolder_40,
            filterSmartFolderInfo_41,
            ruleJson_42,
            order_43,
            parentIdStrings_44,
            systemIdStrings_45,
            deviceGroupId_46,
            connectedSiteId_47,
            mailboxUrl_48,
        )
    }

    /**
     * Turns one mailbox row into a MailboxProxy. Positions track mailboxMapper's parameter order, so
     * adding, dropping or moving a column there means editing both invoke overloads and arity
     * together.
     */
    internal object MailboxRepositoryImplGetFavoriteMailboxReference : FunctionN<MailboxProxy> {
        /**
         * Needed because function types above 22 parameters are FunctionN. This must match the size
         * the vararg invoke requires.
         */
        override val arity: Int = 49

        /**
         * Only getFavoriteMailboxReference reads through this mapper.
         */
        override fun invoke(vararg args: Any?): MailboxProxy {
            // A wrong count is rejected here with IllegalArgumentException, before any cast runs.
            require(args.size == 49) { "Expected 49 arguments" }
            // The fifteen non-null slots (0, 6, 14, 17, 21, 22, 26 to 33, 40) are read as Number and
            // widened, so Int 2 becomes 2L and a null throws. Nullable slots cast straight to Long? or
            // String?, so null survives but an Int in a Long? slot throws ClassCastException.
            return mailboxMapper((args[0] as Number).toLong(), args[1] as String?, args[2] as String?, args[3] as String?, args[4] as Long?, args[5] as Long?, (args[6] as Number).toLong(), args[7] as Long?, args[8] as String?, args[9] as Long?, args[10] as Long?, args[11] as Long?, args[12] as Long?, args[13] as Long?, (args[14] as Number).toLong(), args[15] as Long?, args[16] as String?, (args[17] as Number).toLong(), args[18] as Long?, args[19] as Long?, args[20] as Long?, (args[21] as Number).toLong(), (args[22] as Number).toLong(), args[23] as Long?, args[24] as String?, args[25] as Long?, (args[26] as Number).toLong(), (args[27] as Number).toLong(), (args[28] as Number).toLong(), (args[29] as Number).toLong(), (args[30] as Number).toLong(), (args[31] as Number).toLong(), (args[32] as Number).toLong(), (args[33] as Number).toLong(), args[34] as String?, args[35] as String?, args[36] as String?, args[37] as String?, args[38] as Long?, args[39] as Long?, (args[40] as Number).toLong(), args[41] as String?, args[42] as String?, args[43] as Long?, args[44] as String?, args[45] as String?, args[46] as String?, args[47] as String?, args[48] as String?)
        }

        /**
         * Typed overload in the same order. The compiler enforces the types, so no casts are needed.
         */
        fun invoke(
            key_0: Long,
            serverId_1: String?,
            displayName_2: String?,
            parentServerKey_3: String?,
            parentId_4: Long?,
            accountId_5: Long?,
            type_6: Long,
            totalUnreadCount_7: Long?,
            flags_8: String?,
            messageCount_9: Long?,
            receiveFoldersCount_10: Long?,
            flagFavorite_11: Long?,
            flag_12: Long?,
            flagRead_13: Long?,
            sortWeight_14: Long,
            thumbnail_15: Long?,
            changeKey_16: String?,
            folderId_17: Long,
            defaultTag_18: Long?,
            lastAutoTagTime_19: Long?,
            sortIndex_20: Long?,
            minSyncLookBack_21: Long,
            syncLookBack_22: Long,
            invalidated_23: Long?,
            syncEtags_24: String?,
            errorCount_25: Long?,
            defaultSortKey_26: Long,
            opsCount_27: Long,
            orderId_28: Long,
            selectedCategoryId_29: Long,
            itemCount_30: Long,
            selectedCategorySort_31: Long,
            selectedCategoryType_32: Long,
            unreadServerId_33: Long,
            tempUuid_34: String?,
            syncIecCloudId_35: String?,
            syncIcsCloudId_36: String?,
            fullFilePath_37: String?,
            lastAccessed_38: Long?,
            fileSize_39: Long?,
            smartFolder_40: Long,
            filterSmartFolderInfo_41: String?,
            ruleJson_42: String?,
            order_43: Long?,
            parentIdStrings_44: String?,
            systemIdStrings_45: String?,
            deviceGroupId_46: String?,
            connectedSiteId_47: String?,
            mailboxUrl_48: String?,
        ): MailboxProxy = mailboxMapper(
            key_0,
            serverId_1,
            displayName_2,
            parentServerKey_3,
            parentId_4,
            accountId_5,
            type_6,
            totalUnreadCount_7,
            flags_8,
            messageCount_9,
            receiveFoldersCount_10,
            flagFavorite_11,
            flag_12,
            flagRead_13,
            sortWeight_14,
            thumbnail_15,
            changeKey_16,
            folderId_17,
            defaultTag_18,
            lastAutoTagTime_19,
            sortIndex_20,
            minSyncLookBack_21,
            syncLookBack_22,
            invalidated_23,
            syncEtags_24,
            errorCount_25,
            defaultSortKey_26,
            opsCount_27,
            orderId_28,
            selectedCategoryId_29,
            itemCount_30,
            selectedCategorySort_31,
            selectedCategoryType_32,
            unreadServerId_33,
            tempUuid_34,
            syncIecCloudId_35,
            syncIcsCloudId_36,
            fullFilePath_37,
            lastAccessed_38,
            fileSize_39,
            smartFolder_40,
            filterSmartFolderInfo_41,
            ruleJson_42,
            order_43,
            parentIdStrings_44,
            systemIdStrings_45,
            deviceGroupId_46,
            connectedSiteId_47,
            mailboxUrl_48,
        )
    }

    // Calls mailboxMapper through the generic 49-argument function interface.
    object MailboxForPathMapper : FunctionN<MailboxProxy> {
        /**
         * Must equal the 49 parameters of the typed invoke and the size check below.
         */
        override val arity: Int = 49

        /**
         * Forwards p1..p49 to mailboxMapper in the same order, so this signature must stay in step
         * with mailboxMapper's parameter list.
         */
        fun invoke(p1: Long, p2: String?, p3: String?, p4: String?, p5: Long?, p6: Long?, p7: Long, p8: Long?, p9: String?, p10: Long?, p11: Long?, p12: Long?, p13: Long?, p14: Long?, p15: Long, p16: Long?, p17: String?, p18: Long, p19: Long?, p20: Long?, p21: Long?, p22: Long, p23: Long, p24: Long?, p25: String?, p26: Long?, p27: Long, p28: Long, p29: Long, p30: Long, p31: Long, p32: Long, p33: Long, p34: Long, p35: String?, p36: String?, p37: String?, p38: String?, p39: Long?, p40: Long?, p41: Long, p42: String?, p43: String?, p44: Long?, p45: String?, p46: String?, p47: String?, p48: String?, p49: String?): MailboxProxy {
            // getMailboxForPath names this object's invoke as its mapper. Each pN is handed on
            // unchanged, with no conversion.
            return mailboxMapper(p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13, p14, p15, p16, p17, p18, p19, p20, p21, p22, p23, p24, p25, p26, p27, p28, p29, p30, p31, p32, p33, p34, p35, p36, p37, p38, p39, p40, p41, p42, p43, p44, p45, p46, p47, p48, p49)
        }

        /**
         * Forwards to the typed invoke above, not straight to mailboxMapper, so a change to that
         * signature has to be copied into these casts.
         */
        override fun invoke(vararg args: Any?): MailboxProxy {
            // Checked before any indexing: too few arguments would otherwise fail on an index, and
            // extra ones would be silently ignored.
            if (args.size != 49) {
                // The same message as the require checks in the other mappers, so a count error
                // reads the same whichever mapper hit it.
                throw IllegalArgumentException("Expected 49 arguments")
            }
            // Non-null Long slots use Number.toLong(), so an Int widens to Long; a null there fails
            // the cast. Nullable Long slots need an actual Long or null, and an Int throws
            // ClassCastException. args[i] feeds p(i+1).
            return invoke((args[0] as Number).toLong(), args[1] as String?, args[2] as String?, args[3] as String?, args[4] as Long?, args[5] as Long?, (args[6] as Number).toLong(), args[7] as Long?, args[8] as String?, args[9] as Long?, args[10] as Long?, args[11] as Long?, args[12] as Long?, args[13] as Long?, (args[14] as Number).toLong(), args[15] as Long?, args[16] as String?, (args[17] as Number).toLong(), args[18] as Long?, args[19] as Long?, args[20] as Long?, (args[21] as Number).toLong(), (args[22] as Number).toLong(), args[23] as Long?, args[24] as String?, args[25] as Long?, (args[26] as Number).toLong(), (args[27] as Number).toLong(), (args[28] as Number).toLong(), (args[29] as Number).toLong(), (args[30] as Number).toLong(), (args[31] as Number).toLong(), (args[32] as Number).toLong(), (args[33] as Number).toLong(), args[34] as String?, args[35] as String?, args[36] as String?, args[37] as String?, args[38] as Long?, args[39] as Long?, (args[40] as Number).toLong(), args[41] as String?, args[42] as String?, args[43] as Long?, args[44] as String?, args[45] as String?, args[46] as String?, args[47] as String?, args[48] as String?)
        }
    }

    // Calls mailboxMapper through the generic 49-argument function interface.
    object MailboxForProtocolSearchInfoMapper : FunctionN<MailboxProxy> {
        /**
         * Must equal the 49 parameters of the typed invoke and the size check below.
         */
        override val arity: Int = 49

        /**
         * Forwards p1..p49 to mailboxMapper in the same order, so this signature must stay in step
         * with mailboxMapper's parameter list.
         */
        fun invoke(p1: Long, p2: String?, p3: String?, p4: String?, p5: Long?, p6: Long?, p7: Long, p8: Long?, p9: String?, p10: Long?, p11: Long?, p12: Long?, p13: Long?, p14: Long?, p15: Long, p16: Long?, p17: String?, p18: Long, p19: Long?, p20: Long?, p21: Long?, p22: Long, p23: Long, p24: Long?, p25: String?, p26: Long?, p27: Long, p28: Long, p29: Long, p30: Long, p31: Long, p32: Long, p33: Long, p34: Long, p35: String?, p36: String?, p37: String?, p38: String?, p39: Long?, p40: Long?, p41: Long, p42: String?, p43: String?, p44: Long?, p45: String?, p46: String?, p47: String?, p48: String?, p49: String?): MailboxProxy {
            // getMailboxForProtocolSearchInfo names this object's invoke as its mapper. Each value
            // is passed through unchanged.
            return mailboxMapper(p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13, p14, p15, p16, p17, p18, p19, p20, p21, p22, p23, p24, p25, p26, p27, p28, p29, p30, p31, p32, p33, p34, p35, p36, p37, p38, p39, p40, p41, p42, p43, p44, p45, p46, p47, p48, p49)
        }

        /**
         * Forwards to the typed invoke above, so the casts below have to track that signature.
         */
        override fun invoke(vararg args: Any?): MailboxProxy {
            // Checked before any indexing: too few arguments would otherwise fail on an index, and
            // extra ones would be silently ignored.
            if (args.size != 49) {
                // The message matches the other mappers' count check.
                throw IllegalArgumentException("Expected 49 arguments")
            }
            // Non-null Long slots use Number.toLong(), so an Int widens to Long; a null there fails
            // the cast. Nullable Long slots need an actual Long or null, and an Int throws
            // ClassCastException. args[i] feeds p(i+1).
            return invoke((args[0] as Number).toLong(), args[1] as String?, args[2] as String?, args[3] as String?, args[4] as Long?, args[5] as Long?, (args[6] as Number).toLong(), args[7] as Long?, args[8] as String?, args[9] as Long?, args[10] as Long?, args[11] as Long?, args[12] as Long?, args[13] as Long?, (args[14] as Number).toLong(), args[15] as Long?, args[16] as String?, (args[17] as Number).toLong(), args[18] as Long?, args[19] as Long?, args[20] as Long?, (args[21] as Number).toLong(), (args[22] as Number).toLong(), args[23] as Long?, args[24] as String?, args[25] as Long?, (args[26] as Number).toLong(), (args[27] as Number).toLong(), (args[28] as Number).toLong(), (args[29] as Number).toLong(), (args[30] as Number).toLong(), (args[31] as Number).toLong(), (args[32] as Number).toLong(), (args[33] as Number).toLong(), args[34] as String?, args[35] as String?, args[36] as String?, args[37] as String?, args[38] as Long?, args[39] as Long?, (args[40] as Number).toLong(), args[41] as String?, args[42] as String?, args[43] as Long?, args[44] as String?, args[45] as String?, args[46] as String?, args[47] as String?, args[48] as String?)
        }
    }

    // Calls mailboxMapper through the generic 49-argument function interface.
    object MailboxReferenceMapper : FunctionN<MailboxProxy> {
        /**
         * Must equal the 49 parameters of the typed invoke and the size check below.
         */
        override val arity: Int = 49

        /**
         * Forwards p1..p49 to mailboxMapper in the same order, so this signature must stay in step
         * with mailboxMapper's parameter list.
         */
        fun invoke(p1: Long, p2: String?, p3: String?, p4: String?, p5: Long?, p6: Long?, p7: Long, p8: Long?, p9: String?, p10: Long?, p11: Long?, p12: Long?, p13: Long?, p14: Long?, p15: Long, p16: Long?, p17: String?, p18: Long, p19: Long?, p20: Long?, p21: Long?, p22: Long, p23: Long, p24: Long?, p25: String?, p26: Long?, p27: Long, p28: Long, p29: Long, p30: Long, p31: Long, p32: Long, p33: Long, p34: Long, p35: String?, p36: String?, p37: String?, p38: String?, p39: Long?, p40: Long?, p41: Long, p42: String?, p43: String?, p44: Long?, p45: String?, p46: String?, p47: String?, p48: String?, p49: String?): MailboxProxy {
            // Both getMailboxReference overloads read through this mapper, the account-wide one
            // and the by-type one.
            return mailboxMapper(p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13, p14, p15, p16, p17, p18, p19, p20, p21, p22, p23, p24, p25, p26, p27, p28, p29, p30, p31, p32, p33, p34, p35, p36, p37, p38, p39, p40, p41, p42, p43, p44, p45, p46, p47, p48, p49)
        }

        /**
         * Forwards to the typed invoke above, so the casts below have to track that signature.
         */
        override fun invoke(vararg args: Any?): MailboxProxy {
            // Checked before any indexing: too few arguments would otherwise fail on an index, and
            // extra ones would be silently ignored.
            if (args.size != 49) {
                // The message matches the other mappers' count check.
                throw IllegalArgumentException("Expected 49 arguments")
            }
            // Non-null Long slots use Number.toLong(), so an Int widens to Long; a null there fails
            // the cast. Nullable Long slots need an actual Long or null, and an Int throws
            // ClassCastException. args[i] feeds p(i+1).
            return invoke((args[0] as Number).toLong(), args[1] as String?, args[2] as String?, args[3] as String?, args[4] as Long?, args[5] as Long?, (args[6] as Number).toLong(), args[7] as Long?, args[8] as String?, args[9] as Long?, args[10] as Long?, args[11] as Long?, args[12] as Long?, args[13] as Long?, (args[14] as Number).toLong(), args[15] as Long?, args[16] as String?, (args[17] as Number).toLong(), args[18] as Long?, args[19] as Long?, args[20] as Long?, (args[21] as Number).toLong(), (args[22] as Number).toLong(), args[23] as Long?, args[24] as String?, args[25] as Long?, (args[26] as Number).toLong(), (args[27] as Number).toLong(), (args[28] as Number).toLong(), (args[29] as Number).toLong(), (args[30] as Number).toLong(), (args[31] as Number).toLong(), (args[32] as Number).toLong(), (args[33] as Number).toLong(), args[34] as String?, args[35] as String?, args[36] as String?, args[37] as String?, args[38] as Long?, args[39] as Long?, (args[40] as Number).toLong(), args[41] as String?, args[42] as String?, args[43] as Long?, args[44] as String?, args[45] as String?, args[46] as String?, args[47] as String?, args[48] as String?)
        }
    }

    // Calls mailboxMapper through the generic 49-argument function interface.
    object MailboxesMapper : FunctionN<MailboxProxy> {
        /**
         * Must equal the 49 parameters of the typed invoke and the size check below.
         */
        override val arity: Int = 49

        /**
         * Forwards p1..p49 to mailboxMapper in the same order, so this signature must stay in step
         * with mailboxMapper's parameter list.
         */
        fun invoke(p1: Long, p2: String?, p3: String?, p4: String?, p5: Long?, p6: Long?, p7: Long, p8: Long?, p9: String?, p10: Long?, p11: Long?, p12: Long?, p13: Long?, p14: Long?, p15: Long, p16: Long?, p17: String?, p18: Long, p19: Long?, p20: Long?, p21: Long?, p22: Long, p23: Long, p24: Long?, p25: String?, p26: Long?, p27: Long, p28: Long, p29: Long, p30: Long, p31: Long, p32: Long, p33: Long, p34: Long, p35: String?, p36: String?, p37: String?, p38: String?, p39: Long?, p40: Long?, p41: Long, p42: String?, p43: String?, p44: Long?, p45: String?, p46: String?, p47: String?, p48: String?, p49: String?): MailboxProxy {
            // mailboxes(accountId) reads through this mapper, so most account-wide work builds its
            // MailboxProxy objects here, including fixUpParentKeyWithAccount,
            // resolveSuspendedMailboxes, getMailboxSyncOptions and resetSyncInfoByAccountKey.
            return mailboxMapper(p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13, p14, p15, p16, p17, p18, p19, p20, p21, p22, p23, p24, p25, p26, p27, p28, p29, p30, p31, p32, p33, p34, p35, p36, p37, p38, p39, p40, p41, p42, p43, p44, p45, p46, p47, p48, p49)
        }

        /**
         * Forwards to the typed invoke above, so the casts below have to track that signature.
         */
        override fun invoke(vararg args: Any?): MailboxProxy {
            // Checked before any indexing: too few arguments would otherwise fail on an index, and
            // extra ones would be silently ignored.
            if (args.size != 49) {
                // The message matches the other mappers' count check.
                throw IllegalArgumentException("Expected 49 arguments")
            }
            // Non-null Long slots use Number.toLong(), so an Int widens to Long; a null there fails
            // the cast. Nullable Long slots need an actual Long or null, and an Int throws
            // ClassCastException. args[i] feeds p(i+1).
            return invoke((args[0] as Number).toLong(), args[1] as String?, args[2] as String?, args[3] as String?, args[4] as Long?, args[5] as Long?, (args[6] as Number).toLong(), args[7] as Long?, args[8] as String?, args[9] as Long?, args[10] as Long?, args[11] as Long?, args[12] as Long?, args[13] as Long?, (args[14] as Number).toLong(), args[15] as Long?, args[16] as String?, (args[17] as Number).toLong(), args[18] as Long?, args[19] as Long?, args[20] as Long?, (args[21] as Number).toLong(), (args[22] as Number).toLong(), args[23] as Long?, args[24] as String?, args[25] as Long?, (args[26] as Number).toLong(), (args[27] as Number).toLong(), (args[28] as Number).toLong(), (args[29] as Number).toLong(), (args[30] as Number).toLong(), (args[31] as Number).toLong(), (args[32] as Number).toLong(), (args[33] as Number).toLong(), args[34] as String?, args[35] as String?, args[36] as String?, args[37] as String?, args[38] as Long?, args[39] as Long?, (args[40] as Number).toLong(), args[41] as String?, args[42] as String?, args[43] as Long?, args[44] as String?, args[45] as String?, args[46] as String?, args[47] as String?, args[48] as String?)
        }
    }

    // Calls mailboxMapper through the generic 49-argument function interface.
    object MailboxesSecondMapper : FunctionN<MailboxProxy> {
        /**
         * Must equal the 49 parameters of the typed invoke and the size check below.
         */
        override val arity: Int = 49

        /**
         * Forwards p1..p49 to mailboxMapper in the same order, so this signature must stay in step
         * with mailboxMapper's parameter list.
         */
        fun invoke(p1: Long, p2: String?, p3: String?, p4: String?, p5: Long?, p6: Long?, p7: Long, p8: Long?, p9: String?, p10: Long?, p11: Long?, p12: Long?, p13: Long?, p14: Long?, p15: Long, p16: Long?, p17: String?, p18: Long, p19: Long?, p20: Long?, p21: Long?, p22: Long, p23: Long, p24: Long?, p25: String?, p26: Long?, p27: Long, p28: Long, p29: Long, p30: Long, p31: Long, p32: Long, p33: Long, p34: Long, p35: String?, p36: String?, p37: String?, p38: String?, p39: Long?, p40: Long?, p41: Long, p42: String?, p43: String?, p44: Long?, p45: String?, p46: String?, p47: String?, p48: String?, p49: String?): MailboxProxy {
            // The allMailboxes and mailboxesOfTypes queries read through this mapper.
            // updateForGSuitesWhenInitSync, resetSyncDirty, findMailboxIdAndTypeByTypes,
            // findMailboxIdAndAccountIdByType and isLocalDraftAllAccount therefore build their
            // objects here.
            return mailboxMapper(p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13, p14, p15, p16, p17, p18, p19, p20, p21, p22, p23, p24, p25, p26, p27, p28, p29, p30, p31, p32, p33, p34, p35, p36, p37, p38, p39, p40, p41, p42, p43, p44, p45, p46, p47, p48, p49)
        }

        /**
         * Forwards to the typed invoke above, so the casts below have to track that signature.
         */
        override fun invoke(vararg args: Any?): MailboxProxy {
            // Checked before any indexing: too few arguments would otherwise fail on an index, and
            // extra ones would be silently ignored.
            if (args.size != 49) {
                // The message matches the other mappers' count check.
                throw IllegalArgumentException("Expected 49 arguments")
            }
            // Non-null Long slots use Number.toLong(), so an Int widens to Long; a null there fails
            // the cast. Nullable Long slots need an actual Long or null, and an Int throws
            // ClassCastException. args[i] feeds p(i+1).
            return invoke((args[0] as Number).toLong(), args[1] as String?, args[2] as String?, args[3] as String?, args[4] as Long?, args[5] as Long?, (args[6] as Number).toLong(), args[7] as Long?, args[8] as String?, args[9] as Long?, args[10] as Long?, args[11] as Long?, args[12] as Long?, args[13] as Long?, (args[14] as Number).toLong(), args[15] as Long?, args[16] as String?, (args[17] as Number).toLong(), args[18] as Long?, args[19] as Long?, args[20] as Long?, (args[21] as Number).toLong(), (args[22] as Number).toLong(), args[23] as Long?, args[24] as String?, args[25] as Long?, (args[26] as Number).toLong(), (args[27] as Number).toLong(), (args[28] as Number).toLong(), (args[29] as Number).toLong(), (args[30] as Number).toLong(), (args[31] as Number).toLong(), (args[32] as Number).toLong(), (args[33] as Number).toLong(), args[34] as String?, args[35] as String?, args[36] as String?, args[37] as String?, args[38] as Long?, args[39] as Long?, (args[40] as Number).toLong(), args[41] as String?, args[42] as String?, args[43] as Long?, args[44] as String?, args[45] as String?, args[46] as String?, args[47] as String?, args[48] as String?)
        }
    }

    /* Function reference to mailboxMapper, taking 49 arguments. */
    internal object MailboxRepositoryImplGetMailboxesForSync : FunctionReferenceImpl(49, Class.forName("com.brivirix.hd3.data.model.mapper.MailboxMapperKt"), "mailboxMapper", "mailboxMapper(JLjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Long;Ljava/lang/Long;JLjava/lang/Long;Ljava/lang/String;Ljava/lang/Long;Ljava/lang/Long;Ljava/lang/Long;Ljava/lang/Long;Ljava/lang/Long;JLjava/lang/Long;Ljava/lang/String;JLjava/lang/Long;Ljava/lang/Long;Ljava/lang/Long;JJLjava/lang/Long;Ljava/lang/String;Ljava/lang/Long;JJJJJJJJLjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Long;Ljava/lang/Long;JLjava/lang/String;Ljava/lang/String;Ljava/lang/Long;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Lcom/brivirix/hd3/data/model/MailboxProxy;", 1), FunctionN<Any?> {

        /**
         * Typed entry point: direct callers get compile-time checks on all 49 parameter types.
         */
        operator fun invoke(
            value0: Long, value1: String?, value2: String?, value3: String?, value4: Long?, value5: Long?, value6: Long, value7: Long?,
            value8: String?, value9: Long?, value10: Long?, value11: Long?, value12: Long?, value13: Long?, value14: Long, value15: Long?, value16: String?, value17: Long,
            value18: Long?, value19: Long?, value20: Long?, value21: Long, value22: Long, value23: Long?, value24: String?, value25: Long?, value26: Long, value27: Long,
            value28: Long, value29: Long, value30: Long, value31: Long, value32: Long, value33: Long, value34: String?, value35: String?, value36: String?, value37: String?,
            value38: Long?, value39: Long?, value40: Long, value41: String?, value42: String?, value43: Long?, value44: String?, value45: String?, value46: String?,
            value47: String?, value48: String?): MailboxProxy {
            // Values pass by position only. Many neighbours share the type Long? or String?, so
            // swapping two of them here, or reordering mailboxMapper's parameters, still compiles and
            // silently puts values into the wrong fields.
            return mailboxMapper(value0, value1, value2, value3, value4, value5, value6, value7, value8, value9, value10, value11, value12, value13, value14, value15, value16,
                value17, value18, value19, value20, value21, value22, value23, value24, value25, value26, value27, value28, value29, value30, value31, value32, value33, value34, value35, value36, value37,
                value38, value39, value40, value41, value42, value43, value44, value45, value46, value47, value48)
        }

        /**
         * Untyped entry reached through FunctionN, which Kotlin requires for functions with more than
         * 22 parameters.
         */
        override operator fun invoke(vararg args: Any?): Any? {
            // A wrong argument count throws IllegalArgumentException before any cast runs.
            require(args.size == 49) { "Expected 49 arguments" }
            // Positions that are non-null Long go through Number, so an Int or Short is widened and a
            // Double is truncated, with 7.9 becoming 7. Nullable Long positions accept only a boxed
            // Long, so an Int there throws ClassCastException. A null at any non-null position fails
            // its cast.
            return invoke((args[0] as Number).toLong(), args[1] as String?, args[2] as String?, args[3] as String?, args[4] as Long?, args[5] as Long?, (args[6] as Number).toLong(), args[7] as Long?, args[8] as String?,
                args[9] as Long?, args[10] as Long?, args[11] as Long?, args[12] as Long?, args[13] as Long?,
                (args[14] as Number).toLong(), args[15] as Long?, args[16] as String?, (args[17] as Number).toLong(),
                args[18] as Long?, args[19] as Long?, args[20] as Long?, (args[21] as Number).toLong(),
                (args[22] as Number).toLong(), args[23] as Long?, args[24] as String?, args[25] as Long?,
                (args[26] as Number).toLong(), (args[27] as Number).toLong(), (args[28] as Number).toLong(),
                (args[29] as Number).toLong(), (args[30] as Number).toLong(), (args[31] as Number).toLong(),
                (args[32] as Number).toLong(), (args[33] as Number).toLong(), args[34] as String?, args[35] as String?,
                args[36] as String?, args[37] as String?, args[38] as Long?, args[39] as Long?, (args[40] as Number).toLong(),
                args[41] as String?, args[42] as String?, args[43] as Long?, args[44] as String?, args[45] as String?,
                args[46] as String?, args[47] as String?, args[48] as String?)
        }
    }

    /* Function reference to mailboxMapper, taking 49 arguments. */
    internal object MailboxRepositoryImplGetMailboxesForSyncAndMailboxKind : FunctionReferenceImpl(49, Class.forName("com.brivirix.hd3.data.model.mapper.MailboxMapperKt"), "mailboxMapper", "mailboxMapper(JLjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Long;Ljava/lang/Long;JLjava/lang/Long;Ljava/lang/String;Ljava/lang/Long;Ljava/lang/Long;Ljava/lang/Long;Ljava/lang/Long;Ljava/lang/Long;JLjava/lang/Long;Ljava/lang/String;JLjava/lang/Long;Ljava/lang/Long;Ljava/lang/Long;JJLjava/lang/Long;Ljava/lang/String;Ljava/lang/Long;JJJJJJJJLjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Long;Ljava/lang/Long;JLjava/lang/String;Ljava/lang/String;Ljava/lang/Long;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Lcom/brivirix/hd3/data/model/MailboxProxy;", 1), FunctionN<Any?> {

        /**
         * Typed entry point: direct callers get compile-time checks on all 49 parameter types.
         */
        operator fun invoke(
            value0: Long, value1: String?, value2: String?, value3: String?, value4: Long?, value5: Long?, value6: Long, value7: Long?,
            value8: String?, value9: Long?, value10: Long?, value11: Long?, value12: Long?, value13: Long?, value14: Long, value15: Long?, value16: String?, value17: Long,
            value18: Long?, value19: Long?, value20: Long?, value21: Long, value22: Long, value23: Long?, value24: String?, value25: Long?, value26: Long, value27: Long,
            value28: Long, value29: Long, value30: Long, value31: Long, value32: Long, value33: Long, value34: String?, value35: String?, value36: String?, value37: String?,
            value38: Long?, value39: Long?, value40: Long, value41: String?, value42: String?, value43: Long?, value44: String?, value45: String?, value46: String?,
            value47: String?, value48: String?): MailboxProxy {
            // Arguments are matched by position alone. Neighbouring Long? and String? values share
            // types, so swapping two of them here, or reordering mailboxMapper's parameters, compiles
            // cleanly and silently fills the wrong fields.
            return mailboxMapper(value0, value1, value2, value3, value4, value5, value6, value7, value8, value9, value10, value11, value12, value13, value14, value15, value16,
                value17, value18, value19, value20, value21, value22, value23, value24, value25, value26, value27, value28, value29, value30, value31, value32, value33, value34, value35, value36, value37,
                value38, value39, value40, value41, value42, value43, value44, value45, value46, value47, value48)
        }

        /**
         * Untyped entry used through FunctionN, which Kotlin requires once a function has more than 22
         * parameters.
         */
        override operator fun invoke(vararg args: Any?): Any? {
            // A wrong argument count throws IllegalArgumentException before any element is cast.
            require(args.size == 49) { "Expected 49 arguments" }
            // Non-null Long positions are read through Number, so an Int or Short is widened and a
            // Double is truncated, with 7.9 becoming 7. Nullable Long positions accept only a boxed
            // Long, so an Int there throws ClassCastException. A null at any non-null position fails
            // its cast.
            return invoke((args[0] as Number).toLong(), args[1] as String?, args[2] as String?, args[3] as String?, args[4] as Long?, args[5] as Long?, (args[6] as Number).toLong(), args[7] as Long?, args[8] as String?,
                args[9] as Long?, args[10] as Long?, args[11] as Long?, args[12] as Long?, args[13] as Long?,
                (args[14] as Number).toLong(), args[15] as Long?, args[16] as String?, (args[17] as Number).toLong(),
                args[18] as Long?, args[19] as Long?, args[20] as Long?, (args[21] as Number).toLong(),
                (args[22] as Number).toLong(), args[23] as Long?, args[24] as String?, args[25] as Long?,
                (args[26] as Number).toLong(), (args[27] as Number).toLong(), (args[28] as Number).toLong(),
                (args[29] as Number).toLong(), (args[30] as Number).toLong(), (args[31] as Number).toLong(),
                (args[32] as Number).toLong(), (args[33] as Number).toLong(), args[34] as String?, args[35] as String?,
                args[36] as String?, args[37] as String?, args[38] as Long?, args[39] as Long?, (args[40] as Number).toLong(),
                args[41] as String?, args[42] as String?, args[43] as Long?, args[44] as String?, args[45] as String?,
                args[46] as String?, args[47] as String?, args[48] as String?)
        }
    }

    /* Function reference to mailboxMapper, taking 49 arguments. */
    internal object MailboxRepositoryImplGetSyncableFolders2 : FunctionReferenceImpl(49, Class.forName("com.brivirix.hd3.data.model.mapper.MailboxMapperKt"), "mailboxMapper", "mailboxMapper(JLjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Long;Ljava/lang/Long;JLjava/lang/Long;Ljava/lang/String;Ljava/lang/Long;Ljava/lang/Long;Ljava/lang/Long;Ljava/lang/Long;Ljava/lang/Long;JLjava/lang/Long;Ljava/lang/String;JLjava/lang/Long;Ljava/lang/Long;Ljava/lang/Long;JJLjava/lang/Long;Ljava/lang/String;Ljava/lang/Long;JJJJJJJJLjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Long;Ljava/lang/Long;JLjava/lang/String;Ljava/lang/String;Ljava/lang/Long;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Lcom/brivirix/hd3/data/model/MailboxProxy;", 1), FunctionN<Any?> {

        /**
         * Typed entry point: direct callers get compile-time checks on all 49 parameter types.
         */
        operator fun invoke(
            value0: Long, value1: String?, value2: String?, value3: String?, value4: Long?, value5: Long?, value6: Long, value7: Long?,
            value8: String?, value9: Long?, value10: Long?, value11: Long?, value12: Long?, value13: Long?, value14: Long, value15: Long?, value16: String?, value17: Long,
            value18: Long?, value19: Long?, value20: Long?, value21: Long, value22: Long, value23: Long?, value24: String?, value25: Long?, value26: Long, value27: Long,
            value28: Long, value29: Long, value30: Long, value31: Long, value32: Long, value33: Long, value34: String?, value35: String?, value36: String?, value37: String?,
            value38: Long?, value39: Long?, value40: Long, value41: String?, value42: String?, value43: Long?, value44: String?, value45: String?, value46: String?,
            value47: String?, value48: String?): MailboxProxy {
            // Values pass by position only. Adjacent parameters often share the type Long? or String?,
            // so a swap here, or a reordering in mailboxMapper, still compiles and silently misassigns
            // fields.
            return mailboxMapper(value0, value1, value2, value3, value4, value5, value6, value7, value8, value9, value10, value11, value12, value13, value14, value15, value16,
                value17, value18, value19, value20, value21, value22, value23, value24, value25, value26, value27, value28, value29, value30, value31, value32, value33, value34, value35, value36, value37,
                value38, value39, value40, value41, value42, value43, value44, value45, value46, value47, value48)
        }

        /**
         * Untyped entry reached through FunctionN, which Kotlin requires for more than 22 parameters.
         */
        override operator fun invoke(vararg args: Any?): Any? {
            // A wrong argument count throws IllegalArgumentException before any cast runs.
            require(args.size == 49) { "Expected 49 arguments" }
            // Non-null Long positions go through Number, so an Int or Short is widened and a Double is
            // truncated, with 7.9 becoming 7. Nullable Long positions accept only a boxed Long, so an
            // Int there throws ClassCastException. A null at any non-null position fails its cast.
            return invoke((args[0] as Number).toLong(), args[1] as String?, args[2] as String?, args[3] as String?, args[4] as Long?, args[5] as Long?, (args[6] as Number).toLong(), args[7] as Long?, args[8] as String?,
                args[9] as Long?, args[10] as Long?, args[11] as Long?, args[12] as Long?, args[13] as Long?,
                (args[14] as Number).toLong(), args[15] as Long?, args[16] as String?, (args[17] as Number).toLong(),
                args[18] as Long?, args[19] as Long?, args[20] as Long?, (args[21] as Number).toLong(),
                (args[22] as Number).toLong(), args[23] as Long?, args[24] as String?, args[25] as Long?,
                (args[26] as Number).toLong(), (args[27] as Number).toLong(), (args[28] as Number).toLong(),
                (args[29] as Number).toLong(), (args[30] as Number).toLong(), (args[31] as Number).toLong(),
                (args[32] as Number).toLong(), (args[33] as Number).toLong(), args[34] as String?, args[35] as String?,
                args[36] as String?, args[37] as String?, args[38] as Long?, args[39] as Long?, (args[40] as Number).toLong(),
                args[41] as String?, args[42] as String?, args[43] as Long?, args[44] as String?, args[45] as String?,
                args[46] as String?, args[47] as String?, args[48] as String?)
        }
    }

    /* Function reference to mailboxMapper, taking 49 arguments. */
    internal object MailboxRepositoryImplGetSyncableFolders4 : FunctionReferenceImpl(49, Class.forName("com.brivirix.hd3.data.model.mapper.MailboxMapperKt"), "mailboxMapper", "mailboxMapper(JLjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Long;Ljava/lang/Long;JLjava/lang/Long;Ljava/lang/String;Ljava/lang/Long;Ljava/lang/Long;Ljava/lang/Long;Ljava/lang/Long;Ljava/lang/Long;JLjava/lang/Long;Ljava/lang/String;JLjava/lang/Long;Ljava/lang/Long;Ljava/lang/Long;JJLjava/lang/Long;Ljava/lang/String;Ljava/lang/Long;JJJJJJJJLjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Long;Ljava/lang/Long;JLjava/lang/String;Ljava/lang/String;Ljava/lang/Long;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Lcom/brivirix/hd3/data/model/MailboxProxy;", 1), FunctionN<Any?> {

        /**
         * Typed entry point: direct callers get compile-time checks on all 49 parameter types.
         */
        operator fun invoke(
            value0: Long, value1: String?, value2: String?, value3: String?, value4: Long?, value5: Long?, value6: Long, value7: Long?,
            value8: String?, value9: Long?, value10: Long?, value11: Long?, value12: Long?, value13: Long?, value14: Long, value15: Long?, value16: String?, value17: Long,
            value18: Long?, value19: Long?, value20: Long?, value21: Long, value22: Long, value23: Long?, value24: String?, value25: Long?, value26: Long, value27: Long,
            value28: Long, value29: Long, value30: Long, value31: Long, value32: Long, value33: Long, value34: String?, value35: String?, value36: String?, value37: String?,
            value38: Long?, value39: Long?, value40: Long, value41: String?, value42: String?, value43: Long?, value44: String?, value45: String?, value46: String?,
            value47: String?, value48: String?): MailboxProxy {
            // Arguments are matched by position only. Many neighbours share the type Long? or String?,
            // so swapping two of them here, or reordering mailboxMapper's parameters, compiles and
            // silently fills the wrong fields.
            return mailboxMapper(value0, value1, value2, value3, value4, value5, value6, value7, value8, value9, value10, value11, value12, value13, value14, value15, value16,
                value17, value18, value19, value20, value21, value22, value23, value24, value25, value26, value27, value28, value29, value30, value31, value32, value33, value34, value35, value36, value37,
                value38, value39, value40, value41, value42, value43, value44, value45, value46, value47, value48)
        }

        /**
         * Untyped entry used through FunctionN, which Kotlin requires for more than 22 parameters.
         */
        override operator fun invoke(vararg args: Any?): Any? {
            // A wrong argument count throws IllegalArgumentException before any cast runs.
            require(args.size == 49) { "Expected 49 arguments" }
            // Positions that are non-null Long go through Number, so an Int or Short is widened and a
            // Double is truncated, with 7.9 becoming 7. Nullable Long positions take only a boxed
            // Long, so an Int there throws ClassCastException. A null at a non-null position fails its
            // cast.
            return invoke((args[0] as Number).toLong(), args[1] as String?, args[2] as String?, args[3] as String?, args[4] as Long?, args[5] as Long?, (args[6] as Number).toLong(), args[7] as Long?, args[8] as String?,
                args[9] as Long?, args[10] as Long?, args[11] as Long?, args[12] as Long?, args[13] as Long?,
                (args[14] as Number).toLong(), args[15] as Long?, args[16] as String?, (args[17] as Number).toLong(),
                args[18] as Long?, args[19] as Long?, args[20] as Long?, (args[21] as Number).toLong(),
                (args[22] as Number).toLong(), args[23] as Long?, args[24] as String?, args[25] as Long?,
                (args[26] as Number).toLong(), (args[27] as Number).toLong(), (args[28] as Number).toLong(),
                (args[29] as Number).toLong(), (args[30] as Number).toLong(), (args[31] as Number).toLong(),
                (args[32] as Number).toLong(), (args[33] as Number).toLong(), args[34] as String?, args[35] as String?,
                args[36] as String?, args[37] as String?, args[38] as Long?, args[39] as Long?, (args[40] as Number).toLong(),
                args[41] as String?, args[42] as String?, args[43] as Long?, args[44] as String?, args[45] as String?,
                args[46] as String?, args[47] as String?, args[48] as String?)
        }
    }

    /* Function reference to mailboxMapper, taking 49 arguments. */
    internal object MailboxRepositoryImplRequestSyncFolders : FunctionReferenceImpl(49, Class.forName("com.brivirix.hd3.data.model.mapper.MailboxMapperKt"), "mailboxMapper", "mailboxMapper(JLjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Long;Ljava/lang/Long;JLjava/lang/Long;Ljava/lang/String;Ljava/lang/Long;Ljava/lang/Long;Ljava/lang/Long;Ljava/lang/Long;Ljava/lang/Long;JLjava/lang/Long;Ljava/lang/String;JLjava/lang/Long;Ljava/lang/Long;Ljava/lang/Long;JJLjava/lang/Long;Ljava/lang/String;Ljava/lang/Long;JJJJJJJJLjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Long;Ljava/lang/Long;JLjava/lang/String;Ljava/lang/String;Ljava/lang/Long;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Lcom/brivirix/hd3/data/model/MailboxProxy;", 1), FunctionN<Any?> {

        /**
         * Typed entry point: direct callers get compile-time checks on all 49 parameter types.
         */
        operator fun invoke(
            value0: Long, value1: String?, value2: String?, value3: String?, value4: Long?, value5: Long?, value6: Long, value7: Long?,
            value8: String?, value9: Long?, value10: Long?, value11: Long?, value12: Long?, value13: Long?, value14: Long, value15: Long?, value16: String?, value17: Long,
            value18: Long?, value19: Long?, value20: Long?, value21: Long, value22: Long, value23: Long?, value24: String?, value25: Long?, value26: Long, value27: Long,
            value28: Long, value29: Long, value30: Long, value31: Long, value32: Long, value33: Long, value34: String?, value35: String?, value36: String?, value37: String?,
            value38: Long?, value39: Long?, value40: Long, value41: String?, value42: String?, value43: Long?, value44: String?, value45: String?, value46: String?,
            value47: String?, value48: String?): MailboxProxy {
            // Values pass by position only. Many neighbouring parameters share the type Long? or
            // String?, so a swap here, or a reordering in mailboxMapper, still compiles and silently
            // misassigns fields.
            return mailboxMapper(value0, value1, value2, value3, value4, value5, value6, value7, value8, value9, value10, value11, value12, value13, value14, value15, value16,
                value17, value18, value19, value20, value21, value22, value23, value24, value25, value26, value27, value28, value29, value30, value31, value32, value33, value34, value35, value36, value37,
                value38, value39, value40, value41, value42, value43, value44, value45, value46, value47, value48)
        }

        /**
         * Untyped entry reached through FunctionN, which Kotlin requires above 22 parameters.
         */
        override operator fun invoke(vararg args: Any?): Any? {
            // A wrong argument count throws IllegalArgumentException before any cast is attempted.
            require(args.size == 49) { "Expected 49 arguments" }
            // Non-null Long positions are read through Number, so an Int or Short is widened and a
            // Double is truncated, with 7.9 becoming 7. Nullable Long positions accept only a boxed
            // Long, so an Int there throws ClassCastException. A null at any non-null position fails
            // its cast.
            return invoke((args[0] as Number).toLong(), args[1] as String?, args[2] as String?, args[3] as String?, args[4] as Long?, args[5] as Long?, (args[6] as Number).toLong(), args[7] as Long?, args[8] as String?,
                args[9] as Long?, args[10] as Long?, args[11] as Long?, args[12] as Long?, args[13] as Long?,
                (args[14] as Number).toLong(), args[15] as Long?, args[16] as String?, (args[17] as Number).toLong(),
                args[18] as Long?, args[19] as Long?, args[20] as Long?, (args[21] as Number).toLong(),
                (args[22] as Number).toLong(), args[23] as Long?, args[24] as String?, args[25] as Long?,
                (args[26] as Number).toLong(), (args[27] as Number).toLong(), (args[28] as Number).toLong(),
                (args[29] as Number).toLong(), (args[30] as Number).toLong(), (args[31] as Number).toLong(),
                (args[32] as Number).toLong(), (args[33] as Number).toLong(), args[34] as String?, args[35] as String?,
                args[36] as String?, args[37] as String?, args[38] as Long?, args[39] as Long?, (args[40] as Number).toLong(),
                args[41] as String?, args[42] as String?, args[43] as Long?, args[44] as String?, args[45] as String?,
                args[46] as String?, args[47] as String?, args[48] as String?)
        }
    }

    /**
     * Also holds the function references that several queries take as mappers. All of them point
     * at mailboxMapper.
     */
    private companion object {
        /**
         * Compared with == in removeSyncIssueFolders, so a translated or differently cased folder
         * name does not match.
         */
        const val SYNC_ISSUES = "Sync Issues"
        /**
         * 86,400,000 ms. It is a Long, so days × DAY_MILLIS in getEmailSyncRange is computed in
         * Long, and 365 days (31,536,000,000 ms) does not overflow.
         */
        const val DAY_MILLIS = 24L * 60 * 60 * 1000
        /**
         * makeDefaultSystemFolderIfNeed creates these five types. The list of the same name in
         * FolderRepositoryImpl also has junk and archive.
         */
        val SYSTEM_TYPES = intArrayOf(
            MailboxType.TYPE_INBOX, MailboxType.TYPE_DRAFTS, MailboxType.TYPE_OUTBOX, MailboxType.TYPE_SENT, MailboxType.TYPE_TRASH
        )

        /**
         * Function reference, not a call, so mapping runs only when invoked.
         */
        internal val findMailboxMapper = ::mailboxMapper

        /**
         * Same mailboxMapper as the other query mappers, so editing it changes them all.
         */
        internal val findMailboxesMapper = ::mailboxMapper

        /**
         * Separate name lets this query take another mapper without touching the rest.
         */
        internal val getAccountIdAndServerIdMapper = ::mailboxMapper

        /**
         * Type is inferred, so an overloaded mailboxMapper would make this reference ambiguous.
         */
        internal val getAllMailboxReferenceMapper = ::mailboxMapper

        /**
         * Internal, so only this module can use this mapper.
         */
        internal val getCategoryMailboxesByIdsAndTypesMailboxesMapper =
            ::mailboxMapper

        /**
         * Type comes from mailboxMapper's signature, so changing that signature changes this value's type.
         */
        internal val mailboxRefByAccountIdAndType = ::mailboxMapper

        /**
         * Same function reference as mailboxRefByAccountIdAndType, so changes to mailboxMapper affect
         * both.
         */
        internal val mailboxRefByAccountIdAndTypes = ::mailboxMapper

        /**
         * Points at mailboxMapper itself, so every call runs its current code.
         */
        internal val mailboxRefForPushMailboxes = ::mailboxMapper

        /**
         * Identical to mailboxRefForPushMailboxes; both always resolve to the same mapper function.
         */
        internal val mailboxRefForPushMailboxesAlt = ::mailboxMapper

        /**
         * Separate name only; behaviour always matches the other refs built on mailboxMapper.
         */
        internal val mailboxRefForPushOnly = ::mailboxMapper
    }
}
