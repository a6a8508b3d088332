/*
 * Parses a packed search string into typed SearchSyntaxItem entries once, at construction, and
 * derives summaries, text lists and backend query strings from them. Lazy properties are computed
 * on first access and are not recomputed if searchItems is changed later. getOnlyTextsWithPreset
 * returns empty lists until prepareOnlyTexts has run. createQuery hands each item to one
 * SearchQuery object and joins the results, and toPacked writes items back in the same delimiter
 * format that initSyntax reads.
 */
package com.brivirix.hd3.domain.model.search

import android.text.TextUtils
import com.brivirix.hd3.domain.debug.NPDebug
import com.brivirix.hd3.domain.model.search.query.EASFindSearchQuery
import com.brivirix.hd3.domain.model.search.query.GmailSearchQuery
import com.brivirix.hd3.domain.model.search.query.SearchQuery
import com.brivirix.hd3.domain.model.search.query.SqliteSearchQuery

private const val DELIMITER_ELEMENT = '\u0001'

private const val DELIMITER_TAG = '\u0002'

class SearchSyntax(val search: String?) {
    /**
     * Filled from the constructor's search string, and can be changed afterwards.
     */
    val searchItems: MutableList<SearchSyntaxItem> = initSyntax(search).toMutableList()

    // "1" means read, "0" means unread, anything else means no read filter
    val seenOption: Boolean? by lazy {
        when (searchItems.firstOrNull { it.type == SearchSyntaxType.Read }?.keyword?.data) {
            "1" -> true
            "0" -> false
            else -> null
        }
    }

    /**
     * Counts the items whose type is anything but Unset.
     */
    val completedSyntaxCount by lazy {
        searchItems.count { it.type != SearchSyntaxType.Unset }
    }

    val hasUnset by lazy {
        searchItems.firstOrNull { it.type == SearchSyntaxType.Unset } != null
    }

    /**
     * Looks only at the first item, so it is true when there are no items or the first item's
     * keyword data is null or empty.
     */
    val isEmpty by lazy {
        firstOrNull()?.keyword?.data.isNullOrEmpty()
    }
    var unsetItems: List<String>? = null
    var senderItems: List<String>? = null
    var subjectItems: List<String>? = null

    /**
     * Unset texts come first in both the sender list and the subject list, followed by the texts
     * of that list's own type.
     */
    fun prepareOnlyTexts() {
        val unsetItems = getOnlyTexts(SearchSyntaxType.Unset)
        senderItems = unsetItems + getOnlyTexts(SearchSyntaxType.Sender)
        subjectItems = unsetItems + getOnlyTexts(SearchSyntaxType.Subject)
        this.unsetItems = unsetItems
    }

    /**
     * Returns the first item of the given type, or null if there is none.
     */
    operator fun get(type: SearchSyntaxType) = searchItems.firstOrNull { it.type == type }

    /**
     * Always returns false, whatever the items are.
     */
    fun useOnlyLocal(): Boolean {
        return false
    }

    fun toOnlyText(separator: String = ""): String {
        return searchItems.joinToString(separator) { it.keyword.display }
    }

    /**
     * Only Unset, Sender and Subject are accepted; any other type throws the value from
     * NPDebug.shouldNotBeHere().
     */
    fun getOnlyTextsWithPreset(type: SearchSyntaxType): List<String> {
        return when (type) {
            SearchSyntaxType.Unset -> unsetItems
            SearchSyntaxType.Sender -> senderItems
            SearchSyntaxType.Subject -> subjectItems
            else -> throw NPDebug.shouldNotBeHere()
        } ?: emptyList()
    }

    fun getOnlyTexts(type: SearchSyntaxType): List<String> {
        return searchItems.filter { it.type == type }.map { it.keyword.display }
    }

    fun firstOrNull(): SearchSyntaxItem? {
        if (searchItems.isEmpty()) {
            return null
        }
        return searchItems[0]
    }

