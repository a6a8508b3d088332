package com.brivirix.hd3.domain.model;

/**
 * AttachmentDownloadCallback.
 */
public interface AttachmentDownloadCallback {
    /**
     * Handle the attachment status's change.
     * @param attachmentId Attachment id is the changing one.
     * @param bytesDone loaded bytes,
     * @param totalBytes total bytes of the attachment.
     * @param status status of the attachment.
     * @param errorCode error code.
     */
    void loadAttachmentStatus(long attachmentId, long bytesDone, long totalBytes, int status, int errorCode);
}
