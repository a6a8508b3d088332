package com.brivirix.hd3.domain.entity.consts

/**
 * These codes are whole values compared by equality, not bits. Send errors run 0x00010030 to
 * 0x00010037. Receive errors run 0x3E9 (1001) to 0x3F2 (1010). The numbers in the comments count
 * entries and are not the values.
 */
object EmailSMIMEErrorFlags {
    // 1: no smime error
    const val SMIME_ERROR_NO: Int = 0x00000000

    /**
     * Send Error Type
     */
    // 2: no parties S/MIME-certificates.
    const val SMIME_ERROR_SEND_RECIPIENTS_CERTIFICATE: Int = 0x00010030

    // 3: invalid형식의 파티 S/MIME Certificate
    const val SMIME_ERROR_SEND_INVALID_CERTIFICATES: Int = 0x00010031

    // 4: 암호화 중 오류가 발생하였습니다.
    const val SMIME_ERROR_SEND_ENCRYPT_ERROR: Int = 0x00010032

    // 5: sign 처리 중 오류가 발생하였습니다.
    const val SMIME_ERROR_SEND_SIGN_ERROR: Int = 0x00010033

    // 6: send mail object null;
    const val SMIME_ERROR_SEND_MESSAGE_NULL: Int = 0x00010034

    // 7: 인증서가 없습니다
    const val SMIME_ERROR_SEND_PERSONAL_CERTIFICATE_NOT_FOUND: Int = 0x00010035

    // 8:인증서가 만료되었습니다.
    const val SMIME_ERROR_SEND_EXPIRED_CERTIFICATE: Int = 0x00010036

    // 9:Soft certificates are not allowed
    const val SMIME_ERROR_SEND_SOFT_CERTS_NOT_ALLOWED: Int = 0x00010037

    /**
     * Receive Error Type
     */
    // 10: S/MIME 메일이 아닙니다.
    const val SMIME_ERROR_RECEIVE_NO_SMIME_MESSAGE: Int = 0x000003E9

    // 11: 복호화 중 오류가 발생하였습니다.(1)
    const val SMIME_ERROR_RECEIVE_DECRYPTING_CMS_USING_PRIVATE_KEY: Int = 0x000003EA

    // 12: 복호화 중 오류가 발생하였습니다.(2)
    const val SMIME_ERROR_RECEIVE_UNKNOWN_ENCRYPT_PROTOCOL: Int = 0x000003EB

    // 13: 복호화 중 오류가 발생하였습니다.(3)
    const val SMIME_ERROR_RECEIVE_CMS_DECRYPT: Int = 0x000003EC

    // 14: 지원되지 않는 comressed 메일입니다.
    const val SMIME_ERROR_RECEIVE_NOT_SUPPORTED_COMPRESSED_MESSAGE: Int = 0x000003ED

    // 15: 인증서가 없습니다.
    const val SMIME_ERROR_RECEIVE_NOT_CERTIFICATE_NOT_FOUND: Int = 0x000003EE

    // 16: S/MIME fetching 실패
    const val SMIME_ERROR_RECEIVE_SMIME_FETCH: Int = 0x000003EF

    // 17: 해당 메일을 decrypt 하기 위해서는 반드시 S/MIME 인증서 등록이 필요해요
    const val SMIME_ERROR_RECEIVE_NEED_PERSONAL_CERTIFICATE_FOR_DECRYPT: Int = 0x000003F0

    /**
     * 0x3F1 = 1009, the next code after the numbered receive errors.
     */
    const val SMIME_ERROR_RECEIVE_NETWORK_DISCONNECTED: Int = 0x000003F1

    /**
     * 0x3F2 = 1010. It falls in the receive range even though RECEIVE is not in its name.
     */
    const val SMIME_ERROR_INVALID_MIME: Int = 0x000003F2
}
