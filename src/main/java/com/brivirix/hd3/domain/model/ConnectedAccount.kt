/*
 * Immutable view of a connected account, built from its packed schema form.
 */
package com.brivirix.hd3.domain.model

import com.brivirix.hd3.domain.entity.schema.NxConnectedAccountPackedString
import kotlin.jvm.JvmStatic

data class ConnectedAccount(
    val accountId: String?,
    val serverId: String?,
    val accountName: String?,
    val smtpAddress: String?,
    val displayName: String?,
    val type: SendMailAsType,
    val primary: Boolean
) {
    companion object {
        @JvmStatic
        fun from(packed: NxConnectedAccountPackedString): ConnectedAccount {
            // The primary SMTP address and user display name fill smtpAddress and displayName, and
            // primary is always false for accounts built this way.
            return ConnectedAccount(
                packed.accountId,
                packed.serverId,
                packed.accountName,
                packed.primarySmtpAddress,
                packed.userDisplayName,
                packed.type,
                false
            )
        }
    }
}
