/*
 * Holds one certificate entry of a resolve-recipients response: a certificate count, a recipient
 * count, a status and two lists of certificate strings. Both constructors leave the two lists
 * non-null and empty unless data is supplied, so readers can iterate them without a null check.
 */
package com.brivirix.hd3.domain.model.resolverecipient;

import com.rework.foundation.platform.Parcelable;

import java.util.ArrayList;
import java.util.List;

public final class Certificate implements Parcelable {

    public int mCertificateCount;
    public int mRecipientCount;
    /**
     * status value for this response
     */
    public int mStatus;

    public List<String> mCertificate;

    public List<String> mMiniCertificate;

    public Certificate() {
        mCertificate = new ArrayList<>();
        mMiniCertificate = new ArrayList<>();
    }

    public Certificate(int certificateCount, int recipientCount, int status, List<String> certificate, List<String> miniCertificate) {
        mCertificateCount = certificateCount;
        mRecipientCount = recipientCount;
        mStatus = status;

        // The list is a new ArrayList filled element by element, so later adds or removes on the
        // caller's list do not reach this object; a null argument leaves it empty.
        mCertificate = new ArrayList<>();
        if (certificate != null) {
            for (String data : certificate) {
                mCertificate.add(data);
            }
        }

        mMiniCertificate = new ArrayList<>();
        if (miniCertificate != null) {
            for (String data : miniCertificate) {
                mMiniCertificate.add(data);
            }
        }
    }
}
