/*
 * Base for lookup methods that find a domain's mail servers. It holds the Android context that
 * subclasses use and names each method through getName and getMethod.
 */
package com.brivirix.hd3.api.imap.store.imap.autoconfig;

import android.content.Context;

import com.brivirix.hd3.api.dns.SRVRecord;

import java.util.List;

/**
 * A way of finding a mail provider's servers for a domain.
 */
public abstract class AutoConfig {
    protected final Context mContext;

    protected AutoConfig(Context context) {
        mContext = context;
    }

    protected abstract String getName();

    protected abstract String getMethod();

    /**
     * The record to use (RFC 2782): the lowest priority, and of those the highest weight; null
     * for none.
     */
    protected SRVRecord dnsChoose(List<SRVRecord> records) {
        // Ties in priority and weight keep the earlier record, and an empty list gives null. For
        // priority/weight 10/5, 5/1, 5/3 it picks 5/3.
        SRVRecord chosen = null;
        for (SRVRecord record : records) {
            if (chosen == null || record.getPriority() < chosen.getPriority()
                    || (record.getPriority() == chosen.getPriority() && record.getWeight() > chosen.getWeight())) {
                chosen = record;
            }
        }
        return chosen;
    }
}
