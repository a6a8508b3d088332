/*
 * Contract for downloading an AttachmentEntity in the foreground or background and returning an
 * int result. It also has a force stop and methods that push progress and status callbacks.
 */
package com.brivirix.hd3.domain.model;

import com.brivirix.hd3.domain.entity.AttachmentEntity;

public interface AttachmentDownloader {
    int download(final AttachmentEntity attachment, final boolean background);

    void forceStop();

    void doProgressCallback(final long attachmentId, final long bytesDone,
            final long totalBytes, final int status);

    void doStatusCallback(final long attachmentId, final long bytesDone, final long totalBytes,
            final int status, final int reply);
}
