/*
 * Single-method callback passed to IEngineService.loadAttachment, receiving an attachment's status
 * code and progress.
 */
package com.brivirix.hd3.domain.service;

public interface IEmailServiceCallback {
    void loadAttachmentStatus(
            long attachmentId,
            long messageId,
            long accountId,
            int statusCode,
            int progress);
}
