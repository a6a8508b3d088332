/*
 * Downloads one IMAP attachment into local storage and reports its progress as broker events.
 * download finds the message and the mailbox that holds the bytes, opens that remote folder, then
 * takes one of two paths. fetchFile builds a one-part message locally so the folder fetches only
 * the attachment's section. fetchEml streams a message stored on the server into a cache file.
 * Both paths use a listener from createListener, which throttles progress events through instance
 * fields shared across calls, and download's finally block closes the folder and stream and
 * deletes temp files named with createAttachSuffix.
 */
package com.brivirix.hd3.data.service.imap;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cafe.adriel.broker.GlobalBroker;

import com.brivirix.hd3.LogTimber;
import com.brivirix.hd3.data.TempDirectory;
import com.brivirix.hd3.domain.DomainFactory;
import com.brivirix.hd3.domain.EasConstants;
import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.entity.AttachmentEntity;
import com.brivirix.hd3.domain.entity.MailboxEntity;
import com.brivirix.hd3.domain.entity.MessageEntity;
import com.brivirix.hd3.domain.exception.MessagingException;
import com.brivirix.hd3.domain.manager.FileManager;
import com.brivirix.hd3.domain.model.AttachmentDownloadListener;
import com.brivirix.hd3.domain.model.AttachmentDownloader;
import com.brivirix.hd3.domain.model.eventbus.EventNotification;
import com.brivirix.hd3.domain.platform.Store;
import com.brivirix.hd3.domain.platform.cypher.file.IFile;
import com.brivirix.hd3.domain.repository.MailboxRepository;
import com.brivirix.hd3.domain.repository.MessageRepository;
import com.brivirix.hd3.domain.status.EmailServiceStatus;
import com.brivirix.hd3.domain.utils.MimeTable;
import com.brivirix.hd3.domain.utils.mime.MimeBodyPart;
import com.brivirix.hd3.domain.utils.mime.MimeMultipart;
import com.brivirix.hd3.domain.utils.mime.mail.FetchProfile;
import com.brivirix.hd3.domain.utils.mime.mail.Folder;
import com.brivirix.hd3.domain.utils.mime.mail.Message;

