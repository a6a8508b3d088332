/*
 * Decodes the bitmask in options into the optional category tabs and derives which ids belong in
 * the primary inbox.
 */
package com.brivirix.hd3.domain.model

data class InboxCategorySetting(
    val use: Boolean,
    val options: Int
) {
    fun hasSocial(): Boolean {
        return (options and 0x4) != 0
    }

    fun hasPromotions(): Boolean {
        return (options and 0x8) != 0
    }

    fun hasUpdates(): Boolean {
        return (options and 0x10) != 0
    }

    fun hasForums(): Boolean {
        return (options and 0x20) != 0
    }

    /**
     * None and Personal are always primary, and each optional category whose bit is clear falls
     * back into primary. For example, options 0x4 gives [0, 1, 5, 4, 3]. The use flag is not
     * consulted here.
     */
    fun createPrimary(): List<Int> {
        val primary = mutableListOf<Int>()
        primary.add(InboxCategoryId.None)
        primary.add(InboxCategoryId.Personal)
        if (!hasSocial()) {
            primary.add(InboxCategoryId.Social)
        }
        if (!hasForums()) {
            primary.add(InboxCategoryId.Forums)
        }
        if (!hasUpdates()) {
            primary.add(InboxCategoryId.Updates)
        }
        if (!hasPromotions()) {
            primary.add(InboxCategoryId.Promotions)
        }

        return primary
    }
}
