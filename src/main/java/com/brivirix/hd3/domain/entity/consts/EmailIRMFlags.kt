/*
 * Rights-management permission bits for a message, plus sentinels for a message that never
 * expires. A message's rights are an Int built from these bits and tested with and.
 */
package com.brivirix.hd3.domain.entity.consts

object EmailIRMFlags {
    const val IRM_FLAGS_OWNER: Int = 1 shl 0 // 1
    const val IRM_FLAGS_EDIT_ALLOWED: Int = 1 shl 1 // 2
    const val IRM_FLAGS_EXPORT_ALLOWED: Int = 1 shl 2 // 4
    const val IRM_FLAGS_EXTRACT_ALLOWED: Int = 1 shl 3 // 8
    const val IRM_FLAGS_FORWARD_ALLOWED: Int = 1 shl 4 // 16
    const val IRM_FLAGS_MODIFY_RECIPIENTS_ALLOWED: Int = 1 shl 5 // 32
    const val IRM_FLAGS_PRINT_ALLOWED: Int = 1 shl 6 // 64
    const val IRM_FLAGS_PROGRAMMATIC_ACCESS_ALLOWED: Int = 1 shl 7 // 128
    const val IRM_FLAGS_REPLY_ALL_ALLOWED: Int = 1 shl 8 // 256
    const val IRM_FLAGS_REPLY_ALLOWED: Int = 1 shl 9 // 512
    const val IRM_FLAGS_CONTENT_EXPIRE: Int = 1 shl 10
    /**
     * Bits 0 to 10 all set, so the value is 2047. It includes CONTENT_EXPIRE, so a value equal to
     * this constant also has the expiry bit set.
     */
    const val IRM_NO_RESTRICTION_FLAGS: Int =
        (IRM_FLAGS_OWNER or IRM_FLAGS_EDIT_ALLOWED or IRM_FLAGS_EXPORT_ALLOWED or IRM_FLAGS_EXTRACT_ALLOWED or IRM_FLAGS_FORWARD_ALLOWED or IRM_FLAGS_MODIFY_RECIPIENTS_ALLOWED or IRM_FLAGS_PRINT_ALLOWED or IRM_FLAGS_PROGRAMMATIC_ACCESS_ALLOWED or IRM_FLAGS_REPLY_ALL_ALLOWED or IRM_FLAGS_REPLY_ALLOWED or IRM_FLAGS_CONTENT_EXPIRE)
    /**
     * Long sentinel for no expiry time; -1 cannot be a real positive duration or timestamp.
     */
    const val IRM_NO_EXPIRATION: Long = -1
    /**
     * Far-future ISO 8601 UTC text for no expiry date.
     */
    const val IRM_NO_EXPIRATION_DATE: String = "9999-12-30T23:59:59.999Z"
}
