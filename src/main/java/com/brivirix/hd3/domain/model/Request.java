/*
 * mMessageId is set once through the subclass constructor and is public, so any holder reads it
 * without a getter.
 */
package com.brivirix.hd3.domain.model;

/**
 * A request queued for one message (fetch its body, an attachment, a meeting response ...);
 * subclasses decide when two requests are the same.
 */
public abstract class Request {
    public final long mMessageId;

    protected Request(long messageId) {
        mMessageId = messageId;
    }
}
