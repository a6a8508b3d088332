package com.brivirix.hd3.domain.entity.consts

/**
 * The value is 0 or 1, used like a boolean; no other value is defined.
 */
object AttachmentInlineStatus {
    /**
     * This is an inline attachment.  Its presence as an attachment
     * should be hidden from the user and it can be referenced with a
     * cid: URI from within its owning [Message].
     */
    const val IS_INLINE_YES = 1

    /**
     * This is a normal attachment and should be presented as such.
     */
    const val IS_INLINE_NO = 0
}
