package com.brivirix.hd3.domain.http;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * Header names are matched case-insensitively. Headers keep insertion order, and duplicates are
 * allowed via addHeader.
 */
public class NxConnectionBase {

    /** The list of headers. */
    private List<NxConnectionHeader> mHeaders;

    /** The optional associated entity. */
    private NxEntity mEntity;

    /**
     * Public and possibly null; abort and disconnect check for null before use.
     */
    public ConnectionCloseHandler mConnCloseHandler;

    public NxConnectionBase() {
        mHeaders = Lists.newArrayList();
    }

    /**
     * Removes the first header with the specified name.
     *
     * @param name the header name.
     */
    public void removeHeaders(final String name) {
        if (name == null) {
            return;
        }

        // Only the first match is removed. Later duplicates with the same name stay in the list.
        int removeLocation = -1;
        for (int i = 0; i < mHeaders.size(); i++) {
            final NxConnectionHeader header = mHeaders.get(i);
            if (header.getName().equalsIgnoreCase(name)) {
                removeLocation = i;
                break;
            }
        }

        if (removeLocation != -1) {
            mHeaders.remove(removeLocation);
        }
    }

    /**
     * Adds a header field.
     *
     * @param name the header name.
     * @param value the header value.
     */
    public void addHeader(final String name, final String value) {
        // Null names or values are ignored silently rather than rejected.
        if (name == null || value == null) {
            return;
        }
        mHeaders.add(new NxConnectionHeader(name, value));
    }

    /**
     * Adds a header field.
     *
     * @param header the header.
     */
    public void addHeader(final NxConnectionHeader header) {
        if (header == null) {
            return;
        }
        mHeaders.add(header);
    }

    /**
     * Overrides the value of the given header name.
     *
     * @param name the header name.
     * @param value the header value.
     */
    public void setHeader(final String name, final String value) {
        if (name == null || value == null) {
            return;
        }
        final NxConnectionHeader header = new NxConnectionHeader(name, value);
        // Only the first match is replaced. If duplicates were added earlier, getLastHeader can
        // still return an older value.
        for (int i = 0; i < mHeaders.size(); i++) {
            final NxConnectionHeader h = mHeaders.get(i);
            if (h.getName().equalsIgnoreCase(name)) {
                mHeaders.set(i, header);
                return;
            }
        }
        mHeaders.add(header);
    }

    /**
     * Overrides the value of the given header name.
     *
     * @param header the header.
     */
    public void setHeader(final NxConnectionHeader header) {
        if (header == null) {
            return;
        }
        for (int i = 0; i < mHeaders.size(); i++) {
            final NxConnectionHeader h = mHeaders.get(i);
            if (h.getName().equalsIgnoreCase(header.getName())) {
                mHeaders.set(i, header);
                return;
            }
        }
        mHeaders.add(header);
    }
    /**
     * Overrides all headers.
     *
     * @param headers the headers.
     */
    public void setHeaders(final NxConnectionHeader[] headers) {
        if (headers == null) {
            return;
        }
        // Each header goes through setHeader, so same-named headers are replaced and all others
        // stay. Within the array, a later duplicate wins. Null elements are skipped.
        for (final NxConnectionHeader header : headers) {
            setHeader(header);
        }
    }

    /**
     * Returns all headers.
     *
     * @return the array of header fields.
     */
    public NxConnectionHeader[] getAllHeaders() {
        // Returns a new array, so changing the array leaves the list untouched. The header objects
        // themselves are shared.
        return mHeaders.toArray(new NxConnectionHeader[0]);
    }

    /**
     * Returns the last header field corresponding to the given name.
     *
     * @param name the header name.
     * @return the corresponding header field, or <code>null</code> if there is none.
     */
    public NxConnectionHeader getLastHeader(final String name) {
        if (name == null) {
            return null;
        }
        // Scans from the end, so the most recently added match wins.
        for (int i = mHeaders.size() - 1; i >= 0; i--) {
            final NxConnectionHeader header = mHeaders.get(i);
            if (header.getName().equalsIgnoreCase(name)) {
                return header;
            }
        }
        return null;
    }


    /**
     * Returns the associated entity.
     *
     * @return the entity, or <code>null</code> if there is none.
     */
    public NxEntity getEntity() {
        return mEntity;
    }

    /**
     * Sets the associated entity, overriding any entity already set.
     *
     * @param entity the entity.
     */
    public void setEntity(final NxEntity entity) {
        mEntity = entity;
    }

    public void setConnectionCloseHandler(final ConnectionCloseHandler handler) {
        mConnCloseHandler = handler;
    }

    /**
     * Does nothing when no close handler has been set.
     */
    public void abort() {
        if (mConnCloseHandler != null) {
            mConnCloseHandler.abort();
        }
    }

    public void disconnect() {
        if (mConnCloseHandler != null) {
            mConnCloseHandler.disconnect();
        }
    }

    public interface ConnectionCloseHandler {
        void abort();
        void disconnect();
    }
}
