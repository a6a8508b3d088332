package com.brivirix.hd3.domain.utils.mime.mail;

/**
 * The X_ constants are local flags, as their own notes state.
 */
public enum Flag {
    DELETED,

    SEEN,

    ANSWERED,

    FORWARD,

    FLAGGED,

    DRAFT,

    RECENT,

    /**
     * Local only flag: message has been destroyed.
     */
    X_DESTROYED,

    /**
     * Local only flag: message has failed to send.
     */
    X_SEND_FAILED,

    /**
     * Local only flag: message is in the process of being sent.
     */
    X_SEND_IN_PROGRESS,

    /**
     * Local only flag indicating that the entire message has been downloaded.
     */
    X_DOWNLOADED_FULL,
    /**
     * Local flag indicating that only part of the message has been downloaded.
     */
    X_DOWNLOADED_PARTIAL,

    X_STORE_1,
    X_STORE_2;
}
