package com.brivirix.hd3.domain.entity.consts

/**
 * MessageFormat is used to convert HTML to text or text to HTML, according to
 * the user's preferences.
 */
object AccountMessageFormat {
    /**
     * These are exclusive values, not bits, so a format holds exactly one of 0, 1 or 2.
     */
    const val MESSAGE_FORMAT_TEXT = 0
    const val MESSAGE_FORMAT_HTML = 1
    const val MESSAGE_FORMAT_MIME = 2
}
