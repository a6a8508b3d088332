/*
 * Holds one search criterion, pairing its kind with the keyword it matches.
 */
package com.brivirix.hd3.domain.model.search

import com.rework.foundation.platform.Parcelable

data class SearchSyntaxItem(
    var type: SearchSyntaxType,
    var keyword: SearchSyntaxKeyword
): Parcelable {
    /**
     * True for the four kinds whose keyword holds an email address.
     */
    val isAddress: Boolean
        get() {
            return (type == SearchSyntaxType.Contact ||
                type == SearchSyntaxType.To ||
                type == SearchSyntaxType.Recipients ||
                type == SearchSyntaxType.Sender)
        }
}
