package com.brivirix.hd3.domain.entity.consts

/**
 * The low 24 bits hold the quote position and bit 24 holds the append flag. For example, (1 shl
 * 24) or 100 = 16777316 means append at position 100. Positions above 16777215 do not fit.
 */
object EmailDraftInfo {
    /**
     * This flag is set in the [Message.flags] column if the message's
     * [Message.mDraftInfo] column contains the position at which content is
     * supposed to be appended (lower [EmailDraftInfo.DRAFT_INFO_QUOTE_POS_MASK]
     * bits) and if the referenced message should not just be quoted (e.g., reply
     * and forward), but integrated completely (e.g., append signature or vcard).
     */
    const val DRAFT_INFO_APPEND_REF_MESSAGE = 1 shl 24

    /**
     * This is the mask to mask out a position at which referenced content should
     * be added.
     */
    const val DRAFT_INFO_QUOTE_POS_MASK = (1 shl 24) - 1
}
