/*
 * Mutable footer state for a list; every flag starts false except showFooter, while errorStatus
 * starts at 0 and actionText and errorText at null.
 */
package com.brivirix.hd3.domain.model

data class ListFooter(
    var loading: Boolean = false,
    var networkError: Boolean = false,
    var moreSearchInfo: Boolean = false,
    var loadMoreSync: Boolean = false,
    var showFooter: Boolean = true,
    var actionButton: Boolean = false,
    var actionText: Int? = null,
    var errorStatus: Int = 0,
    var errorText: CharSequence? = null
)
