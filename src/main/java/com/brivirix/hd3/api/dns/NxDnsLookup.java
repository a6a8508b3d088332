/*
 * Finds SRV records for one mail domain with dnsjava. Each call builds a fresh Lookup for the
 * service name. When the DNS manager reports server addresses for the active link, the first one
 * becomes the resolver; otherwise dnsjava's default resolver is used. Answers become SRVRecord
 * values in the order dnsjava returned them, and root targets are dropped.
 */
package com.brivirix.hd3.api.dns;

import com.brivirix.hd3.domain.manager.DNSManager;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.xbill.DNS.Lookup;
import org.xbill.DNS.Record;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.TextParseException;
import org.xbill.DNS.Type;

/**
 * SRV lookups for a mail domain (dnsjava), asking the DNS servers of the active network where the
 * DNS manager names any, else the system's.
 */
public class NxDnsLookup {
    private final DNSManager mDnsManager;
    private final String mDomain;

    public NxDnsLookup(DNSManager dnsManager, String domain) {
        mDnsManager = dnsManager;
        mDomain = domain;
    }

    /**
     * The records of e.g. "_imaps" "_tcp", so "_imaps._tcp.example.com."; empty when there are
     * none (a target of "." means the service is not offered).
     */
    public List<SRVRecord> lookupSRV(String service, String protocol) throws TextParseException {
        // The trailing dot makes the name absolute, so dnsjava does not append search domains; a
        // name it cannot parse throws TextParseException here.
        Lookup lookup = new Lookup(service + "." + protocol + "." + mDomain + ".", Type.SRV);
        List<InetAddress> servers = mDnsManager != null ? mDnsManager.getDnsLinkProperties() : null;
        if (servers != null && !servers.isEmpty()) {
            // Only the first address is asked; any others are ignored.
            SimpleResolver resolver = new SimpleResolver(servers.get(0));
            lookup.setResolver(resolver);
        }
        List<SRVRecord> records = new ArrayList<>();
        Record[] answers = lookup.run();
        // run() gives null when the lookup fails or finds nothing, and the caller then gets an
        // empty list, never null.
        if (answers == null) {
            return records;
        }
        for (Record answer : answers) {
            // The query asked for Type.SRV, so each answer is cast to dnsjava's SRV record class.
            org.xbill.DNS.SRVRecord srv = (org.xbill.DNS.SRVRecord) answer;
            String target = srv.getTarget().toString(true);
            // toString(true) drops the final dot, so "mail.example.com." becomes
            // "mail.example.com"; the root, printed empty or as ".", stands for no service and is
            // skipped.
            if (!target.isEmpty() && !".".equals(target)) {
                records.add(new SRVRecord(target, srv.getPort(), srv.getPriority(), srv.getWeight()));
            }
        }
        return records;
    }
}
