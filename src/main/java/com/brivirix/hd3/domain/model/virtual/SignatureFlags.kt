/*
 * Holds the integer flag values that mark how a signature was created.
 */
package com.brivirix.hd3.domain.model.virtual

object SignatureFlags {
    const val FLAGS_USER_CREATED = 0
    const val FLAGS_PRE_DEFINED = 1
    const val FLAGS_GMAIL_SYNC_CREATED = 2
}
