/*
 * Describes a stored signature and classifies it by its flags value: pre-defined signatures count
 * as local and read-only, and sync-created ones as Gmail.
 */
package com.brivirix.hd3.domain.model.virtual

data class SignatureItem(
    val id: Long,
    val uid: String,
    val flags: Int,
    val displayName: String,
    val snippet: String,
    val isDefault: Boolean
) {
    fun isReadOnly() = isLocal

    fun isGmail() = flags == SignatureFlags.FLAGS_GMAIL_SYNC_CREATED

    val isLocal: Boolean by lazy {
        flags == SignatureFlags.FLAGS_PRE_DEFINED
    }

    companion object {
        /**
         * Placeholder with id -1 and empty text, marked as user-created.
         */
        val noSignature: SignatureItem =
            SignatureItem(-1, "", flags = SignatureFlags.FLAGS_USER_CREATED, "", "", false)
    }
}
