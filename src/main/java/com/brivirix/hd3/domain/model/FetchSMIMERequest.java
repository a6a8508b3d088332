/*
 * Request keyed only by message id, equal only to another FetchSMIMERequest with that id and never
 * to a FetchRequest for it.
 */
package com.brivirix.hd3.domain.model;

public class FetchSMIMERequest extends Request {

    public FetchSMIMERequest(long messageId) {
        super(messageId);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof FetchSMIMERequest) {
            FetchSMIMERequest dst = (FetchSMIMERequest) obj;
            return dst.mMessageId == mMessageId;
        }

        return false;
    }

    @Override
    public int hashCode() {
        return (int) mMessageId;
    }
}
