package com.brivirix.hd3.domain.http;

public class NxStatusLine {

    /** The protocol version. */
    private final String mProtocolVersion;

    /** The status code. */
    private final int mStatus;

    /** The reason phrase, or <code>null</code> if none. */
    private final String mReason;

    /**
     * Creates a status line with the default HTTP/1.1 version.
     *
     * @param code the status code.
     * @param reason the reason phrase.
     */
    public NxStatusLine(final int code, final String reason) {
        // Delegates with a fixed "HTTP/1.1" version.
        this("HTTP/1.1", code, reason);
    }

    /**
     * Creates a status line.
     *
     * @param protocolVersion the protocol version.
     * @param status the status code.
     * @param reason the reason phrase.
     */
    public NxStatusLine(final String protocolVersion, final int status, final String reason) {
        mProtocolVersion = protocolVersion;
        mStatus = status;
        mReason = reason;
    }

    /**
     * Returns the actual protocol version.
     *
     * @return the protocol version.
     */
    public String getProtocolVersion() {
        return mProtocolVersion;
    }

    /**
     * Returns the status code.
     *
     * @return the status code.
     */
    public int getStatusCode() {
        return mStatus;
    }

    /**
     * Returns the reason phrase.
     *
     * @return the reason phrase, or <code>null</code> if there was none.
     */
    public String getReasonPhrase() {
        return mReason;
    }
    @Override
    public String toString() {
        // Joins the parts with single spaces, for example "HTTP/1.1 200 OK".
        final StringBuffer sb = new StringBuffer();
        sb.append(mProtocolVersion);
        sb.append(" ");
        sb.append(mStatus);
        sb.append(" ");
        sb.append(mReason);
        return sb.toString();
    }
}
