/*
 * Refreshes one SignatureEntity or all of them, each reporting success as a Boolean.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.entity.SignatureEntity

interface GmailSignatureSyncManager {
    fun refreshItem(signature: SignatureEntity): Boolean
    fun refreshAll(): Boolean
}
