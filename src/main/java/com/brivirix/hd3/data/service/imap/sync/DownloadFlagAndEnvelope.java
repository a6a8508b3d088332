/*
 * Stores the envelopes of server messages in batches of 20. For each batch, one fetch brings flags
 * and MIME structure, and then every message either updates the read and flagged state of its
 * existing local row or becomes a new local message with its attachment rows. The mailbox's sync
 * status is written once before the first batch, counts go into the caller's SyncResult, and the
 * new rows of a batch go to the focused-inbox manager together. abort() from another thread stops
 * the work at the next batch boundary, and batches already stored stay.
 */
package com.brivirix.hd3.data.service.imap.sync;

import com.google.common.base.Predicate;
import com.google.common.collect.Lists;
import com.brivirix.hd3.LogTimber;
import com.brivirix.hd3.domain.DomainFactory;
import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.entity.AttachmentEntity;
import com.brivirix.hd3.domain.entity.MailboxEntity;
import com.brivirix.hd3.domain.entity.MessageEntity;
import com.brivirix.hd3.domain.exception.MessagingException;
import com.brivirix.hd3.domain.manager.FocusedInboxSyncManager;
import com.brivirix.hd3.domain.model.MailboxInfo;
import com.brivirix.hd3.domain.platform.Store;
import com.brivirix.hd3.domain.repository.AttachmentRepository;
import com.brivirix.hd3.domain.repository.MailboxRepository;
import com.brivirix.hd3.domain.repository.MessageRepository;
import com.brivirix.hd3.domain.utils.mime.MimeMessage;
import com.brivirix.hd3.domain.utils.mime.MimeUtility;
import com.brivirix.hd3.domain.utils.mime.mail.Address;
import com.brivirix.hd3.domain.utils.mime.mail.FetchProfile;
import com.brivirix.hd3.domain.utils.mime.mail.Flag;
import com.brivirix.hd3.domain.utils.mime.mail.Folder;
import com.brivirix.hd3.domain.utils.mime.mail.Message;
import com.brivirix.hd3.domain.utils.mime.mail.Part;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Downloads the flags and the envelope (header block and MIME structure, no bodies) of server
 * messages and stores each as a local message of the mailbox, with a row for each attachment
 * (its section in location, fetched later on demand). Messages already stored, by server id, get
 * their read and flagged state updated instead.
 */
public class DownloadFlagAndEnvelope {
    private static final String TAG = "DownloadFlagAndEnvelope";
    /**
     * Messages per fetch round: 45 messages make batches of 20, 20 and 5.
     */
    private static final int BATCH = 20;
    /**
     * The favorite value of a \Flagged message: an active follow-up flag, as the other protocols
     * keep it.
     */
    public static final int FLAG_ACTIVE = 2;

    private final DomainFactory mDomainFactory;
    private final AccountEntity mAccount;
    private final FocusedInboxSyncManager mFocusedInboxSyncManager;
    private final MailboxEntity mMailbox;
    private final Folder mRemoteFolder;
    private final MessageRepository mMessageRepository;
    private final AttachmentRepository mAttachmentRepository;
    private final MailboxRepository mMailboxRepository;
    /**
     * Volatile so that a call to abort() from another thread is seen by the loop in execute.
     */
    private volatile boolean mAbort;

    public DownloadFlagAndEnvelope(DomainFactory factory, AccountEntity account, FocusedInboxSyncManager focusedInboxSyncManager,
                                   MailboxEntity mailbox, Folder remoteFolder, ArrayList<MailboxInfo> mailboxInfos,
                                   boolean useSecure, boolean search) {
        mDomainFactory = factory;
        mAccount = account;
        mFocusedInboxSyncManager = focusedInboxSyncManager;
        mMailbox = mailbox;
        mRemoteFolder = remoteFolder;
        mMessageRepository = factory.getMessageRepository();
        mAttachmentRepository = factory.getAttachmentRepository();
        mMailboxRepository = factory.getMailboxRepository();
    }

