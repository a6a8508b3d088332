/*
 * Describes one resolved recipient: a type code, display name, email address and the Certificate
 * entries found for it. Both constructors leave mCertificates non-null.
 */
package com.brivirix.hd3.domain.model.resolverecipient;

import com.rework.foundation.platform.Parcelable;

import java.util.ArrayList;
import java.util.List;

public final class Recipient implements Parcelable {

    public int mType;
    /**
     * display name of recipient, which is returned to the client
     */
    public String mDisplayName;
    /**
     * email address that belongs to the recipient
     */
    public String mEmailAddress;

    public List<Certificate> mCertificates;

    public Recipient() {
        mCertificates = new ArrayList<>();
    }

    public Recipient(int type, String displayName, String emailAddress, List<Certificate> certificates) {
        mType = type;
        mDisplayName = displayName;
        mEmailAddress = emailAddress;

        // A new list is built from the argument, so the caller's list can change afterwards
        // without affecting this one, though the Certificate objects themselves are shared; null
        // gives an empty list.
        mCertificates = new ArrayList<>();
        if (certificates != null) {
            for (Certificate data : certificates) {
                mCertificates.add(data);
            }
        }
    }
}
