package com.brivirix.hd3.domain.http;

import java.net.URI;

public class NxConnectionRequestBase extends NxConnectionBase {
    public static final String HTTP_VERSION_1_1 = "HTTP/1.1";

    public static final String METHOD_POST = "POST";
    public static final String METHOD_GET = "GET";
    public static final String METHOD_OPTIONS = "OPTIONS";

    /**
     * Stays null until setURI is called.
     */
    private URI mURI;
    private final String mMethod;

    /**
     * Creates a request with the specified method.
     *
     * @param method the request method.
     */
    public NxConnectionRequestBase(final String method) {
        super();
        mMethod = method;
    }

    /**
     * Always HTTP/1.1 here; subclasses may override.
     */
    public String getProtocolVersion() {
        return HTTP_VERSION_1_1;
    }

    /**
     * Sets the request URI.
     *
     * @param uri the request URI.
     */
    public void setURI(final URI uri) {
        mURI = uri;
    }

    /**
     * Returns the request URI.
     *
     * @return the request URI.
     */
    public URI getURI() {
        return mURI;
    }


    /**
     * Returns the request line of this request.
     *
     * @return the request line.
     */
    public NxRequestLine getRequestLine() {
        // setURI must be called first; with a null URI this throws NullPointerException.
        return new NxRequestLine(mMethod, mURI.toString(), getProtocolVersion());
    }

    public String getMethod() {
        return mMethod;
    }
}
