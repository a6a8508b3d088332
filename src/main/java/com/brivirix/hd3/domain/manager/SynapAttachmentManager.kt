/*
 * Declares opening an attachment for an account, yielding a nullable string, and building a
 * view-server URL from a key.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.model.SynapAttachmentInfo

interface SynapAttachmentManager {

    suspend fun attachmentOpen(
        account: AccountEntity,
        request: SynapAttachmentInfo
    ): String?

    fun viewServerUrl(synapKey: String): String
}
