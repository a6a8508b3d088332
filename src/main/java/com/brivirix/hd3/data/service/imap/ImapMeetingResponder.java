/*
 * Looks up the meeting message and, when it exists, has the VCalendarManager send the reply mail
 * for this account.
 */
package com.brivirix.hd3.data.service.imap;

import com.brivirix.hd3.domain.DomainFactory;
import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.entity.MessageEntity;
import com.brivirix.hd3.domain.manager.VCalendarManager;
import com.brivirix.hd3.domain.model.MeetingResponseRequest;

/**
 * Answers a meeting request of an IMAP account: the iCalendar reply goes out as a mail through
 * the calendar manager.
 */
public class ImapMeetingResponder {
    private final DomainFactory mDomainFactory;
    private final AccountEntity mAccount;
    private final VCalendarManager mVCalendarManager;

    public ImapMeetingResponder(DomainFactory factory, AccountEntity account, VCalendarManager vCalendarManager) {
        mDomainFactory = factory;
        mAccount = account;
        mVCalendarManager = vCalendarManager;
    }

    /**
     * False when the meeting message is gone.
     */
    public boolean perform(MeetingResponseRequest request) {
        MessageEntity message = mDomainFactory.getMessageRepository().getMessage(request.mMessageId);
        if (message == null) {
            return false;
        }
        // True is returned once the manager call returns; the result reports only that the message
        // was found, not whether the reply went out.
        mVCalendarManager.sendMeetingResponseMail(mAccount, message, request, 0, 0, true);
        return true;
    }
}
