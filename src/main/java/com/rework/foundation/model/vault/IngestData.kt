package com.rework.foundation.model.vault

/** One message handed to the vault service for indexing. */
data class IngestData(
    val subject: String,
    val body: String,
    val from: String,
    val userEmail: String,
    val to: List<String>,
    val cc: List<String>,
    val messageId: String,
    val sentDate: String,
)

/** Asks the vault service to index an IMAP mailbox again, logging in with these settings. */
data class IngestImapRetry(
    val host: String,
    val port: Int,
    val userName: String,
    val isSsl: Boolean,
    val authType: String,
    val password: String?,
    val oAuthToken: String?,
    val days: Int,
    val source: String?,
)

/** Asks the vault service to index a Gmail mailbox again with the user's token. */
data class IngestGmailRetry(
    val email: String,
    val accessToken: String,
    val days: Int,
    val source: String?,
)
