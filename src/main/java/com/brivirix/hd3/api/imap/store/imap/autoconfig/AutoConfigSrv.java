/*
 * Finds mail server settings for a domain from DNS SRV records. findProviderInfo queries
 * _submission first and stops if nothing is found. It then prefers _imaps (SSL/TLS) and falls back
 * to _imap (STARTTLS). Both record lists go to parse, which takes the record dnsChoose selects
 * from each and fills a ProviderInfo. Any exception during this returns null.
 */
package com.brivirix.hd3.api.imap.store.imap.autoconfig;

import android.content.Context;

import com.google.common.collect.Lists;
import com.brivirix.hd3.api.dns.NxDnsLookup;
import com.brivirix.hd3.api.dns.SRVRecord;
import com.brivirix.hd3.domain.manager.DNSManager;

import java.util.List;

public class AutoConfigSrv extends AutoConfig {

    private DNSManager dnsManager;

    public AutoConfigSrv(Context context, DNSManager dnsManager) {
        super(context);
        this.dnsManager = dnsManager;
    }

    @Override
    protected String getName() {
        return "AutoConfigSrv";
    }

    @Override
    protected String getMethod() {
        return null;
    }

    public ProviderInfo findProviderInfo(String domain) {
        NxDnsLookup lookup = new NxDnsLookup(dnsManager, domain);

        List<SRVRecord> submissionRecords;
        List<SRVRecord> incomingRecords = Lists.newArrayList();
        List<SRVRecord> outgoingRecords;

        try {
            outgoingRecords = lookup.lookupSRV("_submission", "_tcp");
            // Without a submission server there is no usable outgoing config, so no IMAP lookup is
            // made.
            if (outgoingRecords.isEmpty()) {
                return null;
            }

            submissionRecords = outgoingRecords;
            incomingRecords.addAll(lookup.lookupSRV("_imaps", "_tcp"));
            ProviderInfo info;

            if (!incomingRecords.isEmpty()) {
                // Parse SSL/TLS
                info = parse(incomingRecords, submissionRecords);
                info.incomingSocketType = ProviderInfo.SOCKET_TYPE_SSL_OR_TLS;
                info.incomingType = ProviderInfo.INCOMING_TYPE_IMAP;
            } else {
                // Plain _imap is queried only when _imaps returned nothing; its servers are marked
                // STARTTLS rather than SSL/TLS.
                incomingRecords.addAll(lookup.lookupSRV("_imap", "_tcp"));

                info = parse(incomingRecords, submissionRecords);
                info.incomingSocketType = ProviderInfo.SOCKET_TYPE_STARTTLS;
                info.incomingType = ProviderInfo.INCOMING_TYPE_IMAP;
            }

            // If the _imap lookup was also empty, parse returned an empty ProviderInfo; this check
            // discards it so the caller gets null instead.
            if (!outgoingRecords.isEmpty() && !incomingRecords.isEmpty()) {
                return info;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Returns an empty ProviderInfo when input is empty or nothing is chosen from it, and null
     * when no submission record is chosen.
     */
    public ProviderInfo parse(List<SRVRecord> input, List<SRVRecord> submissionInput) {
        ProviderInfo info = new ProviderInfo();

        if (input.isEmpty()) {
            return info;
        }

        SRVRecord record = dnsChoose(input);
        if (record == null) {
            return info;
        }

        info.incomingPort = record.getPort();
        info.incomingAddr = record.getTarget();

        SRVRecord re = dnsChoose(submissionInput);

        if (re != null) {
            info.outgoingAddr = re.getTarget();
            info.outgoingSocketType = ProviderInfo.SOCKET_TYPE_STARTTLS;
            info.outgoingType = ProviderInfo.OUTGOING_TYPE_SMTP;
            info.outgoingPort = re.getPort();
        } else {
           return null;
        }

        // The templates are reached only once both incoming and outgoing servers are set.
        info.incomingUsernameTemplate = ProviderInfo.USERNAME_TEMPLATE_SRV;
        info.outgoingUsernameTemplate = ProviderInfo.USERNAME_TEMPLATE_SRV;

        return info;
    }
}
