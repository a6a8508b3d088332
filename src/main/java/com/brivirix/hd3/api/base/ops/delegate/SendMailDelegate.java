/*
 * Outbox messages are loaded from the message repository and checked against the current time one
 * by one. A due message gets a fresh NxMIMEBuilder, is built, and goes to normalSendMail, after
 * which its outbox row is deleted if the status is 0. A build or read error becomes
 * STATUS_BUILD_FAILED, and a JobCommonException becomes its own status code. performSync and
 * performDelaySync share sendOutbox and differ only in whether future messages are scheduled.
 * sendMail runs the same send step for a single id.
 */
package com.brivirix.hd3.api.base.ops.delegate;

import android.content.Context;

import com.brivirix.hd3.domain.DomainFactory;
import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.entity.MailboxEntity;
import com.brivirix.hd3.domain.entity.MessageEntity;
import com.brivirix.hd3.domain.entity.consts.MailboxType;
import com.brivirix.hd3.domain.exception.JobCommonException;
import com.brivirix.hd3.domain.exception.MessagingException;
import com.brivirix.hd3.domain.model.DeleteOptionParam;
import com.brivirix.hd3.domain.model.OriginalMessageInfo;
import com.brivirix.hd3.domain.platform.NxMIMEBuilder;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * Sends the account's outbox: each message is written out as MIME and handed to the protocol's
 * SendMailHandler; a message whose send time lies ahead is left to the DelaySender.
 */
public class SendMailDelegate {
    /**
     * Status of a message that could not be read or written out for sending.
     */
    public static final int STATUS_BUILD_FAILED = 65666;

    /**
     * How long a send may stay silent before it is dropped, in milliseconds.
     */
    private static final int DISCONNECT_TIMEOUT = 60_000;

    /**
     * Sends a message later, at its delayed send time.
     */
    public interface DelaySender {
        /**
         * sendTime is the message's delay send time, passed through unchanged. It is in
         * milliseconds, because it is compared with System.currentTimeMillis before scheduling.
         */
        void schedule(AccountEntity account, long messageId, long sendTime);
    }

    /**
     * What a protocol hands to the delegate: the ways a message leaves.
     */
    public interface SendMailHandler {
        /**
         * This is the only handler method this class calls. send passes null for
         * connectedAccountId and newIRMTemplateId, true for isSaveInSent and
         * isWriteTimedoutSupportedBySystem, and DISCONNECT_TIMEOUT as the timeout.
         */
        int normalSendMail(MessageEntity message, NxMIMEBuilder mimeBuilder, String connectedAccountId,
                String newIRMTemplateId, boolean isSaveInSent, int disconnectTimeout,
                boolean isWriteTimedoutSupportedBySystem) throws JobCommonException;

        int smartReplySendMail(MessageEntity message, NxMIMEBuilder mimeBuilder, String connectedAccountId,
                String newIRMTemplateId, boolean isReplaceMime, OriginalMessageInfo referenceInfo,
                boolean isSaveInSent, int disconnectTimeout, boolean isWriteTimedoutSupportedBySystem)
                throws JobCommonException;

        int smartForwardSendMail(MessageEntity message, NxMIMEBuilder mimeBuilder, String connectedAccountId,
                String newIRMTemplateId, boolean isReplaceMime, OriginalMessageInfo referenceInfo, String v16Body,
                String v16BodyType, HashMap<String, String> v16Forwardees, boolean isSaveInSent,
                int disconnectTimeout, boolean isWriteTimedoutSupportedBySystem) throws JobCommonException;

        int sendMeetingForward(OriginalMessageInfo referenceInfo, HashMap<String, String> v16Forwardees,
                String v16Body, String v16BodyType);

        String findMessage(AccountEntity account, String conversationId, String conversationIndex,
                long dateReceived, String threadTopic);
    }

    private final Context mContext;
    private final AccountEntity mAccount;
    private final MailboxEntity mMailbox;
    private final String mHost;
    private final DelaySender mDelaySender;
    private final DomainFactory mDomainFactory;
    private final SendMailHandler mHandler;

    public SendMailDelegate(Context context, AccountEntity account, MailboxEntity mailbox, String host,
            DelaySender delaySender, DomainFactory factory, SendMailHandler handler) {
        mContext = context;
        mAccount = account;
        mMailbox = mailbox;
        mHost = host;
        mDelaySender = delaySender;
        mDomainFactory = factory;
        mHandler = handler;
    }

