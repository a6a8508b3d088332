/*
 * Renders criteria as field-prefixed query terms, each made a prefix match by a trailing asterisk.
 * Contacts use the keyword's data and all other kinds use its display text. toBuild returns the
 * query unchanged.
 */
package com.brivirix.hd3.domain.model.search.query

import com.brivirix.hd3.domain.model.search.SearchSyntaxItem

object EASFindSearchQuery: SearchQuery {
    override val andOp = " AND "

    override fun unsetQuery(data: SearchSyntaxItem): String = "${data.keyword.display}*"

    override fun senderQuery(data: SearchSyntaxItem): String = "From:(${data.keyword.display}*)"

    /**
     * Recipients match To, Cc or Bcc within one parenthesized OR group.
     */
    override fun recipientsQuery(data: SearchSyntaxItem): String = "(To:${data.keyword.display}* OR Cc:${data.keyword.display}* OR Bcc:${data.keyword.display}*)"

    override fun subjectQuery(data: SearchSyntaxItem): String = "Subject:(${data.keyword.display}*)"

    override fun categoryQuery(data: SearchSyntaxItem): String = "Category:(${data.keyword.display}*)"

    /**
     * Also requires that the message has an attachment.
     */
    override fun attachmentQuery(data: SearchSyntaxItem): String = "Attachment:${data.keyword.display}* AND HasAttachment:yes"

    override fun toAddrQuery(data: SearchSyntaxItem): String = "To:(${data.keyword.display}*)"

    override fun toContactQuery(data: SearchSyntaxItem): String = "${data.keyword.data}*"

    override fun toBuild(query: String): String = query
}
