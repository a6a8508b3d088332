package com.brivirix.hd3.data.service.imap;

import com.brivirix.hd3.LogTimber;
import com.brivirix.hd3.api.imap.Sender;
import com.brivirix.hd3.domain.DomainFactory;
import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.entity.MailboxEntity;
import com.brivirix.hd3.domain.entity.MessageEntity;
import com.brivirix.hd3.domain.exception.MessagingException;
import com.brivirix.hd3.domain.repository.MessageRepository;

import java.util.List;

/**
 * Sends the outbox of an IMAP account over SMTP: each message through the Sender of its send-as
 * identity (or the account's own), then removed from the outbox as sent.
 */
public class ImapMailSender {
    private static final String TAG = "ImapMailSender";

    private final DomainFactory mDomainFactory;
    private final AccountEntity mAccount;
    private final MailboxEntity mOutbox;
    private final MessageRepository mMessageRepository;

    public ImapMailSender(DomainFactory factory, AccountEntity account, MailboxEntity outbox, Object unused) {
        mDomainFactory = factory;
        mAccount = account;
        mOutbox = outbox;
        mMessageRepository = factory.getMessageRepository();
    }

    /**
     * Sends every message waiting in the outbox; returns how many went out.
     */
    public int performSync(boolean userRequest) throws IllegalAccessException {
        int sent = 0;
        List<MessageEntity> messages = mMessageRepository.getMessagesToBeSent(false, -1);
        for (MessageEntity message : messages) {
            if (message.getMailboxKey() == mOutbox.getId() && sendMail(message.getId(), userRequest)) {
                sent++;
            }
        }
        return sent;
    }

    /**
     * Sends one message; false when it is gone or the server refused it (then it stays in the
     * outbox, marked failed).
     */
    public boolean sendMail(long messageId, boolean userRequest) {
        MessageEntity message = mMessageRepository.getMessage(messageId);
        if (message == null) {
            return false;
        }
        Sender sender = null;
        try {
            sender = Sender.getInstance(mDomainFactory.getContext(), mDomainFactory, mAccount, message.getSendMailAsId());
            sender.open();
            sender.sendMessage(messageId);
        } catch (MessagingException e) {
            LogTimber.tag(TAG, mAccount.getId()).w("Failed to send message %d: %s", messageId, e.getMessage());
            mMessageRepository.updateSendFlagError(messageId, e.getExceptionType(), 0);
            return false;
        } finally {
            if (sender != null) {
                try {
                    sender.close();
                } catch (MessagingException ignored) {
                    // the message went out or failed already
                }
            }
        }
        mMessageRepository.deleteMessageAfterSendMail(mAccount, message);
        return true;
    }
}