import io.reactivex.annotations.NonNull;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class ImapAttachmentSync implements AttachmentDownloader {
    private static final String TAG = "ImapAttachmentSync";
    /**
     * Lets a visible attachment's progress pass the step check once 5 s have gone by without an
     * event, even if the next percentage step has not been reached.
     */
    private static final long NOTIFY_CALLBACK_TIMEOUT_MILLIS = 5000L;
    /**
     * Used for both background and inline downloads: after the first event, at most one progress
     * event per 10 s.
     */
    private static final long NOTIFY_INLINE_CALLBACK_TIMEOUT_MILLIS = 10000L;
    private static final long NOTIFY_BACKGROUND_CALLBACK_TIMEOUT_MILLIS = 20000L;
    /**
     * During the first few visible events (cbSentCount below 5), 500 ms since the last event is
     * enough to publish.
     */
    private static final long NOTIFY_MINIMUM_CALLBACK_TIMEOUT_MILLIS = 500L;
    /**
     * After 1 s since the last event, a visible attachment publishes however little the percentage
     * moved.
     */
    private static final long NOTIFY_MEDIUM_CALLBACK_TIMEOUT_MILLIS = 1000L;
    /**
     * Used only to scale the percentage step in getCallbackRefreshFrequency.
     */
    private static final int CHUNK_SIZE = 16384;
    private final Context mContext;
    private final AccountEntity mAccount;
    private final DomainFactory mDomainFactory;
    private Folder mRemoteFolder;
    /**
     * Set by forceStop and checked at the start of download, before fetching, and by every
     * listener, which returns false to stop the copy.
     */
    private boolean mAbort;
    /**
     * Fixed at construction, so every temp-file suffix this instance builds for a given mailbox is
     * the same and download's cleanup can match it.
     */
    private long mSearchTime;
    /**
     * Throttling state shared by every listener this instance creates and not reset between
     * downloads; starting at 0 lets the first nonzero progress pass any time check.
     */
    private long lastCallbackTime = 0;
    /**
     * Percentage of the last published visible event; a jump of more than 20 points from it
     * publishes at once.
     */
    private int lastPercent = 0;
    /**
     * Count of step gates passed so far; the next gate opens when progress reaches step times this
     * count, so starting at 1 makes the first gate one step.
     */
    private int cbSentCount = 1;

    public ImapAttachmentSync(final Context context, final AccountEntity account, DomainFactory factory) {
        mContext = context;
        mAccount = account;
        mSearchTime = System.currentTimeMillis();
        mDomainFactory = factory;
    }

    /**
     * Reports status as an AttachmentDownloadStatus event on the global broker instead of calling
     * a listener directly.
     */
    @Override
    public void doStatusCallback(final long messageKey, final long attachmentId, final long attachmentSize,
                                 final int status, final int progress) {
        GlobalBroker.INSTANCE.publish(new EventNotification.AttachmentDownloadStatus(messageKey, attachmentId,
                attachmentSize, status, progress), false);
    }

    @Override
    public void doProgressCallback(final long messageKey, final long attachmentId, final long attachmentSize, final int progress) {
        // status 1: load in progress
        doStatusCallback(messageKey, attachmentId, attachmentSize, 1, progress);
    }

    /**
     * Returns the percentage step between visible progress events: 10 up to ten chunks (163840
     * bytes), otherwise 100 divided by the chunk count, at least 1. For example 200000 bytes is 12
     * chunks, giving a step of 8; 2000000 bytes is 122 chunks, 100/122 = 0, raised to 1.
     */
    private int getCallbackRefreshFrequency(long size) {
        int cbSentAmountDownloadSize = 10;
        if (size > CHUNK_SIZE * 10 /* 160KB */) {
            long tmp = size / CHUNK_SIZE;
            tmp = 100 / (int) tmp;
            cbSentAmountDownloadSize = tmp < 1 ? 1 : (int) tmp;
        }
        return cbSentAmountDownloadSize;
    }

    /**
     * Puts the attachment's location in the X-Android-Attachment-StoreData header of a one-part
     * message built here, so the folder fetch fills in only that part's body. Returns a stream
     * over the fetched body after updating the attachment's MIME type from the part's content
     * type; throws MessagingException when no body was loaded.
     */
    private InputStream fetchFile(FetchProfile fp,
                                  MessageEntity message,
                                  final AttachmentEntity attachment,
                                  final boolean background,
                                  final boolean isInline) throws Exception {

        // Uses the message's server id, which download may already have replaced with the original
        // message's id.
        Message storeMessage = mRemoteFolder.createMessage(message.getServerId());
        MimeBodyPart storePart = new MimeBodyPart();
        storePart.setSize((int) attachment.getSize());
        storePart.setHeader("X-Android-Attachment-StoreData", attachment.getLocation());
        storePart.setHeader("Content-Type",
                String.format("%s;\n name=\"%s\"", attachment.getMimeType(), attachment.getFileName()));
        // Content-Transfer-Encoding
        if (TextUtils.isEmpty(attachment.getEncoding()) || "B".equalsIgnoreCase(attachment.getEncoding())) {
            // An empty encoding or "B" is sent as base64; any other stored value is passed through
            // unchanged as the transfer encoding.
            storePart.setHeader("Content-Transfer-Encoding", "base64");
        } else {
            storePart.setHeader("Content-Transfer-Encoding", attachment.getEncoding());
        }

        MimeMultipart multipart = new MimeMultipart();
        multipart.setSubType("mixed");
        multipart.addBodyPart(storePart);

        storeMessage.setHeader("Content-Type", "multipart/mixed");
        storeMessage.setBody(multipart);
        // The part itself is added to the fetch profile so the fetch targets this one section.
        fp.add(storePart);

        // Step and size are computed once and captured by the listener made in getLiteralListener.
        final int cbSentAmountDownloadSize = getCallbackRefreshFrequency(attachment.getSize());
        final int size = (int) attachment.getSize();
        LogTimber.i("Fetch attachment : %d, %s", attachment.getId(), attachment.getFileName());

        // Only getLiteralListener does work; the other two callbacks are empty, so progress comes
        // only from the listener createListener returns.
        mRemoteFolder.fetch(new Message[]{storeMessage}, fp, new Folder.MessageRetrievalListener() {
            public void messageRetrieved(Message message, Message messageWithBody) {
            }

            public void loadAttachmentProgress(int progress) {
            }

            @Override
            public AttachmentDownloadListener getLiteralListener() {
                return createListener(size, attachment, background, isInline, cbSentAmountDownloadSize);
            }
        }, null);

        // A null body means the fetch did not fill this part; the exception carries the
        // attachment's details and download turns it into EAS_CLIENT_ERROR.
        if (storePart.getBody() == null) {
            throw new MessagingException("Attachment not loaded. [" +
                    "mimeType:" + attachment.getMimeType() + ", " +
                    "fileName : " + attachment.getFileName() + ", " +
                    "location : " + attachment.getLocation() + ", " +
                    "isInline : " + isInline + "]");
        }

        // update mime-type here!
        attachment.setMimeType(MimeTable.getMimeTypeSafely(
                MimeTable.getMimeType(storePart.getContentType(), attachment.getFileName())));

        // The caller owns the returned stream; download closes it in its finally block.
        return storePart.getBody().getInputStream();
    }

    /**
     * Copies the raw body of a message stored on the server into a cache file named
     * body_<suffix>_mime-message and returns a buffered stream over it. Returns null when the copy
     * failed, was aborted or wrote nothing; download maps that to EAS_CLIENT_ERROR.
     */
    private BufferedInputStream fetchEml(FetchProfile fp,
                                         MailboxEntity mailbox,
                                         Message storeMessage,
                                         final AttachmentEntity attachment,
                                         final boolean background,
                                         final boolean isInline) throws Exception {

        // The whole body is requested because the message is copied byte for byte.
        fp.add(FetchProfile.Item.BODY);
        String suffix = createAttachSuffix(mailbox.getId());

        final FileManager m = mDomainFactory.getFileManager();
        IFile file;
        // The body_ prefix with this suffix is what download's cleanup deletes, so the file is
        // removed after the attachment has been saved.
        String checkPrefix = "body_" + suffix;
        file = m.createCacheTempFile(checkPrefix + "_mime-message");

        // The parse listener is null and useParseMessage returns false, so only the raw stream is
        // read.
        mRemoteFolder.fetch(new Message[]{storeMessage}, fp, null, new Folder.MessageRawStreamListener() {
            @Override
            public void messageRawBody(InputStream bodyStream) {
                BufferedOutputStream outputStream = null;
                // Progress is measured against the attachment's stored size.
                final int cbSentAmountDownloadSize = getCallbackRefreshFrequency(attachment.getSize());
                final int size = (int) attachment.getSize();
                final AttachmentDownloadListener listener = createListener(size, attachment, background, isInline, cbSentAmountDownloadSize);

                try {
                    outputStream = file.newBufferedOutputStream();
                    byte[] buffer = new byte[4096];
                    int n;
                    long count = 0;
                    while (-1 != (n = bodyStream.read(buffer))) {
                        outputStream.write(buffer, 0, n);
                        count += n;
                        // A false return from the listener means abort; throwing here sends
                        // control to the catch, which deletes the partly written file.
                        if (!listener.onAttachmentCopy(count)) {
                            throw new IOException();
                        }
                    }

                    outputStream.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Deleting the file is how failure reaches fetchEml: the exists check below
                    // then returns null.
                    file.delete();
                } finally {
                    IOUtils.closeQuietly(outputStream);
                }
            }

            @Override
            public boolean useParseMessage() {
                return false;
            }
        });

        // An empty file counts as failure as well, so a transfer that wrote no bytes returns null.
        if (!file.exists() || file.length() == 0) {
            return null;
        }

        return file.newBufferedInputStream();
    }

    /**
     * Returns 0 on success, CANCELED_BY_USER when stopped, or EAS_CLIENT_ERROR when the message or
     * mailbox is missing, the fetch fails or saving throws. The finally cleanup runs on every path
     * that gets past the mailbox checks.
     */
    @Override
    public int download(final AttachmentEntity attachment, final boolean background) {
        if (isStopped()) {
            return EmailServiceStatus.GeneralErrors.CANCELED_BY_USER;
        }

        LogTimber.i("Download attachment : %d", attachment.getId());

        final MessageRepository messageRepository = mDomainFactory.getMessageRepository();
        final MailboxRepository mailboxRepository = mDomainFactory.getMailboxRepository();
        final FileManager fileManager = mDomainFactory.getFileManager();

        MessageEntity message = messageRepository.getMessage(attachment.getMessageKey());
        if (message == null) {
            LogTimber.i("Failed to download attachment : %d (message not found)", attachment.getId());
            return EmailServiceStatus.EAS_CLIENT_ERROR;
        }

        MailboxEntity mailbox = mailboxRepository.getMailbox(message.getMailboxKey());
        if (mailbox == null) {
            LogTimber.i("Failed to download attachment : %d (mailbox not found)", attachment.getId());
            return EmailServiceStatus.EAS_CLIENT_ERROR;
        }

        // An attachment with a content id counts as inline, which limits its progress events to
        // one per 10 s.
        boolean isInline = attachment.getContentId() != null;

        // For mailbox types 4 and 3 the bytes come from the original message's mailbox and server
        // id when one is recorded, otherwise from the main mailbox; type 8 with a main mailbox key
        // also switches to that mailbox.
        if (mailbox.getType() == 4 || mailbox.getType() == 3) {
            final long sourceId = messageRepository.findOriginalMessageId(attachment.getMessageKey());
            if (sourceId > 0) {
                final MessageEntity sourceMsg = messageRepository.getMessage(sourceId);
                if (sourceMsg != null) {
                    mailbox = mailboxRepository.getMailbox(sourceMsg.getMailboxKey());
                    message.setServerId(sourceMsg.getServerId());
                }
            } else if (message.getMainMailboxKey() > 0) {
                mailbox = mailboxRepository.getMailbox(message.getMainMailboxKey());
            }
        } else if (mailbox.getType() == 8 && message.getMainMailboxKey() != 0) {
            mailbox = mailboxRepository.getMailbox(message.getMainMailboxKey());
        }

        // Either replacement lookup can return null, so the mailbox is checked again.
        if (mailbox == null) {
            LogTimber.i("Failed to download attachment : %d (mailbox not found #2)", attachment.getId());
            return EmailServiceStatus.EAS_CLIENT_ERROR;
        }

        InputStream resultInputStream = null;

        try {
            Store remoteStore = mDomainFactory.getOrCreateStore(mAccount);
            mRemoteFolder = remoteStore.getFolder(mailbox.getServerId());
            // The folder stays in mRemoteFolder while the download runs, which is what lets
            // forceStop take effect.
            mRemoteFolder.open(Folder.OpenMode.READ_WRITE);
            // Folder temp bodies get this instance's suffix so the cleanup below finds and deletes
            // them.
            mRemoteFolder.setTempBodySuffix(createAttachSuffix(mailbox.getId()));

            if (mRemoteFolder == null) {
                LogTimber.i("Failed to download attachment : %d (remoteFolder not found)", attachment.getId());
                return EmailServiceStatus.EAS_CLIENT_ERROR;
            }

            // A forceStop that arrived while the folder was opening cancels here before any bytes
            // are requested.
            if (mAbort) {
                LogTimber.i("Failed to download attachment : %d (abort)", attachment.getId());
                return EmailServiceStatus.GeneralErrors.CANCELED_BY_USER;
            }

            // Publishes 1% before fetching, so a status event goes out before any bytes arrive.
            doProgressCallback(attachment.getMessageKey(), attachment.getId(), attachment.getSize(), 1);
            if (mRemoteFolder == null) {
                return EmailServiceStatus.EAS_CLIENT_ERROR;
            }

            FetchProfile fp = new FetchProfile();
            // Only an rfc822 attachment with flag 0x200000 is looked up as a message of its own at
            // its location; if the server has none there, the section fetch is used instead.
            if ("message/rfc822".equals(attachment.getMimeType()) && (attachment.getFlags() & 0x200000) != 0) {
                Message storeMessage = mRemoteFolder.getMessage(attachment.getLocation());

                if (storeMessage == null) {
                    resultInputStream = fetchFile(fp, message, attachment, background, isInline);
                } else {
                    resultInputStream = fetchEml(fp, mailbox, storeMessage, attachment, background, isInline);
                    if (resultInputStream == null) {
                        return EmailServiceStatus.EAS_CLIENT_ERROR;
                    }
                }
            } else {
                resultInputStream = fetchFile(fp, message, attachment, background, isInline);
            }

            // saveAttachment consumes the stream; its exceptions fall into the catch just as fetch
            // errors do.
            fileManager.saveAttachment(resultInputStream, attachment);
        } catch (Exception e) {
            LogTimber.tag(TAG).wtf(e, "exception, ");
            e.printStackTrace();
            return EmailServiceStatus.EAS_CLIENT_ERROR;
        } finally {
            // Closing and clearing the folder first means a later forceStop with no download
            // running does nothing.
            if (mRemoteFolder != null) {
                mRemoteFolder.close(false);
                mRemoteFolder = null;
            }

            // The stream is closed before cleanup so fetchEml's cache file can be deleted.
            IOUtils.closeQuietly(resultInputStream);

            try {
                // Deletes temp files carrying this instance's suffix for the mailbox used,
                // including fetchEml's cache file; failures here are only printed and leave the
                // result unchanged.
                File[] cacheFiles = TempDirectory.getTempDirectory().listFiles();
                String suffix = createAttachSuffix(mailbox.getId());
                String checkPrefix = "body_" + suffix;
                for (File file : cacheFiles) {
                    String filename = file.getName();
                    if (filename.startsWith(checkPrefix) || filename.startsWith(suffix)) {
                        file.delete();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    /**
     * Builds the progress listener, which returns false once mAbort is set. Progress is
     * count*100/size; with size 0 it is ceil(100*(1 - 1/count)), giving 0 for 1 byte, 50 for 2 and
     * 100 for 4096. Zero progress is never published.
     */
    @NonNull
    private AttachmentDownloadListener createListener(final int size,
                                                      final AttachmentEntity attachment,
                                                      final boolean background,
                                                      final boolean isInline,
                                                      final int cbSentAmountDownloadSize) {
        return count -> {
            if (mAbort) {
                return false;
            }
            int progress = 0;
            if (size == 0) {
                progress = (int) java.lang.Math.ceil(100.0 * (1.0 - (1.0 / count)));
            } else {
                progress = (int) (count * 100 / size);
            }
            if (progress == 0) {
                return true;
            }
            // Background and inline downloads follow one rule: publish the first nonzero progress,
            // then at most once per 10 s.
            if (background) {
                // compare large time gap.
                if (lastCallbackTime + NOTIFY_INLINE_CALLBACK_TIMEOUT_MILLIS < System.currentTimeMillis()) {
                    lastCallbackTime = System.currentTimeMillis();
                    doProgressCallback(attachment.getMessageKey(), attachment.getId(), attachment.getSize(), progress);
                    if (EasConstants.LOGI) {
                        Log.i(TAG, "Inline attachment progress : pct - " + progress);
                    }
                }
            } else {
                if (isInline) {
                    // compare large time gap.
                    if (lastCallbackTime + NOTIFY_INLINE_CALLBACK_TIMEOUT_MILLIS < System.currentTimeMillis()) {
                        lastCallbackTime = System.currentTimeMillis();
                        doProgressCallback(attachment.getMessageKey(), attachment.getId(), attachment.getSize(), progress);
                        if (EasConstants.LOGI) {
                            Log.i(TAG, "Inline attachment progress : pct - " + progress);
                        }
                    }
                } else {
                    // visible attachment
                    if (progress >= (cbSentAmountDownloadSize * cbSentCount) ||
                            lastCallbackTime + NOTIFY_CALLBACK_TIMEOUT_MILLIS < System.currentTimeMillis()) {
                        // A visible attachment's gate opens when progress reaches the next step
                        // multiple or 5 s have passed; with step 8 and cbSentCount 3, 24% opens
                        // it. The count grows even when nothing is then published.
                        cbSentCount++;
                        if (EasConstants.LOGI) {
                            Log.i(TAG, "Inline attachment progress : pct - " + progress);
                        }

                        // After the gate, publishes if progress rose more than 20 points since the
                        // last event, or after 500 ms during the first few gates, or otherwise
                        // after 1 s.
                        if (progress - lastPercent > 20 ||
                                (cbSentCount < 5 && lastCallbackTime + NOTIFY_MINIMUM_CALLBACK_TIMEOUT_MILLIS < System.currentTimeMillis()) ||
                                lastCallbackTime + NOTIFY_MEDIUM_CALLBACK_TIMEOUT_MILLIS < System.currentTimeMillis()) {
                            lastCallbackTime = System.currentTimeMillis();
                            lastPercent = progress;

                            Log.i(TAG, "[doProgressCallback] attachment progress : pct - " + progress);
                            doProgressCallback(attachment.getMessageKey(), attachment.getId(), attachment.getSize(), progress);
                        }
                    }
                }
            }
            return true;
        };
    }

    /**
     * The mailbox id and the construction time tie temp-file names to this instance, so cleanup
     * matches only files it named.
     */
    private String createAttachSuffix(long id) {
        return "attimap_" + id + "_" + mSearchTime;
    }

    private boolean isStopped() {
        return mAbort;
    }

    /**
     * Has an effect only while a download holds an open folder; once set, mAbort stays true, so
     * later downloads on this instance return CANCELED_BY_USER at once.
     */
    @Override
    public void forceStop() {
        if (mRemoteFolder == null) {
            return;
        }

        mAbort = true;
    }
}
