/*
 * S/MIME state of a message, stored in one Int. The values from 0x10 upward are single bits. The
 * values 0 to 5 and 8 are not all single bits, so bit tests on the low range can match more than
 * one name.
 */
package com.brivirix.hd3.domain.entity.consts

object EmailSMIMEFlags {
    // Empty S/MIME Flags.
    const val SMIME_FLAGS_UNKNOWN: Int = 0x00000000

    // Signed 된 Body Content.
    const val SMIME_FLAGS_SIGNED: Int = 0x00000001

    // Encrypted 된 Body Content.
    const val SMIME_FLAGS_ENCRYPTED: Int = 0x00000002

    // SMIME 원본 데이터가 아직 변환되지 않은 상태.
    const val SMIME_FLAGS_NOT_FETCHED: Int = 0x00000003

    // Sign 된 내용 추출 성공.
    const val SMIME_FLAGS_EXTRACT_SIGN_SUCCESS: Int = 0x00000004

    /**
     * 5 equals SIGNED or EXTRACT_SIGN_SUCCESS (1 or 4). A bit test for either of those also
     * matches this value.
     */
    const val SMIME_FLAGS_CHECK_SIGN: Int = 0x00000005

    const val SMIME_FLAGS_DECRYPT_SUCCESS: Int = 0x00000008

    // 전체 성공.
    const val SMIME_FLAGS_ALL_SUCCESS: Int =
        (SMIME_FLAGS_EXTRACT_SIGN_SUCCESS or SMIME_FLAGS_DECRYPT_SUCCESS)

    /**
     * From here to SMART_CARD, each value is a single bit, from bit 4 up to bit 16.
     */
    const val SMIME_FLAGS_EXTRACT_SIGN_FAILED: Int = 0x00000010

    const val SMIME_FLAGS_DECRYPT_FAILED: Int = 0x00000020

    const val SMIME_FLAGS_COMPRESSED: Int = 0x00000040

    /**
     * 16 or 32 or 64 gives 112. A test with and against 112 is nonzero when any one failure bit is
     * set.
     */
    const val SMIME_FLAGS_ALL_FAILED: Int =
        (SMIME_FLAGS_EXTRACT_SIGN_FAILED or SMIME_FLAGS_DECRYPT_FAILED or SMIME_FLAGS_COMPRESSED)

    /**
     * Separate from the success and failure bits, so it can be set together with either.
     */
    const val SMIME_FLAGS_LOADED: Int = 0x00000080

    const val SMIME_FLAGS_EXPIRED_CERTIFICATE: Int = 0x00000100

    const val SMIME_FLAGS_CERT_AND_SENDER_MISMATCH: Int = 0x00000200

    const val SMIME_FLAGS_UNKNOWN_CERTIFICATE_AUTHORITY: Int = 0x00000400

    const val SMIME_FLAGS_MIME_FETCHING: Int = 0x00000800

    const val SMIME_FLAGS_INVALID_MIME: Int = 0x00001000

    const val SMIME_FLAGS_MODIFY_DRAFT: Int = 0x00002000

    const val SMIME_FLAGS_MODIFIED_MESSAGE: Int = 0x00004000

    const val SMIME_FLAGS_SIGN_VERIFY_FAILED: Int = 0x00008000

    const val SMIME_FLAGS_SMART_CARD: Int = 0x00010000
}
