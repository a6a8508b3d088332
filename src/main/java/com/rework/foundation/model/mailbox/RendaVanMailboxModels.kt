/*
 * Value types for managing a workspace's hosted mailbox: its quota and use, send-as aliases,
 * directory recipients, access lists, filter rules and forwarding. Rules and access entries come
 * in pairs: a Data type holding what the user writes, and a stored type that adds the server's id,
 * plus a position in the rule list for filters. Filter conditions and actions are plain strings,
 * and forwarding lists its targets as addresses, so these classes put no rule on their format.
 */
package com.rework.foundation.model.mailbox

/** The hosted mailbox of a workspace account: its quota and use. */
data class RendaVanMailbox(
    val email: String,
    val quotaBytes: Long,
    val usedBytes: Long,
)

/** A send-as alias of the hosted mailbox: [localPart] at the account's domain. */
data class RendaVanAlias(
    val id: Long,
    val name: String?,
    val localPart: String,
    val enabled: Boolean,
)

/** A recipient the hosted-mailbox directory finds. */
data class RendaVanRecipient(val name: String?, val email: String)

/** Whether an access-control entry lets an address through or blocks it. */
enum class RendaVanAclType {
    Allow,
    Block
}

/** An access-control entry as the user writes it. */
data class RendaVanAclData(val type: RendaVanAclType, val email: String)

/** An access-control entry as the server keeps it. */
data class RendaVanAcl(val id: Long, val type: RendaVanAclType, val email: String)

/** A server-side filter rule as the user writes it: what it matches and where matches go. */
data class RendaVanFilterRuleData(
    val name: String,
    val enabled: Boolean,
    val conditions: List<String>,
    val actions: List<String>,
)

/** A server-side filter rule as the server keeps it, at [order] in the rule list. */
data class RendaVanFilterRule(val id: Long, val order: Int, val data: RendaVanFilterRuleData)

/** Forwarding of the hosted mailbox as the user writes it. */
data class RendaVanForwardRuleData(
    val enabled: Boolean,
    val forwardTo: List<String>,
    val keepCopy: Boolean,
)

/** Forwarding of the hosted mailbox as the server keeps it. */
data class RendaVanForwardRule(val id: Long, val data: RendaVanForwardRuleData)
