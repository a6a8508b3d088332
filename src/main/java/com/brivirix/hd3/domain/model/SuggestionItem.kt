/*
 * Represents a search suggestion or history entry as a parcelable list of search syntax items, and
 * caches the first item as its representative. The single-item checks classify the entry as a bare
 * keyword or a bare contact. toHistoryValues renders every item as a localized "label: value"
 * string, joined by commas.
 */
package com.brivirix.hd3.domain.model

import com.brivirix.hd3.domain.manager.StringManager
import com.brivirix.hd3.domain.manager.StringResId
import com.brivirix.hd3.domain.model.search.SearchSyntaxItem
import com.brivirix.hd3.domain.model.search.SearchSyntaxType
import com.rework.foundation.platform.IgnoredOnParcel
import com.rework.foundation.platform.Parcelable
import com.rework.foundation.platform.Parcelize

@Parcelize
data class SuggestionItem(
    val id: Long,
    val history: Boolean,
    val items: List<SearchSyntaxItem>
) : Parcelable {
    /**
     * Not written to the parcel; it is derived from items at construction and is null when items
     * is empty.
     */
    @IgnoredOnParcel
    val representItem = items.firstOrNull()

    /**
     * True only when there is exactly one item and its type is Unset.
     */
    fun onlyKeyWord(): Boolean {
       return items.size == 1 && representItem?.type == SearchSyntaxType.Unset
    }

    fun onlyContact(): Boolean {
        return items.size == 1 && representItem?.type == SearchSyntaxType.Contact
    }

    fun toHistoryValues(stringManager: StringManager): String {
        val values = StringBuilder()
        // Each recognized type appends its localized label, a colon and the keyword's display
        // text. Other types append nothing but still get a separator, so three items with an
        // unrecognized middle one yield "A: x, , S: y", where A and S are the localized labels.
        items.forEachIndexed { index, searchSyntaxItem ->
            when (searchSyntaxItem.type) {
                SearchSyntaxType.Unset -> {
                    values.append("${stringManager.getString(StringResId.AdvancedSearchKeyword)}: ${searchSyntaxItem.keyword.display}")
                }
                SearchSyntaxType.Sender -> {
                    values.append("${stringManager.getString(StringResId.AdvancedSearchFrom)}: ${searchSyntaxItem.keyword.display}")
                }
                SearchSyntaxType.To -> {
                    values.append("${stringManager.getString(StringResId.AdvancedSearchTo)}: ${searchSyntaxItem.keyword.display}")
                }
                SearchSyntaxType.Contact -> {
                    values.append("${stringManager.getString(StringResId.AdvancedSearchAddress)}: ${searchSyntaxItem.keyword.display}")
                }
                SearchSyntaxType.Subject -> {
                    values.append("${stringManager.getString(StringResId.AdvancedSearchSubject)}: ${searchSyntaxItem.keyword.display}")
                }
                else -> {}
            }
            if (index != items.lastIndex) {
                values.append(", ")
            }
        }
        return values.toString()
    }
}
