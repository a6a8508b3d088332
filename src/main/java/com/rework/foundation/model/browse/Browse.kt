/*
 * Types for paged listing. A BrowseQueryParams request carries the mode, a BrowseRange to resume
 * from, optional filters and a page size of 30 by default. A BrowseResult returns one page and
 * says whether more follow. Items that implement Distinctable give a key by which repeated items
 * can be dropped.
 */
package com.rework.foundation.model.browse

/** Browser lists everything page by page; Query lists what matches a query. */
enum class BrowserMode {
    Browser,
    Query
}

/** An item a browse result can hold; items with the same [distinctKey] are listed once. */
interface Distinctable<F> {
    val distinctKey: F
}

/** Where the next page starts: the item position, the page number, and whether there is one. */
data class BrowseRange(
    val nextPosition: Int,
    val nextPage: Int,
    val hasNext: Boolean,
) {
    companion object {
        /** The first request: position and page 0, no next page known yet. */
        fun createDefault(): BrowseRange = BrowseRange(0, 0, false)
    }
}

/**
 * One page request. [argumentId] narrows a browse to one item's children (a label's contacts);
 * [argumentQuery] is the query of a query browser and [querySortKey] the key its results sort by.
 */
data class BrowseQueryParams(
    val browserMode: BrowserMode,
    val range: BrowseRange = BrowseRange.createDefault(),
    val argumentId: Long? = null,
    val argumentQuery: String = "",
    val querySortKey: String? = null,
    val limit: Int = 30,
)

/** One page of items; [recentCount] is the number of recent items the server reports. */
data class BrowseResult<T>(
    val items: List<T>,
    val hasNext: Boolean,
    val recentCount: Int = 0,
)
