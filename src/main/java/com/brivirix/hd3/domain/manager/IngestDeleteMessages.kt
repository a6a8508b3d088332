/*
 * Forwards message deletions to the vault manager, flagging a hard delete only for
 * DeleteRequest.HardDelete, and logs rather than rethrows any exception.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.domain.model.DeleteRequest

suspend fun AiIntelligenceController.ingestDeleteMessages(
    email: String,
    serverMessageIds: List<String>,
    requestType: DeleteRequest
) {
    try {
        val vaultManager = nfalManager.createVaultManager()

        vaultManager.ingestDelete(email, serverMessageIds, requestType == DeleteRequest.HardDelete)
    } catch (ex: Exception) {
        LogTimber.wtf(ex)
    }
}
