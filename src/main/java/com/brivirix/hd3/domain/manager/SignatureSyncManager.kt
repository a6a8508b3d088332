/*
 * Declares server sync of signatures keyed by SignatureServerId: a full sync, a refresh of one
 * item, adding, updating, renaming and deleting items, and toggling the default. Each call reports
 * success as a Boolean, except addItem, which returns the new id.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.exception.LimitedFileSizeException
import com.brivirix.hd3.domain.model.signature.SignatureContentData
import com.brivirix.hd3.domain.model.signature.SignatureServerId

interface SignatureSyncManager {
    fun syncItems(): Boolean
    fun refreshItem(serverId: SignatureServerId): Boolean

    /**
     * addItem and updateItem may throw LimitedFileSizeException; addItem's id is nullable, so
     * callers must handle a missing id.
     */
    @Throws(LimitedFileSizeException::class)
    fun addItem(title: String, content: SignatureContentData): SignatureServerId?
    @Throws(LimitedFileSizeException::class)
    fun updateItem(serverId: SignatureServerId, title: String, content: SignatureContentData): Boolean
    fun updateTitleItem(serverId: SignatureServerId, title: String): Boolean

    fun deleteItem(serverId: SignatureServerId): Boolean
    fun changeDefaultSignature(signatureServerId: SignatureServerId, isDefault: Boolean): Boolean
}
