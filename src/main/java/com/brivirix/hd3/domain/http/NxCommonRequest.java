/*
 * Request base that adds a stop flag on top of a connection request built with an HTTP method.
 */
package com.brivirix.hd3.domain.http;

public abstract class NxCommonRequest extends NxConnectionRequestBase {
    protected static final boolean SUPPORT_GZIP_COMPRESSION = true;

    protected static final int MAX_DEVICE_ID_LENGTH = 17;
    protected static final boolean USE_OLD_URI_FORMAT = false;

    private boolean mStop = false;

    public NxCommonRequest(final String method) {
        super(method);
    }

    public boolean isStop() {
        return mStop;
    }

    /**
     * Aborts through the close handler first, then sets the flag, so isStop becomes true even when
     * no handler is set.
     */
    public void stop() {
        abort();
        mStop = true;
    }
}