    /**
     * Sends every message of the outbox that is due, schedules the others, and returns the last
     * failure's status (0 when all were sent).
     */
    public int performSync(boolean canNotify) {
        // true makes sendOutbox hand every message with a future send time to the DelaySender
        // while it walks the outbox.
        return sendOutbox(true);
    }

    /**
     * Sends the delayed messages whose time has come.
     */
    public void performDelaySync(boolean canNotify) {
        // false makes sendOutbox skip future messages without scheduling them, so they stay in the
        // outbox for a later run. The returned status is discarded.
        sendOutbox(false);
    }

    /**
     * Sends one message now, or leaves it to the DelaySender when its send time lies ahead; with
     * requestSync the account's pending changes are synced after a send.
     */
    public int sendMail(long messageId, boolean requestSync) {
        // An id with no stored message is reported as STATUS_BUILD_FAILED, because there is
        // nothing to build.
        MessageEntity message = mDomainFactory.getMessageRepository().getMessage(messageId);
        if (message == null) {
            return STATUS_BUILD_FAILED;
        }
        // A future send time returns 0 at once, whether or not a DelaySender exists. Either way
        // the message is not sent or deleted here.
        if (message.getDelaySendTime() > System.currentTimeMillis()) {
            if (mDelaySender != null) {
                mDelaySender.schedule(mAccount, messageId, message.getDelaySendTime());
            }
            return 0;
        }
        int status = send(message);
        // Pending changes are synced only after a successful send, that is, status 0 with
        // requestSync true. A non-zero status skips the sync.
        if (requestSync && status == 0) {
            mDomainFactory.getSyncServiceManager().syncPending(mAccount);
        }
        return status;
    }

    private int sendOutbox(boolean scheduleLater) {
        // The delegate's own mailbox is used only when its type is the outbox. Otherwise,
        // including when it is null, the account's outbox is looked up by type.
        MailboxEntity outbox = mMailbox != null && mMailbox.getType() == MailboxType.TYPE_OUTBOX ? mMailbox
                : mDomainFactory.getMailboxRepository().getMailboxByAccountIdAndType(mAccount.getId(),
                        MailboxType.TYPE_OUTBOX);
        // An account without an outbox counts as having nothing to send, so 0 is returned.
        if (outbox == null) {
            return 0;
        }
        List<MessageEntity> messages = mDomainFactory.getMessageRepository().getAddMessageList(outbox);
        // now is read once, so every message in this run is judged against the same instant.
        long now = System.currentTimeMillis();
        int result = 0;
        for (MessageEntity message : messages) {
            if (message.getDelaySendTime() > now) {
                if (scheduleLater && mDelaySender != null) {
                    mDelaySender.schedule(mAccount, message.getId(), message.getDelaySendTime());
                }
                continue;
            }
            int status = send(message);
            // A later failure overwrites an earlier one: statuses 0, 5, 0, 7 make the run return
            // 7. Messages after a failure are still attempted.
            if (status != 0) {
                result = status;
            }
        }
        return result;
    }

    private int send(MessageEntity message) {
        // A null protocol version becomes 0. Otherwise the version string is parsed as a double,
        // so "14.1" gives 14.1.
        double version = mAccount.getProtocolVersion() == null ? 0 : Double.parseDouble(mAccount.getProtocolVersion());
        NxMIMEBuilder builder = new NxMIMEBuilder(mDomainFactory, version, mDomainFactory.getFileManager().getCacheDir());
        try {
            // prepare and build run inside the try, so their IOException or MessagingException
            // becomes STATUS_BUILD_FAILED and the finally still clears the builder.
            builder.prepare();
            builder.build(mAccount, message.getId(), false, false, false, true);
            int status = mHandler.normalSendMail(message, builder, null, null, true, DISCONNECT_TIMEOUT, true);
            // The server keeps the sent copy (save in sent), which comes down with its sent
            // folder; the outbox one goes, so that the next outbox run doesn't send it again.
            if (status == 0) {
                mDomainFactory.getMessageRepository().deleteMessageById(message.getId(), DeleteOptionParam.None);
            }
            return status;
        } catch (IOException | MessagingException e) {
            return STATUS_BUILD_FAILED;
        } catch (JobCommonException e) {
            // The handler's exception carries the status, and that status becomes this message's
            // result.
            return e.getStatusCode();
        } finally {
            // onCleared runs on every path (success, non-zero status or exception), so each
            // message's builder is cleared before the next message creates its own.
            builder.onCleared();
        }
    }
}
