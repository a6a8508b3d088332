/*
 * Bit flags for a second Int flags field on email items, one bit each, combined with or and tested
 * with and. Bits 0 to 7 and 10 to 26 are assigned here; bits 8 and 9 are not, so a free bit is
 * available between them.
 */
package com.brivirix.hd3.domain.entity.consts

object EmailFlags2 {
    const val FLAGS2_SOURCE_MODIFIED = 1 shl 0 // 1
    const val FLAGS2_REMOTE_ITEM = 1 shl 1 // 2
    const val FLAGS2_MOVED_MESSAGE = 1 shl 2 // 4
    const val FLAGS2_SEND_MAIL_WITH_FETCH = 1 shl 3 // 8
    const val FLAGS2_FETCH_SMIME_IF_EXIST_KEYSTORE = 1 shl 4 // 16
    const val FLAGS2_REMOTE_EDITABLE_DRAFT_ITEM = 1 shl 5 // 32
    const val FLAGS2_REMOTE_UNEDITABLE_DRAFT_ITEM = 1 shl 6 // 64
    const val FLAGS2_REMOTE_DRAFT_ITEM_SEND = 1 shl 7 // 128
    /**
     * Covers the three remote draft states at once: 32 or 64 or 128 gives 224, so value and 224 is
     * nonzero when any of them is set.
     */
    const val FLAGS2_REMOTE_DRAFT_ITEM_MASK = 1 shl 5 or (1 shl 6) or (1 shl 7)
    const val FLAGS2_SYNC_DISABLED = 1 shl 10 // 1024
    const val FLAGS2_RESEND_DRAFT_ITEM = 1 shl 11 // 2048
    const val FLAGS2_FORCE_SEND_MAIL_NOT_FOUND_ITEM = 1 shl 12 // 4096
    const val FLAGS2_FORCE_SEND_MAIL = 1 shl 13 // 8192
    const val FLAGS2_SOURCE_MESSAGE_FULLY_LOADED = 1 shl 14 // 16384
    const val FLAGS2_ITEM_TYPE_EWS = 1 shl 15 // 32768
    const val FLAGS2_INTERNAL_CALENDAR_SHARING_INVITATION = 1 shl 16 // 65536
    const val FLAGS2_SMART_SEND_DISABLED = 1 shl 17
    const val FLAGS2_VERITAS_FETCHED = 1 shl 18
    const val FLAGS2_REQUEST_FETCH_EWS = 1 shl 19
    const val FLAGS2_DRAFT_CHANGED = 1 shl 20
    const val FLAGS2_CUSTOM_FROM_ADDRESS = 1 shl 21
    const val FLAGS2_FILE_FROM_INBOX_AND_DELETE = 1 shl 22
    const val FLAGS2_SEND_FROM_OTHER_ACCOUNT = 1 shl 23
    const val FLAGS2_HIDE_ITEM = 1 shl 24
    /**
     * Any use of this constant makes the compiler issue a deprecation warning, but its bit 25 is
     * still taken and should not be reused.
     */
    @Deprecated("Performance 이슈 발생") const val FLAGS2_NEWSLETTER = 1 shl 25
    /**
     * Bit 26 is the highest flag here, so every value stays positive and below the Int sign bit.
     */
    const val FLAGS2_FORCE_PERMANENT_DELETE = 1 shl 26
}