    public void abort() {
        mAbort = true;
    }

    /**
     * @param messages      the server messages, each with its UID
     * @param localMessages server id to local message id of what the mailbox holds already, or null
     * @param newMessages   receives the messages stored new, or null
     * @param result        counts what was added and updated, and the unread among the new
     * @param notifyNew     whether the new unread messages count as new mail
     * @param keyword       the search that found them, or null
     * @param filter        sees each new local message before it is saved; false skips it
     * @param syncStatus    the mailbox's sync status while this runs
     */
    public void execute(List<Message> messages, Map<String, Long> localMessages, List<Message> newMessages,
                        Store.SyncResult result, boolean notifyNew, String keyword,
                        Predicate<MessageEntity> filter, int syncStatus) throws MessagingException {
        // Written once, before any batch, and also for an empty list.
        mMailboxRepository.updateSyncStatus(mMailbox, syncStatus);
        // The list is copied first because Guava's partitions are views of the list they come
        // from; the abort check sits between batches, so a batch that has started always finishes.
        for (List<Message> batch : Lists.partition(new ArrayList<>(messages), BATCH)) {
            if (mAbort) {
                return;
            }
            FetchProfile fp = new FetchProfile();
            fp.add(FetchProfile.Item.FLAGS);
            fp.add(FetchProfile.Item.STRUCTURE);
            // One server round per batch for flags and structure only; bodies are left for later.
            mRemoteFolder.fetch(batch.toArray(new Message[0]), fp, null, null);

            List<MessageEntity> created = new ArrayList<>();
            for (Message message : batch) {
                // A null map treats every message as new.
                Long localId = localMessages == null ? null : localMessages.get(message.getUid());
                if (localId != null) {
                    MessageEntity local = mMessageRepository.getMessage(localId);
                    // If the local row is gone by now, the message is neither updated nor added
                    // again: the continue below skips it either way.
                    if (local != null) {
                        local.setFlagRead(message.isSet(Flag.SEEN));
                        local.setFlagFavorite(message.isSet(Flag.FLAGGED) ? FLAG_ACTIVE : 0);
                        mMessageRepository.update(local);
                        // Only the read and flagged state change for a known message; its other
                        // fields stay as they are.
                        result.updateCount++;
                    }
                    continue;
                }
                ArrayList<Part> attachments = new ArrayList<>();
                MessageEntity entity = toEntity(message, attachments);
                // A message that is not a MimeMessage, or that the filter rejects, is not saved
                // and does not count as added.
                if (entity == null || (filter != null && !filter.apply(entity))) {
                    continue;
                }
                // A keyword already set on the entity is kept.
                if (keyword != null && entity.getSearchKeyword() == null) {
                    entity.setSearchKeyword(keyword);
                }
                mMessageRepository.save(entity);
                // Called after save, since each attachment row takes the entity's id as its
                // message key.
                saveAttachments(message, attachments, entity);
                created.add(entity);
                result.addCount++;
                // Example: with notifyNew true, a new message without \Seen raises newEmail, while
                // one already seen only raises addCount.
                if (notifyNew && !message.isSet(Flag.SEEN)) {
                    result.newEmail++;
                }
                if (newMessages != null) {
                    newMessages.add(message);
                }
            }
            if (!created.isEmpty() && mFocusedInboxSyncManager != null) {
                // Once per batch, with the messages stored new in it; updated ones are not passed.
                mFocusedInboxSyncManager.fillFocusedInfo(created);
            }
            // The full batch size is counted, skipped and updated messages included, so totalCount
            // can exceed addCount plus updateCount.
            result.totalCount += batch.size();
        }
    }

