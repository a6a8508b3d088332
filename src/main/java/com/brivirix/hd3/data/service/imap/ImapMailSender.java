/*
 * Delivers the outbox messages of one IMAP account. performSync walks the outbox and sendMail
 * handles a single message, both through send, which opens a Sender, sends, closes it, then copies
 * the message to Sent and removes it from the outbox. A failed send marks the message with its
 * error status, which keeps later performSync passes from retrying it. Messages due later are
 * handed to the delay sender and stay in the outbox.
 */
package com.brivirix.hd3.data.service.imap;

import android.text.TextUtils;

import com.brivirix.hd3.LogTimber;
import com.brivirix.hd3.api.base.ops.SendMessageOperation;
import com.brivirix.hd3.api.base.ops.delegate.SendMailDelegate;
import com.brivirix.hd3.api.imap.Sender;
import com.brivirix.hd3.domain.DomainFactory;
import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.entity.MailboxEntity;
import com.brivirix.hd3.domain.entity.MessageEntity;
import com.brivirix.hd3.domain.entity.consts.MailboxType;
import com.brivirix.hd3.domain.exception.MessagingException;
import com.brivirix.hd3.domain.platform.Store;
import com.brivirix.hd3.domain.repository.MessageRepository;

/**
 * Sends the outbox of an IMAP account over SMTP: each message through the Sender of its send-as
 * identity (or the account's own); the sent copy is stored in the server's Sent folder where the
 * store asks for it, and the message leaves the outbox as sent. A message whose send time lies
 * ahead goes to the delay sender.
 */
public class ImapMailSender implements SendMessageOperation {
    private static final String TAG = "ImapMailSender";

    private final DomainFactory mDomainFactory;
    private final AccountEntity mAccount;
    private final MailboxEntity mOutbox;
    private final SendMailDelegate.DelaySender mDelaySender;
    private final MessageRepository mMessageRepository;

    public ImapMailSender(DomainFactory factory, AccountEntity account, MailboxEntity outbox, SendMailDelegate.DelaySender delaySender) {
        mDomainFactory = factory;
        mAccount = account;
        mOutbox = outbox;
        mDelaySender = delaySender;
        mMessageRepository = factory.getMessageRepository();
    }

    /**
     * Sends every message of the outbox that is due and has not failed before, and hands the later
     * ones to the delay sender; returns the last failure's status, 0 when all went out.
     */
    @Override
    public int performSync(boolean canNotify) {
        long now = System.currentTimeMillis();
        int result = 0;
        // Each message gets one of three outcomes: scheduled when it is due later, skipped when it
        // already carries an error flag, and sent otherwise.
        for (MessageEntity message : mMessageRepository.getAddMessageList(mOutbox)) {
            if (message.getDelaySendTime() > now) {
                if (mDelaySender != null) {
                    mDelaySender.schedule(mAccount, message.getId(), message.getDelaySendTime());
                }
            } else if (message.getFlagError() == 0) {
                int status = send(message);
                if (status != 0) {
                    // Only the most recent failure survives: if the second of three due messages
                    // fails with status 5 and the third succeeds, the pass returns 5.
                    result = status;
                }
            }
        }
        return result;
    }

    /**
     * Sends the delayed messages whose time has come.
     */
    @Override
    public void performDelaySync(boolean canNotify) {
        // It does not keep a delay list of its own: it reruns the full outbox pass, whose time
        // check sends the due messages and reschedules the rest.
        performSync(canNotify);
    }

    /**
     * Sends one message now, or leaves it in the outbox when its send time lies ahead (to the
     * delay sender, or without one to the delayed send its caller starts); returns 0 when it went
     * out (or waits), else the failure's status (then it stays in the outbox, marked failed).
     */
    @Override
    public int sendMail(long messageId, boolean requestSync) {
        MessageEntity message = mMessageRepository.getMessage(messageId);
        if (message == null) {
            return SendMailDelegate.STATUS_BUILD_FAILED;
        }
        if (message.getDelaySendTime() > System.currentTimeMillis()) {
            if (mDelaySender != null) {
                mDelaySender.schedule(mAccount, messageId, message.getDelaySendTime());
            }
            return 0;
        }
        // Unlike performSync, no error-flag check comes first, so a message that failed before is
        // sent again here.
        return send(message);
    }

    private int send(MessageEntity message) {
        long messageId = message.getId();
        Sender sender = null;
        try {
            sender = Sender.getInstance(mDomainFactory.getContext(), mDomainFactory, mAccount, message.getSendMailAsId());
            sender.open();
            sender.sendMessage(messageId);
        } catch (MessagingException e) {
            LogTimber.tag(TAG, mAccount.getId()).w("Failed to send message %d: %s", messageId, e.getMessage());
            // An exception type of 0 would read as success, so it becomes 1; the stored status is
            // what makes performSync skip the message later.
            int status = e.getExceptionType() != 0 ? e.getExceptionType() : 1;
            mMessageRepository.updateSendFlagError(messageId, status, 0);
            return status;
        } finally {
            if (sender != null) {
                try {
                    sender.close();
                } catch (MessagingException ignored) {
                    // the message went out or failed already
                }
            }
        }
        // Reached only after a successful send; the Sent copy comes before the outbox removal,
        // while the message row still exists.
        copyToSent(message);
        mMessageRepository.deleteMessageAfterSendMail(mAccount, message);
        return 0;
    }

    /**
     * Appends the sent message to the server's Sent folder when the store keeps sent mail there;
     * the local message takes the copy's UID, so that the Sent folder's sync finds it. A failure
     * here leaves the message sent.
     */
    private void copyToSent(MessageEntity message) {
        try {
            Store store = mDomainFactory.getOrCreateStore(mAccount);
            MailboxEntity sent = mDomainFactory.getMailboxRepository().getMailboxByAccountIdAndType(mAccount.getId(), MailboxType.TYPE_SENT);
            // Any of three conditions skips the copy without error: the store does not ask for it,
            // the account has no Sent mailbox, or that mailbox has no server id.
            if (!store.requireCopyMessageToSentFolder() || sent == null || TextUtils.isEmpty(sent.getServerId())) {
                return;
            }
            String uid = store.getFolder(sent.getServerId()).updateMessage(mDomainFactory.getContext(), mAccount, message, false);
            // Without a returned UID, the local message keeps its current server id.
            if (uid != null) {
                mMessageRepository.updateServerIdById(uid, message.getId());
            }
        } catch (MessagingException e) {
            LogTimber.tag(TAG, mAccount.getId()).w("Failed to copy message %d to Sent: %s", message.getId(), e.getMessage());
        }
    }
}
