/*
 * Sends meeting responses for one calendar, running one GmailJobMeetingCalendarResponder per
 * response in list order.
 */
package com.brivirix.hd3.api.gsuite.ops;

import android.content.Context;

import com.brivirix.hd3.api.gsuite.job.GmailJobMeetingCalendarResponder;
import com.brivirix.hd3.api.gsuite.model.CalendarId;
import com.brivirix.hd3.domain.DomainFactory;
import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.entity.MailboxEntity;
import com.brivirix.hd3.domain.http.CommandAlarm;
import com.brivirix.hd3.domain.model.MeetingResponseInfo;

import java.util.List;
import java.util.Properties;

public class GmailMeetingResponder extends GmailOperation {

    public GmailMeetingResponder(Context context, AccountEntity account, CommandAlarm commandAlarm, DomainFactory domainFactory) {
        super(context, account, commandAlarm, domainFactory);
    }

    public void execute(MailboxEntity calendar, List<MeetingResponseInfo> infos) {
        // The calendar id is built once from the mailbox server id and reused for every response.
        CalendarId calendarId = CalendarId.create(calendar.getServerId());

        for (MeetingResponseInfo info : infos) {
            GmailJobMeetingCalendarResponder responder = new GmailJobMeetingCalendarResponder(mContext, this, calendarId, info, mDomainFactory);
            // Each response runs in its own job. A failure is only printed and the loop goes on,
            // so the caller gets no per-response result.
            try {
                responder.run(mAccount, (Properties) null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
