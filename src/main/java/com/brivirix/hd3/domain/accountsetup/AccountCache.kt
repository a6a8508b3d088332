package com.brivirix.hd3.domain.accountsetup

/**
 * Both flags are computed once, at construction. Any other protocol type leaves both false.
 */
data class AccountCache(
    val email: String,
    val accountProtocolType: Int,
) {
    // Protocol type 3 is Gmail, 1 is IMAP.
    val isGmail: Boolean = accountProtocolType == 3
    val isImap: Boolean = accountProtocolType == 1
}
