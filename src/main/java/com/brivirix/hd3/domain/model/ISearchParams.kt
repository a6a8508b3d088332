/*
 * Describes a paged mailbox search: date range, offset and limit, mailbox scope, filter text and
 * mode flags. Only nextPageToken is mutable, so it can be updated between pages.
 */
package com.brivirix.hd3.domain.model

import java.util.Date

interface ISearchParams {
    val startDate: Date?
    val endDate: Date?

    val offset: Int
    val limit: Int

    val mailboxId: Long
    val includeChildren: Boolean
    val entireMailbox: Boolean
    val filter: String?


    val UUID: String?

    val mailboxType: Int

    val showRecentSuggestMode: Boolean

    var nextPageToken: String?

    enum class Filter(value: Int) {
        FILTER_NONE(0),
        FILTER_CATEGORY(1),
        FILTER_SENDER(2),
        FILTER_SUBJECT(3),
        FILTER_BODY(4),
        FILTER_ATTACHMENT(5),
        FILTER_PHRASE(6),
        FILTER_RECIPIENT(7);
    }
}
