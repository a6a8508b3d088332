/*
 * Builds a direct-message room id by hashing the workspace id with the participants' emails, so
 * the same people in a workspace always get the same id whatever their order or letter case. The
 * account's own email is added if it is missing, all emails are lowercased and sorted, joined with
 * "+", SHA-256 hashed, hex-encoded and prefixed with "DM:".
 */
package com.brivirix.hd3.domain.model

import java.security.MessageDigest

class PrimaryDirectMessageId(
    override val primaryId: String
) : ChatPrimaryRoomId {
    companion object {
        @JvmStatic
        fun create(
            workspaceId: Int,
            accountEmail: String,
            emails: List<String>
        ): PrimaryDirectMessageId {
            // Both sides are lowercased, so a differently cased copy of the account email is not
            // added a second time.
            val newEmails = if (emails.none { it.lowercase() == accountEmail.lowercase() }) {
                emails.toMutableList().apply { add(accountEmail) }
                    .map { it.lowercase() }
            } else {
                emails.map { it.lowercase() }
            }

            val md = MessageDigest.getInstance("SHA-256")
            // For example, workspace 7 with emails ["B@x", "a@x"] hashes the string "7+a@x+b@x".
            val bytes = (workspaceId.toString() + "+" + newEmails.sorted().joinToString("+")).toByteArray().also {
                md.update(it)
            }
            // The 32-byte digest becomes 64 lowercase hex characters.
            val digest = md.digest().encodeHex()
            return PrimaryDirectMessageId("DM:$digest")
        }

        private val DIGITS_LOWER = charArrayOf(
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
        )

        private fun ByteArray.encodeHex(): String {
            val l = size
            val out = CharArray(l shl 1)

            // two characters form the hex value.
            var i = 0
            var j = 0
            while (i < l) {
                // The high nibble comes first, and masking removes sign extension: byte -1 becomes
                // 0xF0 ushr 4 = 15, which is 'f'.
                out[j++] = DIGITS_LOWER[(0xF0 and this[i].toInt()) ushr 4]
                out[j++] = DIGITS_LOWER[0x0F and this[i].toInt()]
                i++
            }
            return out.concatToString()
        }
    }
}
