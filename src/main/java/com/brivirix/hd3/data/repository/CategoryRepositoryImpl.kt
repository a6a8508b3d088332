/*
 * Keeps each account's categories in the Categories table and translates between them and the
 * forms the mail code uses: id index strings, Gmail labels, label folders and Google contact
 * groups. Every write goes through save, which updates a stored row or inserts a new one and puts
 * the generated id on the proxy, so later lookups and index strings can use it. Lookups by display
 * name, sync id or mailbox id take the first matching row. The mailbox repository is obtained
 * through its provider function at each use.
 */
package com.brivirix.hd3.data.repository

import com.brivirix.hd3.data.database.RendaVanDatabase
import com.brivirix.hd3.data.model.CategoryProxy
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.CategoryEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.model.ChangeType
import com.brivirix.hd3.domain.model.GmailLabel
import com.brivirix.hd3.domain.model.GoogleContactGroup
import com.brivirix.hd3.domain.model.GroupType
import com.brivirix.hd3.domain.model.SystemLabel
import com.brivirix.hd3.domain.repository.CategoryRepository
import com.brivirix.hd3.domain.repository.MailboxRepository
import org.json.JSONArray

/**
 * The categories of each account in the Categories table. A message carries its categories as an
 * index string of their ids ("<3><12>"); a Gmail label is a category with the label id as syncId
 * and the label's mailbox, a contact group one with the group's resource name.
 */
