/*
 * Names the three query styles a search can be rendered in.
 */
package com.brivirix.hd3.domain.model.search

enum class SearchSyntaxQueryType {
    Sqlite, EasFind, Gmail
}