    // Items are separated by \u0001; within an item, \u0002 separates the value from the type name.
    // An item without a type name is treated as Unset.
    private fun initSyntax(text: String?): MutableList<SearchSyntaxItem> {
        // A null or empty input gives an empty list.
        if (text.isNullOrEmpty()) {
            return mutableListOf()
        }

        val searchItems = mutableListOf<SearchSyntaxItem>()

        val delimiter1 = '\u0001'
        val delimiter2 = '\u0002'
        val length = text.length
        var elementEndIndex: Int
        var elementStartIndex = 0
        var tagEndIndex: Int = text.indexOf(delimiter2, elementStartIndex)
        var type: SearchSyntaxType
        var value: String

        while (elementStartIndex < length) {
            elementEndIndex = text.indexOf(delimiter1, elementStartIndex)
            if (elementEndIndex == -1) {
                elementEndIndex = length
            }

            if (tagEndIndex == -1 || elementEndIndex <= tagEndIndex) {
                value = text.substring(elementStartIndex, elementEndIndex)
                type = SearchSyntaxType.Unset
            } else {
                value = text.substring(elementStartIndex, tagEndIndex)
                type = SearchSyntaxType.of(text.substring(tagEndIndex + 1, elementEndIndex))
                tagEndIndex = text.indexOf(delimiter2, elementEndIndex + 1)
            }
            searchItems.add(SearchSyntaxItem(type, type.toDeserialize(value)))
            elementStartIndex = elementEndIndex + 1
        }

        return searchItems
    }

    fun createQuery(queryType: SearchSyntaxQueryType): String {
        val sb = StringBuilder()
        val size = searchItems.size

        val searchQuery: SearchQuery = when (queryType) {
            SearchSyntaxQueryType.EasFind -> EASFindSearchQuery
            SearchSyntaxQueryType.Sqlite -> SqliteSearchQuery
            SearchSyntaxQueryType.Gmail -> GmailSearchQuery
        }

        var count = 0

        for (data in searchItems) {
            // Types without a case here, such as Read, give an empty string and so add nothing to
            // the query.
            val query = when (data.type) {
                SearchSyntaxType.Unset -> searchQuery.unsetQuery(data)
                SearchSyntaxType.Sender -> searchQuery.senderQuery(data)
                SearchSyntaxType.Subject -> searchQuery.subjectQuery(data)
                SearchSyntaxType.Recipients -> searchQuery.recipientsQuery(data)
                SearchSyntaxType.Category -> searchQuery.categoryQuery(data)
                SearchSyntaxType.Attachment -> searchQuery.attachmentQuery(data)
                SearchSyntaxType.To -> searchQuery.toAddrQuery(data)
                SearchSyntaxType.Contact -> searchQuery.toContactQuery(data)
                else -> ""
            }

            if (query.isNotEmpty()) {
                // andOp goes before every non-empty part except the first; with parts "q1", "" and
                // "q3" the result is "q1" + andOp + "q3" before toBuild.
                if (size > 1 && count > 0) {
                    sb.append(searchQuery.andOp)
                }
                sb.append(query)
                count++
            }
        }

        return searchQuery.toBuild(sb.toString())
    }

    /**
     * Equality and hashCode depend only on the raw search string, not on later edits to
     * searchItems.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SearchSyntax

        if (search != other.search) return false

        return true
    }

    override fun hashCode(): Int {
        return search?.hashCode() ?: 0
    }

    fun shouldShowSuggestRecentMode(oldSyntax: SearchSyntax?, currentSuggestMode: Boolean): Boolean {
        // A null old syntax always gives false.
        oldSyntax ?: return false

        // Every condition must hold: the old syntax had an Unset item and this one has none,
        // search is non-empty, suggest mode is off, the typed-item counts match, and both the raw
        // strings and the display texts differ.
        return oldSyntax.hasUnset && !hasUnset
                && !TextUtils.isEmpty(search) && currentSuggestMode.not()

                && oldSyntax.completedSyntaxCount == completedSyntaxCount

                && TextUtils.equals(oldSyntax.search, search).not()

                && !TextUtils.equals(oldSyntax.toOnlyText(), toOnlyText())
    }

    companion object {
        @JvmStatic
        fun toPacked(searchItems: List<SearchSyntaxItem>): String {
            val sb = StringBuilder()
            val delimiter1 = '\u0001'
            val delimiter2 = '\u0002'
            for (item in searchItems) {
                if (sb.isNotEmpty()) {
                    sb.append(delimiter1)
                }
                sb.append(item.type.toSerialize(item.keyword))
                sb.append(delimiter2)
                sb.append(item.type.typeName)
            }
            return sb.toString()
        }
    }
}