    /**
     * The local message of a server message; its attachment parts go into attachments.
     */
    private MessageEntity toEntity(Message message, ArrayList<Part> attachments) throws MessagingException {
        if (!(message instanceof MimeMessage)) {
            return null;
        }
        MimeMessage mime = (MimeMessage) message;
        MessageEntity entity = mMessageRepository.createEmptyMessage();
        entity.setAccountKey(mAccount.getId());
        entity.setMailboxKey(mMailbox.getId());
        // The message starts in this mailbox as both its current and its main mailbox.
        entity.setMainMailboxKey(mMailbox.getId());
        entity.setServerId(message.getUid());
        entity.setSubject(mime.getSubject());
        Address[] from = mime.getFrom();
        entity.setFrom(Address.pack(from));
        if (from.length > 0) {
            entity.setFromAddress(from[0].getAddress());
            // The display name falls back to the address when the sender gave no personal name.
            entity.setDisplayName(from[0].getPersonal() != null ? from[0].getPersonal() : from[0].getAddress());
        }
        entity.setTo(Address.pack(mime.getRecipients(Message.RecipientType.TO)));
        entity.setCc(Address.pack(mime.getRecipients(Message.RecipientType.CC)));
        entity.setBcc(Address.pack(mime.getRecipients(Message.RecipientType.BCC)));
        entity.setReplyTo(Address.pack(mime.getReplyTo()));
        entity.setMessageId(mime.getMessageId());
        entity.setServerMessageId(entity.getMessageId());
        entity.setServerInReplyTo(MimeUtility.unfold(mime.getFirstHeader("In-Reply-To")));
        entity.setMessageReferences(MimeUtility.unfold(mime.getFirstHeader("References")));
        Date sent = mime.getSentDate();
        // The received time prefers the server's internal date, then the sent date, then the
        // current time; a message with no internal date, sent at time T, gets T for both
        // timestamps.
        Date received = message.getInternalDate() != null ? message.getInternalDate() : sent;
        entity.setTimeStamp(received != null ? received.getTime() : System.currentTimeMillis());
        entity.setSenderTimeStamp(sent != null ? sent.getTime() : entity.getTimeStamp());
        entity.setFlagRead(message.isSet(Flag.SEEN));
        entity.setFlagFavorite(message.isSet(Flag.FLAGGED) ? FLAG_ACTIVE : 0);
        // 2: partial, its body still to be fetched when it is opened
        entity.setFlagLoaded(2);
        // collectParts fills attachments with the parts it takes as attachments; the other list it
        // is given is discarded.
        MimeUtility.collectParts(message, new ArrayList<>(), attachments);
        entity.setFlagAttachment(!attachments.isEmpty());
        return entity;
    }

    private void saveAttachments(Message message, List<Part> attachments, MessageEntity entity) throws MessagingException {
        for (Part part : attachments) {
            // Each header lookup may return null, and only the first value is kept.
            String[] location = part.getHeader("X-Android-Attachment-StoreData");
            String[] encoding = part.getHeader("Content-Transfer-Encoding");
            // The name comes from the disposition's filename parameter, or else from the content
            // type's name parameter, and is then unfolded and decoded.
            String fileName = MimeUtility.getHeaderParameter(part.getDisposition(), "filename");
            if (fileName == null) {
                fileName = MimeUtility.getHeaderParameter(part.getContentType(), "name");
            }
            AttachmentEntity attachment = mAttachmentRepository.createEmptyAttachment();
            attachment.setFileName(fileName != null ? MimeUtility.unfoldAndDecode(fileName) : null);
            attachment.setMimeType(part.getMimeType());
            attachment.setSize(part.getSize());
            attachment.setContentId(part.getContentId());
            attachment.setLocation(location != null ? location[0] : null);
            attachment.setEncoding(encoding != null ? encoding[0] : null);
            attachment.setMessageKey(entity.getId());
            attachment.setAccountKey(mAccount.getId());
            mAttachmentRepository.save(attachment);
        }
        LogTimber.tag(TAG).v("message %s: %d attachments", message.getUid(), attachments.size());
    }
}
