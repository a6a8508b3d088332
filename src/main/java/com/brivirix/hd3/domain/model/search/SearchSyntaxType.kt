/*
 * Lists the kinds of search criterion, each with a two-letter code, and converts a keyword to and
 * from a stored string. Unset and Subject keep plain text, while every other kind goes through the
 * Address type. The lookup of maps an unknown code to Unset.
 */
package com.brivirix.hd3.domain.model.search

import com.brivirix.hd3.domain.entity.values.Address

enum class SearchSyntaxType(
    val typeName: String
) {
    Unset("UN"),
    Sender("SE"),
    To("TO"),
    Recipients("RE"),
    Subject("SU"),
    Category("CA"),
    Attachment("AT"),
    Contact("CO"),
    Read("RD");

    /**
     * Serialize
     */
    fun toSerialize(keyword: SearchSyntaxKeyword): String {
        return when (this) {
            Unset, Subject -> {
                keyword.display
            }
            else -> {
                Address(keyword.display, keyword.data).toString()
            }
        }
    }

    /**
     * Deserialize
     */
    fun toDeserialize(value: String): SearchSyntaxKeyword {
        return when (this) {
            Unset, Subject -> {
                SearchSyntaxKeyword(value, value)
            }
            else -> {
                // If the value does not parse, the raw string is kept as both display and data.
                // Otherwise only the first parsed address is used, with its name shown when
                // present.
                val addrs = Address.parse(value)
                if (addrs.isEmpty()) {
                    SearchSyntaxKeyword(value, value)
                } else {
                    SearchSyntaxKeyword(addrs[0].name ?: addrs[0].address, addrs[0].address)
                }
            }
        }
    }

    companion object {
        fun of(name: String): SearchSyntaxType {
            return values().find { it.typeName == name } ?: Unset
        }
    }
}
