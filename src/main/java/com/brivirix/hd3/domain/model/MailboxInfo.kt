/*
 * Carries one mailbox's identity, ownership, flags, permission and color as an immutable value. It
 * has a custom hash, a readable string form, and a helper that looks up an id in a list.
 */
package com.brivirix.hd3.domain.model

import com.google.common.base.Objects

data class MailboxInfo(
    val id: Long,
    val accountId: Long,
    val type: Int,
    val name: String?,
    val serverId: String?,
    val flags: Int,
    val sharedFlags: Int,
    val permission: String?,
    val color: Int
) {
    /**
     * Hashes only id, type, name and serverId, while the generated equals compares all nine
     * fields; equal objects still hash alike because the hashed fields are a subset.
     */
    override fun hashCode(): Int {
        return Objects.hashCode(id, type, name, serverId)
    }

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("[MailboxInfo: id=")
        sb.append(id)
        sb.append(", type=")
        sb.append(type)
        sb.append(", name=")
        sb.append(name)
        sb.append(", serverId=")
        sb.append(serverId)
        sb.append(", accountId=")
        sb.append(accountId)
        sb.append(", flags=")
        sb.append(flags)
        sb.append(", sharedFlags=")
        sb.append(sharedFlags)
        sb.append(", permission=")
        sb.append(permission)
        sb.append(", color=")
        sb.append(color)
        sb.append("]")
        return sb.toString()
    }

    companion object {
        fun hasMailbox(infos: ArrayList<MailboxInfo>, mailboxId: Long): Boolean {
            infos.forEach { info ->
                if (info.id == mailboxId) {
                    return true
                }
            }
            return false
        }
    }
}
