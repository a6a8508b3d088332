/*
 * Single-method hook that receives an attachment id and returns a boolean.
 */
package com.brivirix.hd3.domain.model;

public interface AttachmentDownloadListener {
    boolean onAttachmentCopy(long attachmentId);
}
