/*
 * Declares CategoryRepository, which moves category data between a single String index form and
 * List<Long> ids. It builds Gmail labels and Google contact groups for an account and looks up
 * CategoryEntity rows by account, sync id or mailbox. The String form appears in findCategories,
 * createCategoryIndexesStr and buildCategories, and convertStringToIndexes and
 * convertIndexesToString translate between the two forms.
 */
package com.brivirix.hd3.domain.repository

import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.CategoryEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.model.ChangeType
import com.brivirix.hd3.domain.model.GmailLabel
import com.brivirix.hd3.domain.model.GoogleContactGroup
import com.brivirix.hd3.domain.model.SystemLabel

interface CategoryRepository {
    /**
     * A nullable String in the index form described above.
     */
    fun findCategories(accountId: Long): String?
    fun createCategoryIndexesStr(accountId: Long, elements: List<String>?, addDB: Boolean): String?
    fun createCategoryIndexesStr(googleContactGroups: List<GoogleContactGroup>): String?
    fun createGmailLabel(accountId: Long, elements: List<GmailLabel>?, addDB: Boolean): String?
    fun createGmailLabelForUpSync(account: AccountEntity, categoryIds: List<Long>, changeType: ChangeType): List<GmailLabel>
    /**
     * categoryIndex may be null, but the result is a non-null List.
     */
    fun buildCategories(accountId: Long, categoryIndex: String?): List<String>
    fun createCategoryIndexesStrFromGmail(accountId: Long, mailboxes: List<MailboxEntity>?, sort: Boolean): Boolean
    fun deleteCategories(mailbox: MailboxEntity)
    /**
     * Accepts null and still returns a non-null List, while convertIndexesToString below accepts a
     * null list and may return null.
     */
    fun convertStringToIndexes(categoryIndex: String?): List<Long>
    fun convertIndexesToString(indexes: List<Long>?): String?
    fun createOrUpdateContactGroupFromGmail(account: AccountEntity, googleContactGroups: List<GoogleContactGroup>): Boolean
    fun getContactGroups(account: AccountEntity): List<GoogleContactGroup>
    fun findContactGroups(accountId: Long, categoryIndex: String): List<GoogleContactGroup>
    fun findInboxCategoryId(accountId: Long): Long

    fun insertCategoryAppConfigJson(
        accountId: Long,
        categoryJson: String?
    )

    fun getCategories(categoryIds: List<Long>): List<CategoryEntity>
    /**
     * findCategoryIdBySyncId gives a plain Long, while getCategoryIdBySyncId returns a whole
     * nullable CategoryEntity for the same inputs.
     */
    fun findCategoryIdBySyncId(accountKey: Long, syncId: String): Long
    fun getCategoryIdBySyncId(accountKey: Long, syncId: String): CategoryEntity?
    fun getCategoryIdByMailboxId(mailboxId: Long): CategoryEntity?
    fun getMailboxIdOfInboxCategory(accountId: Long, mailboxType: Int): CategoryEntity?
    fun getMailboxIdsByCategoryIds(categoryIds: List<Long>): List<Long>
    fun getCategoriesByAccountId(accountId: Long): List<CategoryEntity>
    fun insertCategory(mailbox: MailboxEntity, label: SystemLabel): CategoryEntity
    /**
     * The Boolean argument is part of the lookup, so the same account can yield different maps.
     */
    fun getCategoryAndMailboxMap(accountId: Long, isGmail: Boolean): Map<Long, Long>

    fun convertCategoryIndexToCategoryString(category: String): String

    fun updateCategoryDisplayName(mailbox: MailboxEntity, displayName: String)
}
