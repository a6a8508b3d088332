/*
 * Keeps its body parts in the order they were added and points each added part's mParent at this
 * multipart, so a part can reach its container; getBodyPart throws for an index outside 0 to
 * getCount() minus 1.
 */
package com.brivirix.hd3.domain.utils.mime.mail;

import java.util.ArrayList;

/**
 * A body made of body parts. It has no transfer encoding of its own.
 */
public abstract class Multipart implements Body {
    protected final ArrayList<BodyPart> mParts = new ArrayList<>();

    public void addBodyPart(BodyPart part) {
        mParts.add(part);
        part.mParent = this;
    }

    public BodyPart getBodyPart(int index) {
        return mParts.get(index);
    }

    public int getCount() {
        return mParts.size();
    }

    /**
     * The full multipart content type, boundary included.
     */
    public abstract String getContentType();

    @Override
    public String getEncoding() {
        return null;
    }
}
