package com.brivirix.hd3.domain.http;

public class NxRequestLine {
    /** The method specification. */
    private final String mMethod;

    /** The request url within the method specification. */
    private final String mUri;

    /** The protocol version */
    private final String mHttpVersion;

    /**
     * Creates a request specification.
     *
     * @param method the request method.
     * @param uri the requested url.
     * @param httpVersion the http version.
     */
    public NxRequestLine(final String method, final String uri, final String httpVersion) {
        mMethod = method;
        mUri = uri;
        mHttpVersion = httpVersion;
    }

    /**
     * Returns the request method.
     *
     * @return the request method.
     */
    public String getMethod() {
        return mMethod;
    }

    /**
     * Returns the request uri.
     *
     * @return the requested url.
     */
    public String getUri() {
        return mUri;
    }

    /**
     * Returns the http version.
     *
     * @return the http version.
     */
    public String getHttpVersion() {
        return mHttpVersion;
    }

    @Override
    public String toString() {
        // Joins the parts with single spaces, for example "POST /x HTTP/1.1".
        final StringBuffer sb = new StringBuffer();
        sb.append(mMethod);
        sb.append(" ");
        sb.append(mUri);
        sb.append(" ");
        sb.append(mHttpVersion);
        return sb.toString();
    }

}
