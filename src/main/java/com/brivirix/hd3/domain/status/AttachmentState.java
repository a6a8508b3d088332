package com.brivirix.hd3.domain.status;

/**
 * Attachment Download State.
 */
public final class AttachmentState {
    /**
     * not saved.
     */
    public static final int NOT_SAVED = 0;
    /**
     * failed.
     */
    public static final int FAILED = 1;
    /**
     * is downloading.
     */
    public static final int DOWNLOADING = 2;
    /**
     * download completed.
     */
    public static final int SAVED = 3;
    /**
     * re-downloading.
     */
    public static final int REDOWNLOADING = 4;
    /**
     * paused download.
     */
    public static final int PAUSED = 5;

    /**
     * attachment was temporarily saved.
     */
    public static final int TEMP_SAVED = 6;

    /**
     * The class holds only constants and is never instantiated. The values 0 to 6 are exclusive
     * states compared with ==, not bit flags that can be ORed.
     */
    private AttachmentState() {
    }
}
