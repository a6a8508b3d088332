package com.brivirix.hd3.domain.entity.consts

/**
 * This is a bitfield where sign and encrypt combine, e.g. SMIME_USE_SIGN or SMIME_USE_ENCRYPTION =
 * 3.
 */
object AccountSMIMEFlags {

    /**
     * S/MIME service is disabled.
     */
    const val SMIME_USE_NONE = 0

    /**
     * S/MIME sign service is enabled.
     */
    const val SMIME_USE_SIGN = 1

    /**
     * S/MIME encrypt service is enabled.
     */
    const val SMIME_USE_ENCRYPTION = 1 shl 1

    /**
     * S/MIME sign service is enabled but don't have clear text body. ( S/MIME Opaque Signature )
     */
    const val SMIME_USE_SIGN_NO_CLEAR_TEXT = 1 shl 2
}
