/*
 * Stand-in for the vendor's vault service (part of the vendor replacement, VendorServer), which
 * indexes a user's mail for the AI agent: the messages it is sent, by user and server message id,
 * with their removal (soft, undone by a restore, or hard), and the mailboxes it is asked to index
 * again, kept in memory.
 */
package com.rework.replacement

import org.json.JSONObject

class VaultRoutes : VendorRoutes {
    /** The messages indexed, by user and server message id; a soft-deleted one is flagged "deleted". */
    val messages = mutableMapOf<String, MutableMap<String, JSONObject>>()

    /** The requests to index a mailbox again, as they came, with its kind ("imap" or "gmail") as "mailbox". */
    val retries = mutableListOf<JSONObject>()

    private fun mailbox(email: String) = messages.getOrPut(email.lowercase()) { linkedMapOf() }

    private fun Call.ids() = json().getJSONArray("serverMessageIds").let { ids -> List(ids.length()) { ids.getString(it) } }

    override val routes = listOf(
        Route("POST", "vault/ingest") { call ->
            call.user
            val message = call.json()
            mailbox(message.getString("userEmail"))[message.getString("messageId")] = message
            ok()
        },
        Route("POST", "vault/ingest/{mailbox}") { call ->
            call.user
            if (call.param("mailbox") !in setOf("imap", "gmail")) throw Refused(404, "no mailbox kind ${call.param("mailbox")}")
            retries += call.json().put("mailbox", call.param("mailbox"))
            ok()
        },
        Route("POST", "vault/restore") { call ->
            call.user
            val mailbox = mailbox(call.json().getString("email"))
            call.ids().forEach { mailbox[it]?.remove("deleted") }
            ok()
        },
        Route("POST", "vault/delete") { call ->
            call.user
            val mailbox = mailbox(call.json().getString("email"))
            val hard = call.json().getBoolean("hardDelete")
            call.ids().forEach { if (hard) mailbox.remove(it) else mailbox[it]?.put("deleted", true) }
            ok()
        },
    )
}
