/*
 * Renders criteria as field-prefixed prefix terms, cleaning every keyword through createFilter
 * first. Terms are joined by a single space instead of AND. Sender, recipients, to, contact,
 * subject and unset read the keyword's data, while category and attachment read its display text.
 */
package com.brivirix.hd3.domain.model.search.query

import com.brivirix.hd3.domain.model.search.SearchSyntaxItem

object SqliteSearchQuery : SearchQuery {
    override val andOp: String = " "

    override fun attachmentQuery(data: SearchSyntaxItem): String {
        val newFilter = createFilter(data.keyword.display)
        return "attachment:$newFilter*"
    }

    override fun toBuild(query: String): String {
        return query
    }

    override fun toAddrQuery(data: SearchSyntaxItem): String {
        val newFilter = createFilter(data.keyword.data)
        return "to:$newFilter*"
    }

    override fun toContactQuery(data: SearchSyntaxItem): String {
        val newFilter = createFilter(data.keyword.data)
        // Contacts become one quoted phrase with no wildcard.
        return "\"$newFilter\""
    }

    override fun categoryQuery(data: SearchSyntaxItem): String {
        val newFilter = createFilter(data.keyword.display)
        return "category:$newFilter*"
    }

    override fun subjectQuery(data: SearchSyntaxItem): String {
        val newFilter = createFilter(data.keyword.data)
        return "subject:$newFilter*"
    }

    override fun recipientsQuery(data: SearchSyntaxItem): String {
        val newFilter = createFilter(data.keyword.data)
        // Matches the keyword as a prefix in either the to or the cc field.
        return "to:$newFilter* OR cc:$newFilter*"
    }

    override fun senderQuery(data: SearchSyntaxItem): String {
        val newFilter = createFilter(data.keyword.data)
        return "from:$newFilter*"
    }

    override fun unsetQuery(data: SearchSyntaxItem): String {
        val newFilter = createFilter(data.keyword.data)
        val buffer = StringBuilder()

        // A keyword already wrapped in quotes is kept as one phrase, so "foo bar" becomes "foo
        // bar*". The length check needs more than just the two quotes.
        if (data.keyword.data.length > 2
            && data.keyword.data.first() == '"'
            && data.keyword.data.last() == '"') {
            buffer.append('"')
            buffer.append(newFilter)
            buffer.append("*\"")
        } else {
            // Each word becomes a quoted prefix term, joined with AND
            val tokens = newFilter.replace("\"", "").split(" ")
            // For foo bar this yields "foo*" AND "bar*", and an empty keyword yields a single "*"
            // term.
            buffer.append(tokens.joinToString(" AND ") { token ->
                "\"$token*\""
            })
        }

        return buffer.toString()
    }

    /**
     * Strips quotes and turns each hyphen into an escaped \_, whose backslash the regex then
     * removes along with parentheses and other backslashes. For example, a-(b) becomes a_b.
     */
    private fun createFilter(keyword: String): String {
        val newFilter = keyword
            .replace("\"", "")
            .replace("-", "\\_")
            .replace(Regex("[-\\\\()]+"), "")
        return newFilter
    }
}
