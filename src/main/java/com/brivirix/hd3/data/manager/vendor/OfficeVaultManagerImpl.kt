/*
 * Sends a user's mail and mail-account details to the vault service as JSON posts. Every call goes
 * through send, which reduces the outcome to a Boolean: true when the post returned and false when
 * the service answered with an error. The ingest calls pass message content or the credentials
 * needed to fetch mail. Restore and delete act on server message ids.
 */
package com.brivirix.hd3.data.manager.vendor

import com.rework.foundation.model.vault.IngestData
import com.rework.foundation.model.vault.IngestGmailRetry
import com.rework.foundation.model.vault.IngestImapRetry
import com.rework.foundation.service.vault.manager.OfficeVaultManager
import org.json.JSONArray
import org.json.JSONObject

/** The vault service that indexes a user's mail for the AI agent; each call tells whether the service took it. */
internal class OfficeVaultManagerImpl(private val api: VendorApi) : OfficeVaultManager {

    /**
     * Only VendorResponseException becomes false. Network errors and other exceptions reach the
     * caller.
     */
    private fun send(path: String, body: JSONObject): Boolean = try {
        api.post(path, body)
        true
    } catch (e: VendorResponseException) {
        false
    }

    override suspend fun ingestData(data: IngestData): Boolean = with(data) {
        // Recipients become JSON arrays. Null scalar fields drop their keys, because org.json
        // removes keys put with null.
        send("ingest", JSONObject().put("subject", subject).put("body", body).put("from", from).put("userEmail", userEmail).put("to", JSONArray(to))
            .put("cc", JSONArray(cc)).put("messageId", messageId).put("sentDate", sentDate))
    }

    override suspend fun ingestImapRetry(retry: IngestImapRetry): Boolean = with(retry) {
        // Credentials go in the body: a password or an OAuth token, whichever is set, since a null
        // value drops its key.
        send("ingest/imap", JSONObject().put("host", host).put("port", port).put("userName", userName).put("isSsl", isSsl).put("authType", authType)
            .put("password", password).put("oAuthToken", oAuthToken).put("days", days).put("source", source))
    }

    override suspend fun ingestGmailRetry(retry: IngestGmailRetry): Boolean = with(retry) {
        send("ingest/gmail", JSONObject().put("email", email).put("accessToken", accessToken).put("days", days).put("source", source))
    }

    override suspend fun ingestRestore(email: String, serverMessageIds: List<String>): Boolean =
        send("restore", JSONObject().put("email", email).put("serverMessageIds", JSONArray(serverMessageIds)))

    override suspend fun ingestDelete(email: String, serverMessageIds: List<String>, hardDelete: Boolean): Boolean =
        send("delete", JSONObject().put("email", email).put("serverMessageIds", JSONArray(serverMessageIds)).put("hardDelete", hardDelete))
}