class CategoryRepositoryImpl(
    private val database: RendaVanDatabase,
    private val mailboxRepository: () -> MailboxRepository
) : CategoryRepository {
    /**
     * This is a getter, so the queries object is taken from the database at each access rather
     * than held by this class.
     */
    private val queries get() = database.categoriesQueries

    /**
     * Returns the same proxy, now carrying its row id, which lets callers read .id straight off
     * the result.
     */
    private fun save(category: CategoryProxy): CategoryProxy {
        // The proxy's own isSaved flag chooses update or insert; no lookup is made.
        if (category.isSaved) {
            queries.update(category.toRow())
        } else {
            // last_insert_rowid() is per connection: read it in the insert's transaction
            category.id = queries.transactionWithResult {
                queries.insert(category.toRow())
                queries.selectLastInsertedRowId().executeAsOne()
            }
        }
        return category
    }

    /**
     * When several rows share a sync id, the first row returned wins.
     */
    private fun findBySyncId(accountId: Long, syncId: String): CategoryProxy? =
        queries.selectBySyncId(accountId, syncId).executeAsList().firstOrNull()?.let(CategoryProxy::from)

    /**
     * A contact group is recognised by its syncId alone: either the system contact-group value, or
     * any value that SystemLabel.isUserContact accepts.
     */
    private fun isContactGroup(category: CategoryEntity) =
        category.syncId == SystemLabel.SystemContactGroup.value || SystemLabel.isUserContact(category.syncId)

    /**
     * Returns null, not an empty array, when the account has no categories.
     */
    override fun findCategories(accountId: Long): String? =
        getCategoriesByAccountId(accountId).takeIf { it.isNotEmpty() }?.let { CategoryEntity.toJSONArray(it) }

    /** The ids of the categories named [elements]; a name not stored yet is added when [addDB]. */
    override fun createCategoryIndexesStr(accountId: Long, elements: List<String>?, addDB: Boolean): String? =
        convertIndexesToString(elements.orEmpty().mapNotNull { name ->
            queries.selectByDisplayName(accountId, name).executeAsList().firstOrNull()?._id
                ?: if (addDB) save(CategoryProxy(accountId = accountId, displayName = name)).id else null
        })

    /**
     * Only groups already bound to a category row carry a rowCategoryId; the others are skipped,
     * not created.
     */
    override fun createCategoryIndexesStr(googleContactGroups: List<GoogleContactGroup>): String? =
        convertIndexesToString(googleContactGroups.mapNotNull { it.rowCategoryId })

    /**
     * Labels are matched by label id rather than by name, so a renamed label keeps its category.
     * Without addDB, an unknown label is dropped from the string.
     */
    override fun createGmailLabel(accountId: Long, elements: List<GmailLabel>?, addDB: Boolean): String? =
        convertIndexesToString(elements.orEmpty().mapNotNull { label ->
            findBySyncId(accountId, label.labelId)?.id ?: if (addDB) {
                // A new label's category is tied to the label's mailbox from the start.
                save(CategoryProxy(accountId = accountId, displayName = label.displayName, syncId = label.labelId, mailboxId = label.mailboxId)).id
            } else {
                null
            }
        })

    /** The labels of [categoryIds], to be added to or removed from a message on the server. */
    override fun createGmailLabelForUpSync(account: AccountEntity, categoryIds: List<Long>, changeType: ChangeType): List<GmailLabel> =
        getCategories(categoryIds).filter { !it.syncId.isNullOrEmpty() }.map {
            // The stored label folder's type is used first; SystemLabel derives a type from the
            // sync id when no folder is found.
            val type = mailboxRepository().getMailbox(it.mailboxId)?.type ?: SystemLabel.getMailboxType(it.syncId)
            // The label id serves as the name when displayName is null. The !! is covered by the
            // non-empty syncId filter above.
            GmailLabel(it.syncId!!, account.id, it.mailboxId, it.displayName ?: it.syncId!!, type, null)
        }

    /**
     * Ids that match none of the account's categories, and categories without a name, drop out of
     * the result.
     */
    override fun buildCategories(accountId: Long, categoryIndex: String?): List<String> =
        CategoryEntity.categoryIndexToCategory(convertStringToIndexes(categoryIndex), getCategoriesByAccountId(accountId))
            .mapNotNull { it.displayName }

    /**
     * Each label folder of [mailboxes] gets its category (by server id), kept to the folder's id and
     * name; with [sort] the account's categories are renumbered in label order. True when any changed.
     */
    override fun createCategoryIndexesStrFromGmail(accountId: Long, mailboxes: List<MailboxEntity>?, sort: Boolean): Boolean {
        var changed = false
        mailboxes.orEmpty().forEach { mailbox ->
            val syncId = mailbox.serverId ?: return@forEach
            val stored = findBySyncId(accountId, syncId)
            // A category is written only when it is new or its mailbox id or name differs, so an
            // unchanged folder causes no write and leaves changed false.
            if (stored == null || stored.mailboxId != mailbox.id || stored.displayName != mailbox.displayName) {
                // Reuses the stored row when one exists, so its id, order and other fields
                // survive.
                save((stored ?: CategoryProxy(accountId = accountId, syncId = syncId)).apply {
                    mailboxId = mailbox.id
                    displayName = mailbox.displayName
                })
                changed = true
            }
        }
        if (sort) {
            // Only rows whose position moved are written. For example, sorted order [A(0), C(2),
            // B(1)] gives C an orderItem of 1 and B an orderItem of 2, and leaves A alone. These
            // writes do not set changed. The cast holds because getCategoriesByAccountId builds
            // every element with CategoryProxy::from.
            getCategoriesByAccountId(accountId).sortedWith(CategoryEntity.sSortComparator).forEachIndexed { index, category ->
                if (category.orderItem != index) save((category as CategoryProxy).apply { orderItem = index })
            }
        }
        return changed
    }

    override fun deleteCategories(mailbox: MailboxEntity) {
        // Removes every category tied to that folder, not just the first.
        queries.deleteByMailboxId(mailbox.id)
    }

    override fun convertStringToIndexes(categoryIndex: String?): List<Long> = CategoryEntity.getCategoryIndexList(categoryIndex)

    override fun convertIndexesToString(indexes: List<Long>?): String? = CategoryEntity.getCategoryIndexesById(indexes)

    /** The account's contact groups become what [googleContactGroups] says: added, renamed or deleted. */
    override fun createOrUpdateContactGroupFromGmail(account: AccountEntity, googleContactGroups: List<GoogleContactGroup>): Boolean {
        // Groups are matched by resourceName among contact-group categories only, so label
        // categories are never touched here.
        val stored = getCategoriesByAccountId(account.id).filter(::isContactGroup)
        googleContactGroups.forEach { group ->
            val category = stored.firstOrNull { it.resourceName == group.resourceName } as CategoryProxy?
            if (group.deleted == true) {
                // A deleted group that has no stored category is simply skipped.
                category?.let { queries.deleteById(it.id) }
                return@forEach
            }
            // An existing category is overwritten in place, while an unknown group becomes a new
            // row.
            save((category ?: CategoryProxy(accountId = account.id)).apply {
                // formattedName is preferred, and name is used only when it is null.
                displayName = group.formattedName ?: group.name
                syncId = if (group.groupType == GroupType.SystemGroup) SystemLabel.SystemContactGroup.value else SystemLabel.UserContactGroup.value
                resourceName = group.resourceName
                // The group's etag is kept in extraInfo, and contactGroups hands it back as the
                // etag.
                extraInfo = group.etag
            })
        }
        // Returns true whether or not anything changed.
        return true
    }

    override fun getContactGroups(account: AccountEntity): List<GoogleContactGroup> = contactGroups(account.id)

    private fun contactGroups(accountId: Long) = getCategoriesByAccountId(accountId).filter(::isContactGroup).map {
        val type = if (it.syncId == SystemLabel.SystemContactGroup.value) GroupType.SystemGroup else GroupType.UserGroup
        // displayName fills both name fields. The category id becomes rowCategoryId, which ties
        // the group to index strings.
        GoogleContactGroup(it.extraInfo, type, it.resourceName, it.displayName, it.displayName, it.id)
    }

    override fun findContactGroups(accountId: Long, categoryIndex: String): List<GoogleContactGroup> {
        val ids = convertStringToIndexes(categoryIndex)
        // Keeps only the groups whose category id appears in the index string.
        return contactGroups(accountId).filter { it.rowCategoryId in ids }
    }

    /**
     * Returns -1 when the account has no inbox label category.
     */
    override fun findInboxCategoryId(accountId: Long): Long = findCategoryIdBySyncId(accountId, SystemLabel.Inbox.value)

    /** The categories that the app config gives (a JSON array as findCategories writes), added by name. */
    override fun insertCategoryAppConfigJson(accountId: Long, categoryJson: String?) {
        // A null or blank config adds nothing, while malformed JSON makes JSONArray throw.
        if (categoryJson.isNullOrBlank()) return
        val array = JSONArray(categoryJson)
        for (index in 0 until array.length()) {
            val json = array.getJSONObject(index)
            val name = json.optString(CategoryProxy.DISPLAY_NAME)
            // Entries without a name, or with a name the account already has, are skipped, so
            // applying the same config twice adds no duplicates.
            if (name.isEmpty() || queries.selectByDisplayName(accountId, name).executeAsList().isNotEmpty()) continue
            // Missing colors default to 0 through optInt, and a missing order falls back to the
            // entry's index in the array.
            save(CategoryProxy(accountId = accountId, displayName = name, color = json.optInt(CategoryProxy.COLOR),
                textColor = json.optInt(CategoryProxy.TEXT_COLOR), orderItem = json.optInt(CategoryProxy.ORDER, index)))
        }
    }

    /**
     * An empty id list returns at once without running a query.
     */
    override fun getCategories(categoryIds: List<Long>): List<CategoryEntity> =
        if (categoryIds.isEmpty()) emptyList() else queries.selectByIds(categoryIds).executeAsList().map(CategoryProxy::from)

    override fun findCategoryIdBySyncId(accountKey: Long, syncId: String): Long = findBySyncId(accountKey, syncId)?.id ?: -1L

    override fun getCategoryIdBySyncId(accountKey: Long, syncId: String): CategoryEntity? = findBySyncId(accountKey, syncId)

    override fun getCategoryIdByMailboxId(mailboxId: Long): CategoryEntity? =
        queries.selectByMailboxId(mailboxId).executeAsList().firstOrNull()?.let(CategoryProxy::from)

    /** The category of the system label that stands for [mailboxType] (a Gmail inbox tab). */
    override fun getMailboxIdOfInboxCategory(accountId: Long, mailboxType: Int): CategoryEntity? =
        getCategoriesByAccountId(accountId).firstOrNull { it.syncId != null && SystemLabel.getMailboxType(it.syncId) == mailboxType }

    /**
     * Mailbox ids of 0 or below mean the category has no folder, so they are left out.
     */
    override fun getMailboxIdsByCategoryIds(categoryIds: List<Long>): List<Long> =
        getCategories(categoryIds).map { it.mailboxId }.filter { it > 0 }

    override fun getCategoriesByAccountId(accountId: Long): List<CategoryEntity> =
        queries.selectByAccountId(accountId).executeAsList().map(CategoryProxy::from)

    /**
     * Finds or creates the label's category and binds it to this mailbox; the label value becomes
     * the name when the mailbox has none.
     */
    override fun insertCategory(mailbox: MailboxEntity, label: SystemLabel): CategoryEntity =
        save((findBySyncId(mailbox.accountKey, label.value) ?: CategoryProxy(accountId = mailbox.accountKey, syncId = label.value)).apply {
            mailboxId = mailbox.id
            displayName = mailbox.displayName ?: label.value
        })

    /** Category id to the id of the label folder that stands for it. */
    override fun getCategoryAndMailboxMap(accountId: Long, isGmail: Boolean): Map<Long, Long> =
        if (!isGmail) emptyMap() else getCategoriesByAccountId(accountId).filter { it.mailboxId > 0 }.associate { it.id to it.mailboxId }

    /** The names of the categories of an index string, joined by commas. */
    override fun convertCategoryIndexToCategoryString(category: String): String =
        getCategories(convertStringToIndexes(category)).mapNotNull { it.displayName }.joinToString(",")

    override fun updateCategoryDisplayName(mailbox: MailboxEntity, displayName: String) {
        // Renames every category bound to the mailbox in one statement, without loading any of
        // them.
        queries.updateDisplayNameByMailboxId(displayName, mailbox.id)
    }
}
