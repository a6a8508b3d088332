/*
 * Wraps one pending message move and records what happened to it. The result starts as unknown and
 * is changed by setSuccess, setRetry or setFailed. Repositories are taken from the DomainFactory
 * at construction. They are then queried on demand for the source mailbox and the message
 * timestamp, and each call reads the repository afresh.
 */
package com.brivirix.hd3.domain.model;

import android.text.TextUtils;

import com.brivirix.hd3.LogTimber;
import com.brivirix.hd3.domain.DomainFactory;
import com.brivirix.hd3.domain.entity.MailboxEntity;
import com.brivirix.hd3.domain.entity.MessageMoveEntity;
import com.brivirix.hd3.domain.repository.MailboxRepository;
import com.brivirix.hd3.domain.repository.MessageRepository;

public final class MoveMessageInfo {

    /**
     * Log tag used when a retry is turned into a failure.
     */
    private final static String TAG = "MessageInfo";
    /**
     * Result codes returned by getResult and compared by equalsResult.
     */
    public static final int RESULT_UNKNOWN = -1;
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_RETRY = 1;
    public static final int RESULT_FAILED = 2;

    private MessageMoveEntity mMessageMove;
    private boolean mDeleteMove;
    /**
     * Remains RESULT_UNKNOWN until one of the setters runs.
     */
    private int mResult = RESULT_UNKNOWN;
    private MessageRepository mMessageRepository;
    private MailboxRepository mMailboxRepository;

    public MoveMessageInfo(final DomainFactory domainFactory, final MessageMoveEntity move, final boolean deleteMove) {
        mMessageMove = move;
        mDeleteMove = deleteMove;
        mMessageRepository = domainFactory.getMessageRepository();
        mMailboxRepository = domainFactory.getMailboxRepository();
    }

    /**
     * TextUtils.equals treats two nulls as equal, so a move without a server ID matches a null
     * argument.
     */
    public boolean equalServerId(final String srcMsgId) {
        return TextUtils.equals(mMessageMove.getServerId(), srcMsgId);
    }

    /**
     * Each call looks up the mailbox by the move's source folder key.
     */
    public MailboxEntity getSrcMailbox() {
        return mMailboxRepository.getMailbox(mMessageMove.getSourceFolderKey());
    }

    public String getServerId() {
        return mMessageMove.getServerId();
    }

    public boolean isRemoteMessage() {
        return mMessageMove.isRemoteMessage();
    }

    public long getMessageId() {
        return mMessageMove.getMessageId();
    }

    public void setFailed() {
        mResult = RESULT_FAILED;
    }

    public void setSuccess() {
        mResult = RESULT_SUCCESS;
    }

    /**
     * Marks the move for retry unless its try count is already above 20. A count of 20 stays
     * RETRY, while 21 ends as FAILED.
     */
    public void setRetry() {
        mResult = RESULT_RETRY;
        // Give up after too many attempts
        if (mMessageMove.getTryCount() > 20) {
            LogTimber.tag(TAG).v("Do not retry. Due to too many failed");
            setFailed();
        }
    }

    public int getResult() {
        return mResult;
    }

    public boolean isUnknown() {
        return mResult == RESULT_UNKNOWN;
    }

    public boolean equalsResult(final int resultType) {
        return mResult == resultType;
    }

    /**
     * Looked up by message ID on every call; nothing is cached.
     */
    public long getTimeStamp() {
        return mMessageRepository.getTimeStamp(getMessageId());
    }

    public boolean isDeleteMove() {
        return mDeleteMove;
    }

}
