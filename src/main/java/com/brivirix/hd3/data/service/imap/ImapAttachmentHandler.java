/*
 * Runs one blocking IMAP attachment download per call and registers its ImapAttachmentSync under
 * the attachment id for as long as it runs, so that stopAttachment, called from another thread,
 * can force it to stop. The concurrent map is the only state the two methods share.
 */
package com.brivirix.hd3.data.service.imap;

import com.brivirix.hd3.domain.DomainFactory;
import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.entity.AttachmentEntity;
import com.brivirix.hd3.domain.entity.MessageEntity;
import com.brivirix.hd3.domain.status.EmailServiceStatus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads attachments for ImapService through ImapAttachmentSync, one download an attachment, and
 * stops a running one on request.
 */
public class ImapAttachmentHandler {
    private final DomainFactory mDomainFactory;
    /**
     * Entries live only while loadAttachment runs; the finally block removes them whether the
     * download returns or throws.
     */
    private final Map<Long, ImapAttachmentSync> mRunning = new ConcurrentHashMap<>();

    public ImapAttachmentHandler(DomainFactory factory) {
        mDomainFactory = factory;
    }

    /**
     * Downloads the attachment, records it as present locally when it was saved, and publishes its
     * final status (the download's result code, 0 when it was saved) with progress 100 on success. Returns that code, or 65666 when the attachment,
     * its message or its account is gone.
     */
    public int loadAttachment(long attachmentId, boolean background) {
        AttachmentEntity attachment = mDomainFactory.getAttachmentRepository().getAttachment(attachmentId);
        if (attachment == null) {
            return EmailServiceStatus.EAS_CLIENT_ERROR;
        }
        MessageEntity message = mDomainFactory.getMessageRepository().getMessage(attachment.getMessageKey());
        // A missing message leaves the account null, so both cases return the same error.
        AccountEntity account = message == null ? null
                : mDomainFactory.getAccountRepository().getAccount(message.getAccountKey());
        if (account == null) {
            return EmailServiceStatus.EAS_CLIENT_ERROR;
        }
        ImapAttachmentSync sync = new ImapAttachmentSync(mDomainFactory.getContext(), account, mDomainFactory);
        // Registered before the download starts, so a stop request arriving during it reaches this
        // sync; one arriving earlier finds nothing.
        mRunning.put(attachmentId, sync);
        try {
            int result = sync.download(attachment, background);
            if (result == 0) {
                // present locally now (ui state 3): the file the download saved it to
                mDomainFactory.getAttachmentRepository().updateSaveAttachment(attachment.getMimeType(),
                        (int) attachment.getSize(), attachment.getContentUri(), 3, attachmentId);
            }
            // Published for every outcome: progress 100 only with result 0, otherwise 0 together
            // with the failing code.
            sync.doStatusCallback(attachment.getMessageKey(), attachmentId, attachment.getSize(), result,
                    result == 0 ? 100 : 0);
            return result;
        } finally {
            mRunning.remove(attachmentId);
        }
    }

    public void stopAttachment(long attachmentId) {
        // Nothing happens when the attachment is not downloading, including after its load has
        // finished.
        ImapAttachmentSync sync = mRunning.get(attachmentId);
        if (sync != null) {
            sync.forceStop();
        }
    }
}
