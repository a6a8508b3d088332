/*
 * Holds one SRV answer that NxDnsLookup builds, with every field final. It neither sorts nor
 * selects, so callers choose records by lowest priority first and, among equal priorities, by
 * weight as RFC 2782 describes.
 */
package com.brivirix.hd3.api.dns;

/**
 * One DNS SRV record (RFC 2782): the service's host and port, with its priority and weight.
 */
public class SRVRecord {
    private final String mTarget;
    private final int mPort;
    private final int mPriority;
    private final int mWeight;

    public SRVRecord(String target, int port, int priority, int weight) {
        mTarget = target;
        mPort = port;
        mPriority = priority;
        mWeight = weight;
    }

    public String getTarget() {
        return mTarget;
    }

    public int getPort() {
        return mPort;
    }

    public int getPriority() {
        return mPriority;
    }

    public int getWeight() {
        return mWeight;
    }
}
