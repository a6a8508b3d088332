/*
 * An immutable name and value pair.
 */
package com.brivirix.hd3.domain.http;

/**
 * One HTTP header field of a request or response.
 */
public class NxConnectionHeader implements NxNameValuePair {
    private final String mName;
    private final String mValue;

    public NxConnectionHeader(final String name, final String value) {
        mName = name;
        mValue = value;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        // The header-line form, for example "Content-Type: text/plain". A null value prints as
        // "null".
        return mName + ": " + mValue;
    }
}
