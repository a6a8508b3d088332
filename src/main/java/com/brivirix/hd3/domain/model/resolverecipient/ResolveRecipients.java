/*
 * Top-level result of resolving recipients: a status, the mTo string, a recipient count and the
 * Recipient entries. mRecipientCount is stored as passed and is not derived from the list, so the
 * two can differ; a null recipients list yields an empty, non-null list.
 */
package com.brivirix.hd3.domain.model.resolverecipient;

import com.rework.foundation.platform.Parcelable;

import java.util.ArrayList;
import java.util.List;

public final class ResolveRecipients implements Parcelable {

    public int mStatus;
    public int mRecipientCount;
    public String mTo;

    public List<Recipient> mRecipients;

    public ResolveRecipients() {
        mRecipients = new ArrayList<>();
    }

    public ResolveRecipients(int status, String to, int recipientCount, ArrayList<Recipient> recipients) {
        mStatus = status;
        mRecipientCount = recipientCount;
        mTo = to;

        mRecipients = new ArrayList<>();
        if (recipients != null) {
            for (Recipient data : recipients) {
                mRecipients.add(data);
            }
        }

    }
}
