/*
 * Sends outgoing mail for a Gmail account. performSync, performDelaySync and sendMail pass
 * straight to a SendMailDelegate, holding one static lock. The delegate receives this instance as
 * its SendMailHandler. The handler methods each work out an item id and a change key from the
 * message and call sendMailInternal. sendMailInternal runs a GmailJobSendMail with the MIME file
 * from the builder and returns its status code.
 */
package com.brivirix.hd3.api.gsuite.ops;

import android.content.Context;
import android.text.TextUtils;

import com.brivirix.hd3.api.base.ops.SendMessageOperation;
import com.brivirix.hd3.api.base.ops.delegate.SendMailDelegate;
import com.brivirix.hd3.api.gsuite.job.GmailJobSendMail;
import com.brivirix.hd3.domain.DomainFactory;
import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.entity.MailboxEntity;
import com.brivirix.hd3.domain.entity.MessageEntity;
import com.brivirix.hd3.domain.exception.JobCommonException;
import com.brivirix.hd3.domain.http.CommandAlarm;
import com.brivirix.hd3.domain.model.OriginalMessageInfo;
import com.brivirix.hd3.domain.platform.NxMIMEBuilder;
import com.brivirix.hd3.domain.status.EmailServiceStatus;

import java.util.HashMap;
import java.util.Properties;

public class GmailMailSender extends GmailOperation implements SendMailDelegate.SendMailHandler, SendMessageOperation {

    /**
     * The lock is static, so it is shared by every instance in the process: only one sync or send
     * on any sender runs at a time.
     */
    private final static Object syncLock = new Object();
    private final SendMailDelegate sendMailDelegate;
    private final Context context;

    public GmailMailSender(Context context, AccountEntity account, MailboxEntity mailbox, CommandAlarm commandAlarm, SendMailDelegate.DelaySender delaySender, DomainFactory domainFactory) {
        super(context, account, commandAlarm, domainFactory);
        sendMailDelegate = new SendMailDelegate(context, account, mailbox, "m.google.com", delaySender, domainFactory, this);
        this.context = context;
    }

    public void performDelaySync(boolean canNotify) {
        synchronized (syncLock) {
            sendMailDelegate.performDelaySync(canNotify);
        }
    }

    public int performSync(boolean canNotify) {
        synchronized (syncLock) {
            return sendMailDelegate.performSync(canNotify);
        }
    }

    public int sendMail(long messageId, boolean requestSync) {
        synchronized (syncLock) {
            return sendMailDelegate.sendMail(messageId, requestSync);
        }
    }

    @Override
    public int sendMeetingForward(OriginalMessageInfo referenceInfo, HashMap<String, String> v16Forwardees,
                                  String v16Body, String v16BodyType) {
        // Not supported
        return 0;
    }

    @Override
    public int normalSendMail(MessageEntity msg, NxMIMEBuilder mimeBuilder, String connectedAcctId, String newIRMTemplateId,
                              boolean isSaveInSent, int disconnectTimeout, boolean isWriteTimedoutSupportedBySystem) throws JobCommonException {
        // Bit 1 of the flags marks a reply and bit 2 marks a forward; for example, flags 3 sets
        // both.
        int messageFlag = msg.getFlags();
        boolean isReply = (messageFlag & 1) != 0;
        boolean isForward = (messageFlag & 2) != 0;

        String itemId = msg.getServerId();
        String changeKey = null;

        // When bit 0x800000 of flags2 is set, changeKey stays null. Otherwise the conversation id
        // is used for a reply, a forward, or a message that already has a server id. For example,
        // flags 0, flags2 0 and an empty server id give a null changeKey. flags 2 with the same
        // values gives the conversation id.
        if ((msg.getFlags2() & 0x800000) == 0) {
            if (isReply || isForward || !TextUtils.isEmpty(itemId)) {
                changeKey = msg.getConversationId();
            }
        }

        return sendMailInternal(msg, mimeBuilder, itemId, changeKey);
    }

    @Override
    public int smartReplySendMail(MessageEntity msg, NxMIMEBuilder mimeBuilder, String connectedAcctId, String newIRMTemplateId, boolean isReplaceMime,
                                  OriginalMessageInfo referenceInfo, boolean isSaveInSent, int disconnectTimeout, boolean isWriteTimedoutSupportedBySystem) throws JobCommonException {
        String itemId = msg.getServerId();
        // Unlike normalSendMail, the smart reply path always passes the conversation id, whatever
        // the flag bits are.
        String changeKey = msg.getConversationId();

        return sendMailInternal(msg, mimeBuilder, itemId, changeKey);
    }

    @Override
    public int smartForwardSendMail(MessageEntity msg, NxMIMEBuilder mimeBuilder, String connectedAcctId, String newIRMTemplateId, boolean isReplaceMime,
                                    OriginalMessageInfo referenceInfo, String v16Body, String v16BodyType, HashMap<String, String> v16Forwardees,
                                    boolean isSaveInSent, int disconnectTimeout, boolean isWriteTimedoutSupportedBySystem) throws JobCommonException {
        String itemId = msg.getServerId();
        // The forward path does the same as smart reply; the v16 body, body type and forwardee
        // arguments are not used here.
        String changeKey = msg.getConversationId();

        return sendMailInternal(msg, mimeBuilder, itemId, changeKey);
    }

    private int sendMailInternal(MessageEntity msg, NxMIMEBuilder mimeBuilder, String itemId, String changeKey) {
        // The job receives the MIME file already built by the builder, not the builder itself;
        // changeKey here carries the conversation id or null.
        GmailJobSendMail sendMessage = new GmailJobSendMail(mContext, this, mDomainFactory, msg, mimeBuilder.getMIMEFile(), itemId, changeKey);
        int result;

        try {
            result = sendMessage.run(mAccount, (Properties) null);
        } catch (JobCommonException e) {
            // log the reason.
            e.printStackTrace();
            // Only JobCommonException is mapped to UNSPECIFIED_EXCEPTION; other runtime exceptions
            // from the job propagate to the caller.
            result = EmailServiceStatus.UNSPECIFIED_EXCEPTION;
        }

        return result;
    }

    @Override
    public String findMessage(AccountEntity account, String conversationId, String conversationIndex, long dateReceived, String threadTopic) {
        return null;
    }
}
