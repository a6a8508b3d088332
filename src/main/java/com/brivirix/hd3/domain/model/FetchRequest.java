/*
 * Request to fetch one message in a given format, optionally marked as an EWS fetch, with equality
 * decided by message id and that flag alone.
 */
package com.brivirix.hd3.domain.model;

import com.brivirix.hd3.domain.entity.MessageEntity;

public class FetchRequest extends Request {

    private final MessageEntity message;

    private final int messageFormat;

    private boolean ewsFetch;

    public FetchRequest(long messageId, int messageFormat) {
        super(messageId);
        // Built from an id alone, so getMessage() returns null for this request.
        this.message = null;
        this.messageFormat = messageFormat;
    }

    public FetchRequest(MessageEntity message, int messageFormat) {
        // message must be non-null, since its id is read before the field is set.
        super(message.getId());
        this.message = message;
        this.messageFormat = messageFormat;
    }

    public MessageEntity getMessage() {
        return this.message;
    }

    public boolean isEws() {
        return ewsFetch;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof FetchRequest) {
            FetchRequest dst = (FetchRequest) obj;
            // messageFormat and message are ignored, so two requests for the same id and flag are
            // equal even in different formats.
            return dst.mMessageId == mMessageId && dst.ewsFetch == ewsFetch;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // ewsFetch is left out, so toggling it keeps the hash stable while changing which requests
        // this one equals.
        return (int) mMessageId;
    }

    public void setEwsFetch(boolean ewsFetch) {
        this.ewsFetch = ewsFetch;
    }

    public int getMessageFormat() {
        return this.messageFormat;
    }
}
