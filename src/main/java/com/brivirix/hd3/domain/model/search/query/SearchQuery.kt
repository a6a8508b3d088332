/*
 * Declares one term builder per search kind except Read, a separator for joining terms, and a
 * final toBuild step. EASFindSearchQuery, GmailSearchQuery and SqliteSearchQuery implement it as
 * singleton objects.
 */
package com.brivirix.hd3.domain.model.search.query

import com.brivirix.hd3.domain.model.search.SearchSyntaxItem

interface SearchQuery {
    val andOp: String
    fun unsetQuery(data: SearchSyntaxItem): String
    fun senderQuery(data: SearchSyntaxItem): String
    fun recipientsQuery(data: SearchSyntaxItem): String
    fun subjectQuery(data: SearchSyntaxItem): String
    fun categoryQuery(data: SearchSyntaxItem): String
    fun attachmentQuery(data: SearchSyntaxItem): String
    fun toAddrQuery(data: SearchSyntaxItem): String
    fun toContactQuery(data: SearchSyntaxItem): String
    fun toBuild(query: String): String
}
