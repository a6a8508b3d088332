package com.brivirix.hd3.domain.model;

import com.brivirix.hd3.domain.entity.AttachmentEntity;

import java.util.Objects;

/**
 * Class describing a request to load a single attachment.
 * This includes the data needed to download and place the attachment once the data is download.
 */

public class PartRequest extends Request {

    public final AttachmentEntity mAttachment;
    public final String mDestination;
    public final String mContentUriString;
    public final String mLocation;

    /**
     * The attachment must not be null. Its message key becomes the request id, and its location is
     * read once here, so later changes to it are not seen.
     */
    public PartRequest(final AttachmentEntity _att,
                       final String _destination,
                       final String _contentUriString) {
        super(_att.getMessageKey());
        mAttachment = _att;
        mLocation = mAttachment.getLocation();
        mDestination = _destination;
        mContentUriString = _contentUriString;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PartRequest)) {
            return false;
        }
        // Equal when both refer to the same attachment id, whatever the destination or content
        // URI; a set therefore keeps one request per attachment.
        return ((PartRequest) o).mAttachment.getId() == mAttachment.getId();
    }

    @Override
    public int hashCode() {
        return Objects.hash(mAttachment.getId());
    }
}
