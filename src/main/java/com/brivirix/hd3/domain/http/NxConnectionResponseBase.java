package com.brivirix.hd3.domain.http;

import com.brivirix.hd3.domain.manager.FileManager;

public class NxConnectionResponseBase extends NxConnectionBase {

    /** The status line. */
    private final NxStatusLine mStatusLine;

    /**
     * Exposed only to subclasses through getFileManager.
     */
    private final FileManager mFileManager;

    /**
     * Creates a response from a status line.
     *
     * @param fileManager the file manager.
     * @param statusLine the status line of the response.
     */
    public NxConnectionResponseBase(final FileManager fileManager, final NxStatusLine statusLine) {
        super();
        mStatusLine = statusLine;
        mFileManager = fileManager;
    }

    public NxStatusLine getStatusLine() {
        return mStatusLine;
    }

    protected final FileManager getFileManager() {
        return mFileManager;
    }
}
