/*
 * Downloads one attachment for the account by running a fetch job, and reports progress to the
 * callback given at construction. download chooses the job type, connects a progress stream to
 * doProgressCallback and to the force-stop flag, and turns any failure into a status code.
 * forceStop can be called while a download runs: it sets the force-stop flag, aborts any pending
 * request through the base class and interrupts the job stored in fetchAttachment.
 */
package com.brivirix.hd3.api.gsuite.ops;

import android.content.Context;

import com.brivirix.hd3.LogTimber;
import com.brivirix.hd3.api.base.http.NxProgressStreamCallback;
import com.brivirix.hd3.api.base.ops.AttachmentProgressStreamCallback;
import com.brivirix.hd3.api.gsuite.exception.GoogleCommonException;
import com.brivirix.hd3.api.gsuite.job.AbstractJob;
import com.brivirix.hd3.api.gsuite.job.GmailJobFetchAttachment;
import com.brivirix.hd3.api.gsuite.job.GmailJobFetchDriveAttachment;
import com.brivirix.hd3.domain.DomainFactory;
import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.entity.AttachmentEntity;
import com.brivirix.hd3.domain.http.CommandAlarm;
import com.brivirix.hd3.domain.model.AttachmentDownloadCallback;
import com.brivirix.hd3.domain.model.AttachmentDownloader;
import com.brivirix.hd3.domain.status.EmailServiceStatus;

import java.util.Properties;

import kotlin.Unit;

public class GmailAttachmentSync extends GmailOperation implements AttachmentDownloader {

    private final static String TAG = "EWSAttachmentSync";
    private final AttachmentDownloadCallback callback;
    /**
     * Holds the job of the latest download call, so forceStop can interrupt it; it stays null
     * until download builds a job.
     */
    private AbstractJob fetchAttachment;

    public GmailAttachmentSync(Context context, AccountEntity account, CommandAlarm commandAlarm, AttachmentDownloadCallback callback, DomainFactory factory) {
        super(context, account, commandAlarm, factory);
        this.callback = callback;
    }

    @Override
    public int download(AttachmentEntity att, boolean background) {
        LogTimber.tag(TAG).v("download()");
        // The base class sets the stopped state when abort runs with no pending request, or when a
        // stopped request completes, so a stopped instance returns CANCELED_BY_USER before
        // building any job.
        if (isStopped()) {
            return EmailServiceStatus.GeneralErrors.CANCELED_BY_USER;
        }

        // The progress listener is a Kotlin function type, so the lambda returns Unit.INSTANCE;
        // this::isInterrupted lets the stream poll the flag that forceStop sets.
        NxProgressStreamCallback progressCallback = new AttachmentProgressStreamCallback(att, (attachment, progress) -> {
            doProgressCallback(attachment.getMessageKey(), attachment.getId(), attachment.getSize(), progress);
            return Unit.INSTANCE;
        }, this::isInterrupted);

        // Attachments tied to a message use GmailJobFetchAttachment, and all others use
        // GmailJobFetchDriveAttachment.
        if ((att.isAssociatedWithMessage())) {
            fetchAttachment = new GmailJobFetchAttachment(mContext, this, att, mDomainFactory, progressCallback);
        } else {
            fetchAttachment = new GmailJobFetchDriveAttachment(mContext, this, att, mDomainFactory, progressCallback);
        }
        fetchAttachment.setTrySyncAtException(false);
        int statusCode;
        try {
            statusCode = fetchAttachment.run(mAccount, (Properties) null);
        } catch (GoogleCommonException e) {
            e.printStackTrace();
            statusCode = e.getStatusCode();
        } catch (Exception e) {
            e.printStackTrace();
            statusCode = EmailServiceStatus.EAS_CLIENT_ERROR;
        }

        return statusCode;
    }

    @Override
    public void forceStop() {
        super.forceStop();

        LogTimber.tag(TAG).v("forceStop()");
        abort();

        // The null check covers a forceStop that arrives before any download has created a job.
        if (fetchAttachment != null) {
            fetchAttachment.interrupted();
        }
    }

    public void doProgressCallback(long messageKey, long attachmentId, long attachmentSize, int progress) {
        LogTimber.tag(TAG).v("doProgressCallback()");
        // Progress updates are always sent with status 1.
        doStatusCallback(messageKey, attachmentId, attachmentSize, 1, progress);
    }

    public void doStatusCallback(long messageKey, long attachmentId, long attachmentSize, int status, int progress) {
        LogTimber.tag(TAG).v("doStatusCallback()");
        final AttachmentDownloadCallback cb = callback;
        if (cb != null) {
            // Exceptions thrown by the listener are only logged, so a failing listener cannot end
            // the download.
            try {
                cb.loadAttachmentStatus(messageKey, attachmentId, attachmentSize, status, progress);
            } catch (Exception e) {
                LogTimber.tag(TAG).v("RemoteException in loadAttachment: %s", e.getMessage());
            }
        }
    }
}
