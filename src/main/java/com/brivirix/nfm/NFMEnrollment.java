/*
 * Declares password encoding and decoding with an mdm flag, a setup call taking a Context, a
 * splash activity class lookup, and a Result enum whose constants carry fixed integer codes.
 */
package com.brivirix.nfm;

import android.content.Context;

public interface NFMEnrollment {
    void initialize(Context context);
    String encryptAndEncodePassword(String value, boolean mdm);
    String decodeAndDecryptPassword(String value, boolean mdm);
    Class getSplashActivityClass();

    enum Result {
        AUTHORIZATION_NEEDED(0),
        NOT_LICENSED(1),
        ENROLLMENT_SUCCEEDED(2),
        ENROLLMENT_FAILED(3),
        WRONG_USER(4),
        @Deprecated MDM_ENROLLED(5),
        UNENROLLMENT_SUCCEEDED(6),
        UNENROLLMENT_FAILED(7),
        PENDING(8),
        COMPANY_PORTAL_REQUIRED(9),
        HAS_NOT_PERMISSION(-100);

        private final int mCode;

        Result(int code) {
            mCode = code;
        }

        /**
         * Searches values() linearly by stored code, so fromCode(-100) gives HAS_NOT_PERMISSION
         * and an unmatched code such as 10 gives null.
         */
        public static Result fromCode(int x) {
            Result[] results = values();
            for (int i = 0; i < results.length; i++) {
                if (results[i].mCode == x) {
                    return results[i];
                }
            }
            return null;
        }
    }
}
