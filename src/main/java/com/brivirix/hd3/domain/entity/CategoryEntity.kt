/*
 * Defines a mail category record tied to an account and mailbox, plus static helpers to sort,
 * serialize and convert category id lists. Ids travel as one string of angle-bracketed numbers:
 * getCategoryIndexesById builds it, getCategoryIndexList parses it back into a distinct list, and
 * categoryIndexToCategory resolves that list against reference entities. The sort comparator ranks
 * recognised system labels by a fixed priority and orders all other categories by locale-aware
 * comparison of displayName.
 */
package com.brivirix.hd3.domain.entity

import android.text.TextUtils

import com.google.common.collect.Lists
import com.google.common.collect.Maps
import com.google.common.primitives.Ints
import com.brivirix.hd3.domain.model.SystemLabel

import java.text.Collator
import java.util.Comparator
import java.util.regex.Pattern

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

interface CategoryEntity : Entity {

    var accountId: Long

    var displayName: String?

    var color: Int

    var isDeleted: Boolean

    var orderItem: Int

    var textColor: Int

    var syncId: String?

    var extraInfo: String?

    var mailboxId: Long

    var resourceName: String?

    fun ignoreGmailCategory(): Boolean {
        // A null or empty syncId never counts as a fixed Gmail system folder.
        if (TextUtils.isEmpty(syncId)) {
            return false
        }

        // These matches are exact and case-sensitive, unlike the comparator below, which ignores
        // case.
        return TextUtils.equals(syncId, "\\Inbox")
                || TextUtils.equals(syncId, "\\Drafts")
                || TextUtils.equals(syncId, "\\Archive")
                || TextUtils.equals(syncId, "\\Starred")
                || TextUtils.equals(syncId, "\\Sent")
                || TextUtils.equals(syncId, "\\Spam")
                || TextUtils.equals(syncId, "\\Trash")
    }

    @Throws(JSONException::class)
    fun toJSON(): JSONObject?

    companion object {
        @JvmStatic
        var sSortComparator: Comparator<CategoryEntity> = object : Comparator<CategoryEntity> {
            // Ranks a category by syncId: system labels get 0 to 6, and anything unmatched gets
            // 10, which compare treats as a user category.
            private fun getPriority(category: CategoryEntity): Int {
                return when {
                    category.syncId.equals(SystemLabel.Inbox.value, ignoreCase = true) -> 0
                    category.syncId.equals(SystemLabel.Draft.value, ignoreCase = true) -> 1
                    category.syncId.equals(SystemLabel.Outbox.value, ignoreCase = true) -> 2
                    category.syncId.equals(SystemLabel.Sent.value, ignoreCase = true) -> 3
                    category.syncId.equals(SystemLabel.Trash.value, ignoreCase = true) -> 4
                    category.syncId.equals(SystemLabel.Archive.value, ignoreCase = true) -> 5
                    category.syncId.equals(SystemLabel.Junk.value, ignoreCase = true) -> 6
                    else -> 10
                }
            }

            override fun compare(lhs: CategoryEntity?, rhs: CategoryEntity?): Int {
                // A null on either side makes the pair compare as equal.
                lhs ?: return 0
                rhs ?: return 0

                val l = getPriority(lhs)
                val r = getPriority(rhs)

                // Categories that are not system labels are ordered by display name
                return if (l == 10 && r == 10) {
                    // Example: Inbox (0) against Trash (4) gives a negative result, so Inbox comes
                    // first; Sent (3) against a user label (10) puts Sent first; two user labels
                    // are ordered by the default-locale Collator on displayName.
                    Collator.getInstance().compare(lhs.displayName, rhs.displayName)
                } else {
                    Ints.compare(l, r)
                }
            }
        }

        @JvmStatic
        fun toJSONArray(categories: List<CategoryEntity>): String {
            val result = JSONArray()
            try {
                for (category in categories) {
                    result.put(category.toJSON())
                }
            } catch (e: JSONException) {
                // A JSONException from any toJSON call is rethrown unchecked, so callers need not
                // declare it.
                throw IllegalArgumentException(e)
            }

            return result.toString()
        }

        @JvmStatic
        fun getCategoryIndexesById(categoryIndexes: List<Long>?): String? {
            // Null or empty input gives null, not an empty string.
            if (categoryIndexes == null || categoryIndexes.isEmpty()) {
                return null
            }
            
            val list = StringBuilder()
            // Example: [3, 17] becomes "<3><17>".
            for (index in categoryIndexes) {
                list.append('<')
                list.append(index)
                list.append('>')
            }
            return list.toString()
        }

        @JvmStatic
        fun getCategoryIndexList(categoryIndexes: String?): List<Long> {
            val categories = ArrayList<Long>()

            if (categoryIndexes.isNullOrBlank()) {
                return categories
            }

            // The lazy group takes the text between each '<' and the next '>', and DOTALL lets it
            // span line breaks; content that is not a number makes toLong throw
            // NumberFormatException.
            val pattern = Pattern.compile("<(.+?)>", Pattern.CASE_INSENSITIVE or Pattern.DOTALL)
            val matcher = pattern.matcher(categoryIndexes)
            while (matcher.find()) {
                val categoryId = matcher.group(1).trim { it <= ' ' }.toLong()
                // Duplicates are dropped and first-seen order kept, so "<5><5><2>" yields [5, 2].
                if (!categories.contains(categoryId)) {
                    categories.add(categoryId)
                }
            }

            return categories
        }

        @JvmStatic
        fun categoryIndexToCategory(
            categoryList: List<Long>,
            categoryRef: List<CategoryEntity>
        ): List<CategoryEntity> {
            if (categoryList.isEmpty()) {
                return emptyList()
            }

            // Holds only references whose id was requested; if categoryRef repeats an id, the
            // later entry wins.
            val items = Maps.newHashMap<Long, CategoryEntity>()
            val categories = Lists.newArrayList<CategoryEntity>()
            for (info in categoryRef) {
                if (categoryList.contains(info.id)) {
                    items[info.id] = info
                }
            }

            // Output follows categoryList order, silently skipping ids with no matching entity,
            // and a repeated id adds the same entity again.
            for (id in categoryList) {
                items[id]?.let { categories.add(it) }
            }

            return categories
        }
    }
}
