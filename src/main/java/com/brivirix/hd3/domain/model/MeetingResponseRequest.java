package com.brivirix.hd3.domain.model;

import com.brivirix.hd3.domain.entity.MeetingMessageEntity;

/**
 * Class describing a response to a meeting.
 */
public class MeetingResponseRequest extends Request {

    public long mDraftMessageId;
    public long mMailboxId;
    public int mResponse;
    public int mCmd;
    public MeetingMessageEntity mMeetingMessage;

    /**
     * Construct a new meeting response request
     *
     * @param messageId The ID of the meeting request being responded to
     * @param response  The response code
     * @param msg       The MeetingMessage to use
     */
    public MeetingResponseRequest(
            final long mailboxId,
            final long messageId,
            final int response,
            final MeetingMessageEntity msg) {
        // Defaults to mode 0 (send now) and draft id -1 (no draft).
        this(0, mailboxId, messageId, -1L, response, msg);
    }

    /**
     * Construct a new meeting response request
     *
     * @param mode             0 = send now, 1 = send with comment, 2 = don't send
     * @param messageId        The ID of the meeting request being responded to
     * @param draftMessageId   The ID of the draft message, or -1
     * @param response         The response code
     * @param msg              The MeetingMessage to use
     */
    public MeetingResponseRequest(
            final int mode,
            final long mailboxId,
            final long messageId,
            final long draftMessageId,
            final int response,
            final MeetingMessageEntity msg) {
        // The message id is kept by the Request base and read back as mMessageId.
        super(messageId);

        mDraftMessageId = draftMessageId;
        mResponse = response;
        mMeetingMessage = msg;
        mCmd = mode;
        mMailboxId = mailboxId;
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof MeetingResponseRequest) {
            MeetingResponseRequest dst = (MeetingResponseRequest) object;
            // Equal when both answer the same message with the same response; mode, mailbox, draft
            // and message are ignored.
            return (dst.mMessageId == mMessageId) && (dst.mResponse == mResponse);
        }
        return false;
    }

    /**
     * Mode codes match the ones listed on the constructor: 0 send now, 1 with comment, 2 don't
     * send.
     */
    public static boolean isSendResponseNow(final int cmd) {
        return 0 == cmd;
    }

    public static boolean isDontSendResponse(final int cmd) {
        return 2 == cmd;
    }

    public static boolean isSendResponseWithComment(int cmd) {
        return 1 == cmd;
    }

    @Override
    public int hashCode() {
        // Uses only the message id, so equal requests hash alike; ids past int range keep their
        // low 32 bits, e.g. 2^32 + 5 hashes to 5.
        return (int) mMessageId;
    }
}
