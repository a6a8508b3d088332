/*
 * Strips reply and forward markers from a subject by matching one anchored prefix at a time and
 * repeating until nothing matches.
 */
package com.rework.foundation.logic

/** Subject patterns of replies and forwards. */
object OxPattern {
    /**
     * One reply or forward prefix: "Re:", "RE[2]:", "Fw:", "Fwd:", the German "AW:"/"WG:", the
     * Korean "답장:"/"전달:", with a half- or full-width colon and the spaces after it.
     */
    private val PREFIX = Regex(
        """^\s*(re|fw|fwd|aw|wg|답장|전달)\s*(\[\d+]|\(\d+\))?\s*[:：]\s*""",
        RegexOption.IGNORE_CASE
    )

    /** [subject] without the reply and forward prefixes in front of it: "Re: Fwd: Re: Hi" gives "Hi". */
    fun removeConsecutivePrefixes(subject: String?): String? {
        var result = subject ?: return null
        while (true) {
            // The pattern is anchored with ^, and each match consumes at least a colon, so the
            // subject shrinks every round. A subject with no prefix comes back unchanged, leading
            // spaces included; "Re:" alone gives an empty string; "Regarding:" is kept because the
            // listed word must be followed by the colon.
            val match = PREFIX.find(result) ?: return result
            result = result.substring(match.range.last + 1)
        }
    }
}
