/*
 * Message flags, each a distinct single bit except SMIME_FLAGS_UNKNOWN at zero, so a set of them
 * folds into one int mask.
 */
package com.brivirix.hd3.domain.model.smime;

import java.util.Set;

public enum  SMIMEResult {
    /**
     * The bit mask of the message flags used to indicate properties of the message.
     */
    SMIME_FLAGS_UNKNOWN(0x0000),
    SMIME_FLAGS_SIGNED(0x0001),
    SMIME_FLAGS_ENCRYPTED(0x0002),
    SMIME_FLAGS_EXTRACT_SIGN_SUCCESS(0x0004),
    SMIME_FLAGS_DECRYPT_SUCCESS(0x0008),
    SMIME_FLAGS_EXTRACT_SIGN_FAILED(0x0010),
    SMIME_FLAGS_DECRYPT_FAILED(0x0020),
    SMIME_FLAGS_COMPRESSED(0x0040),
    SMIME_FLAGS_LOADED(0x0080),
    SMIME_FLAGS_EXPIRED_CERTIFICATE(0x0100),
    SMIME_FLAGS_CERT_AND_SENDER_MISMATCH(0x0200),
    SMIME_FLAGS_UNKNOWN_CERTIFICATE_AUTHORITY(0x0400),
    SMIME_FLAGS_MIME_FETCHING(0x0800),
    SMIME_FLAGS_INVALID_MIME(0x1000),
    SMIME_FLAGS_MODIFY_DRAFT(0x2000),
    SMIME_FLAGS_MODIFIED_MESSAGE(0x4000),
    SMIME_FLAGS_SIGN_VERIFY_FAILED(0x8000),
    SMIME_FLAGS_SMART_CARD(0x10000);

    private final int value;

    SMIMEResult(int value) {
        this.value = value;
    }

    /**
     * ORs the bits of every member: {SIGNED, SIGN_VERIFY_FAILED} gives 0x0001 | 0x8000 = 0x8001.
     * An empty set gives 0, and SMIME_FLAGS_UNKNOWN adds nothing.
     */
    public static int toValue(Set<SMIMEResult> results) {
        int bits = 0;
        for (SMIMEResult result : results) {
            bits |= result.value;
        }

        return bits;
    }
}
