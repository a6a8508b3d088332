package com.brivirix.hd3.domain.model

/**
 * Each value is a distinct bit, so they combine: SHOW_DELETE or SHOW_SENT = 0x05.
 */
object FilterId {
    /**
     * 삭제된 메일.
     */
    const val SHOW_DELETE = 0x01

    /**
     * Archive로 이동한 메일.
     */
    const val SHOW_ARCHIVE = 0x02

    /**
     * Treat as my mail.
     */
    const val SHOW_SENT = 0x04

    /**
     * Junk 메일.
     */
    const val SHOW_JUNK = 0x08
}
