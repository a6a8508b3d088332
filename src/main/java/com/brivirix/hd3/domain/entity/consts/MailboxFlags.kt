/*
 * Capability and state bits for a mailbox, bits 0 to 10, combined with or and tested with and.
 */
package com.brivirix.hd3.domain.entity.consts

object MailboxFlags {
    /**
     * Zero sets no bits, so or-ing it into a value changes nothing.
     */
    const val FLAG_NONE: Int = 0

    const val FLAG_HAS_CHILDREN: Int = (1 shl 0)

    const val FLAG_CHILDREN_VISIBLE: Int = (1 shl 1)

    const val FLAG_CANT_PUSH: Int = (1 shl 2)

    const val FLAG_HOLDS_MAIL: Int = (1 shl 3)

    const val FLAG_ACCEPTS_MOVED_MAIL: Int = (1 shl 4)

    const val FLAG_ACCEPTS_APPENDED_MAIL: Int = (1 shl 5)

    const val FLAG_SUPPORTS_SETTINGS: Int = (1 shl 6)

    const val FLAG_SYNCABLE_DRAFTS: Int = (1 shl 7)

    /**
     * Used to designate a mailbox as containing Gmail's important messages
     */
    const val FLAG_GMAIL_IMPORTANT: Int = (1 shl 8)

    const val FLAG_GMAIL_STARRED: Int = (1 shl 9)

    const val FLAG_OWNER_SHARED_TRASH: Int = (1 shl 10)
}
