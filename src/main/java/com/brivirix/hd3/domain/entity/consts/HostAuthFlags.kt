package com.brivirix.hd3.domain.entity.consts

/**
 * HostAuth를 사용하는 프로토콜들에서 공통적으로 사용하는 비트 마스크.
 * SSL/TLS와 SNI를 처리하고 로컬 보안 플래그도 만든다.
 */
object HostAuthFlags {
    const val FLAG_NONE: Int = 0x0

    // Values for FLAGS
    const val FLAG_SSL: Int = (1 shl 0) // use SSL ("Accept all certificates" is @{link #FLAG_TRUST_ALL})

    const val FLAG_TLS: Int = (1 shl 1) // use TLS (if available) ("Accept all certificates" is @{link #FLAG_TRUST_ALL})

    /**
     * SSL or TLS = 3. It isolates the transport security bits from the rest.
     */
    const val SECURE_FLAG_MASK: Int =
        (FLAG_SSL or FLAG_TLS)


    const val FLAG_AUTHENTICATE: Int = (1 shl 2) // use name/password authentication

    const val FLAG_TRUST_ALL: Int =
        (1 shl 3) // trust all certificates when using Secure flags


    const val FLAG_SNI: Int = (1 shl 4)

    const val FLAG_OAUTH: Int = (1 shl 5)

    const val FLAG_MANUAL_IMAP_PREFIX: Int = (1 shl 6)

    /**
     * 1+2+8+16+32+64 = 123. FLAG_AUTHENTICATE (4) is left out of this mask.
     */
    const val USER_CONFIG_MASK: Int =
        (FLAG_SSL or FLAG_TLS or FLAG_TRUST_ALL or FLAG_SNI or FLAG_OAUTH or FLAG_MANUAL_IMAP_PREFIX)
}
