package com.brivirix.hd3.domain.model.virtual

/**
 * persons must not be empty, because first() throws otherwise. count is set separately from
 * persons.size.
 */
data class RecipientName(val persons: List<Person>, val otherName: String? = null, val count: Int) {
    val name: String

    init {
        name = if (count > 1) {
            "${persons.first().displayName} & ${count - 1}+"
        } else {
            persons.first().displayName
        }
    }

    /**
     * The recipients' addresses, lowercased as a single sender's key is, joined with ",".
     */
    val key: String
        get() = persons.joinToString(",") { it.emailAddress.lowercase() }
}
