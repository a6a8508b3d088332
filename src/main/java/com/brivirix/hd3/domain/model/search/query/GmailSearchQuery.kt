/*
 * Renders criteria as Gmail-style operator terms such as from: and subject:, mostly as exact
 * words. Only recipients and contacts get a trailing asterisk, and toBuild returns the query
 * unchanged.
 */
package com.brivirix.hd3.domain.model.search.query

import com.brivirix.hd3.domain.model.search.SearchSyntaxItem

object GmailSearchQuery: SearchQuery {
    override val andOp = " AND "

    override fun unsetQuery(data: SearchSyntaxItem): String = data.keyword.display

    override fun senderQuery(data: SearchSyntaxItem): String = "from:${data.keyword.display}"

    /**
     * Braces group the to and cc alternatives into one OR term.
     */
    override fun recipientsQuery(data: SearchSyntaxItem): String = "{to:${data.keyword.display}* OR cc:${data.keyword.display}*}"

    override fun subjectQuery(data: SearchSyntaxItem): String = "subject:${data.keyword.display}"

    /**
     * Category maps to the in: operator.
     */
    override fun categoryQuery(data: SearchSyntaxItem): String = "in:${data.keyword.display}"

    override fun attachmentQuery(data: SearchSyntaxItem): String = "filename:${data.keyword.display}"

    override fun toAddrQuery(data: SearchSyntaxItem): String = "to:${data.keyword.display}"

    override fun toContactQuery(data: SearchSyntaxItem): String {
        return "${data.keyword.data}*"
    }

    override fun toBuild(query: String): String {
        return query
    }
}
