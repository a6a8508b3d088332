/*
 * Forwards restores of the given server message ids for an email to the vault manager, logging
 * instead of rethrowing any exception.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.LogTimber

suspend fun AiIntelligenceController.ingestRestoreMessages(
    email: String,
    serverMessageIds: List<String>
) {
    try {
        val vaultManager = nfalManager.createVaultManager()

        vaultManager.ingestRestore(email, serverMessageIds)
    } catch (ex: Exception) {
        LogTimber.wtf(ex)
    }
}
