/*
 * Lists S/MIME outcomes, each tied to a fixed int code: success and failures of the high-level
 * operations use non-negative codes, while lower-level crypto and parsing errors use negative
 * ones. from turns a code back into a constant, toLegacyStatus maps a status to an older UI code,
 * and isPINFailed picks out PIN-related failures.
 */
package com.brivirix.hd3.domain.model.smime;

import com.brivirix.hd3.domain.debug.NPDebug;

/**
 * The list of the SMIME Errors.
 */
public enum SMIMEStatus {
    SUCCESS(0),
    SUCCESS_GET_CERT(1),
    SMIME_NOT_USE_PERSONAL_KEY(2),
    SMIME_SOFT_CERTS_NOT_ALLOWED(3),
    SMIME_SIGN_FAILED(4),
    SMIME_ENCRYPT_FAILED(5),
    SMIME_UNKNOWN(6),
    SMIME_MESSAGE_NOT_FOUND(7),
    SMIME_GENERATE_FAILED(8),
    SMIME_UNSPECIFIED_FAILED(9),
    SMIME_RECIPIENTS_CERTIFICATE_ERROR(10),
    SMIME_PERSONAL_CERTIFICATE_NOT_FOUND(11),
    SMIME_INVALID_PUBLIC_CERTIFICATE(12),
    SMIME_AUTHENTICATE_TRIED_LEFT_FAILED(13),
    SMIME_AUTHENTICATE_BUFFER_IS_NULL_FAILED(14),
    SMIME_AUTHENTICATE_INVALID_DATA_FAILED(15),
    SMIME_AUTHENTICATE_INVALID_DATA_PIN_FAILED(16),
    SMIME_AUTHENTICATE_CREDENTIAL_LOCKED_FAILED(17),
    SMIME_AUTHENTICATE_TRANSMIT_ERROR_FAILED(18),
    SMIME_AUTHENTICATE_UNKNOWN_FAILED(19),
    SMIME_READ_MY_CERT_ERROR(20),
    ERR_LOAD_CERTIFICATE(-1),
    ERR_LOAD_PRIVATE_KEY(-2),
    ERR_IO_EXCEPTION(-3),
    ERR_LOAD_SMIME_DATA(-4),
    ERR_DECRYPTING_CMS_USING_PRIVATE_KEY(-5),
    ERR_DECRYPTING_CMS_STRUCTURE(-6),
    ERR_BIO_EXCEPTION(-7),
    ERR_READ_PEM(-8),
    ERR_SMIME_READ_CMS(-9),
    ERR_CMS_DECRYPT(-10),
    ERR_X509_STROE_ADD(-11),
    ERR_CMS_VERIFY(-12),
    ERR_CMS_GET_CERTS(-13),
    ERR_READING_PKCS12(-14),
    ERR_PARSING_PKCS12(-15),
    ERR_CMS_SIGN(-16),
    ERR_SMIME_WRITE_CMS(-17),
    ERR_CMS_ENCRYPT(-18),
    ERR_CERT_BIO_EXCEPTION(-19),
    ERR_PEM_READ_X509(-20),
    ERR_SK_X509_PUSH(-21),
    ERR_UNKNOWN(-22),
    ERR_NO_MIMEFILE(-23),
    ERR_UNKNOWN_ENCRYPTION_PROTOCOL(-24),
    ERR_NOT_SUPPORTED_COMPRESSED_MESSAGE(-25),
    ERR_LOAD_LIB_SYSTEM_LIB_CRYPTO(-26),
    ERR_NO_MATCHING_RECIPIENT(-29),
    ERR_ASN1_GET_ERROR_TOO_LONG(-30),
    ERR_INVALID_MIME_TYPE(-32),
    ERR_NOT_DER_ENCODED(-33),
    ERR_CMS_DECOMPRESSED(-34),
    ERR_NOT_SMIME_MIME_TYPE(-35);

    private final int value;

    SMIMEStatus(int value) {
        this.value = value;
    }

    /**
     * Does a linear search by code; codes that are not listed, such as -27, -28 or -31, throw
     * whatever NPDebug.shouldNotBeHere() returns.
     */
    public static SMIMEStatus from(int value) {
        final SMIMEStatus[] items = values();
        for (SMIMEStatus type : items) {
            if (type.value == value) {
                return type;
            }
        }

        throw NPDebug.shouldNotBeHere();
    }

    /**
     * Converts the status to the legacy UI status code.
     */
    public int toLegacyStatus() {
        // Only five constants have their own code; all others, including SUCCESS_GET_CERT and
        // every negative error, map to 0x00010060.
        switch(this) {
            case SUCCESS:
                return 0;
            case SMIME_NOT_USE_PERSONAL_KEY:
                return 0x00010035;
            case SMIME_ENCRYPT_FAILED:
                return 0x00010032;
            case SMIME_SIGN_FAILED:
                return 0x00010033;
            case SMIME_SOFT_CERTS_NOT_ALLOWED:
                return 0x00010037;
            default:
                return 0x00010060;
        }
    }

    /**
     * Only these two authentication failures count; SMIME_AUTHENTICATE_CREDENTIAL_LOCKED_FAILED,
     * for example, returns false.
     */
    public boolean isPINFailed() {
        return this == SMIME_AUTHENTICATE_INVALID_DATA_PIN_FAILED ||
                this == SMIME_AUTHENTICATE_TRIED_LEFT_FAILED;
    }

    /**
     * Returns the code that from accepts, so from(s.getValue()) gives s back.
     */
    public int getValue() {
        return value;
    }
}
