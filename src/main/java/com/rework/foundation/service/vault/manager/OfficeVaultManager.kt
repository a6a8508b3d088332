/*
 * An interface and its inert implementation. A real manager sends mail for indexing, retries
 * failed IMAP or Gmail ingests, and restores or deletes indexed messages by server id, each call
 * reporting success as a Boolean. NoOfficeVaultManager answers false to all of them, so callers
 * see every ingest as not done.
 */
package com.rework.foundation.service.vault.manager

import com.rework.foundation.model.vault.IngestData
import com.rework.foundation.model.vault.IngestGmailRetry
import com.rework.foundation.model.vault.IngestImapRetry

/** Client of the vault service that indexes a user's mail for the AI agent. */
interface OfficeVaultManager {
    suspend fun ingestData(data: IngestData): Boolean

    suspend fun ingestImapRetry(retry: IngestImapRetry): Boolean

    suspend fun ingestGmailRetry(retry: IngestGmailRetry): Boolean

    suspend fun ingestRestore(email: String, serverMessageIds: List<String>): Boolean

    /**
     * hardDelete chooses between the two delete modes for the listed server ids.
     */
    suspend fun ingestDelete(email: String, serverMessageIds: List<String>, hardDelete: Boolean): Boolean
}

/** The vault manager used when none can be created: it indexes nothing. */
object NoOfficeVaultManager : OfficeVaultManager {
    /**
     * False for any input, and nothing is stored or sent.
     */
    override suspend fun ingestData(data: IngestData): Boolean = false
    override suspend fun ingestImapRetry(retry: IngestImapRetry): Boolean = false
    override suspend fun ingestGmailRetry(retry: IngestGmailRetry): Boolean = false
    override suspend fun ingestRestore(email: String, serverMessageIds: List<String>): Boolean = false
    override suspend fun ingestDelete(email: String, serverMessageIds: List<String>, hardDelete: Boolean): Boolean = false
}
