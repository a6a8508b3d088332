/*
 * Body part that keeps the multipart containing it, returned by getParent.
 */
package com.brivirix.hd3.domain.utils.mime.mail;

public abstract class BodyPart implements Part {
    protected Multipart mParent;

    public Multipart getParent() {
        return mParent;
    }
}
