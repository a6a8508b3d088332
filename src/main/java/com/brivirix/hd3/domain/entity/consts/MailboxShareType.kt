package com.brivirix.hd3.domain.entity.consts

/**
 * Exclusive values compared by equality, not bits, despite the SHARE_FLAGS names.
 */
object MailboxShareType {
    /** 일반적인 (shared folder)  */
    const val SHARE_FLAGS_ACTIVESYNC: Int = 0

    /** ews 방식으로 공유된 folder  */
    const val SHARE_FLAGS_EWS_SHARED: Int = 1

    /** ews 방식의 public folder  */
    const val SHARE_FLAGS_EWS_PUBLIC: Int = 2
}
