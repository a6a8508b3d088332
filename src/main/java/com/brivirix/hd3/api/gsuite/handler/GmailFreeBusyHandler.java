/*
 * Answers a free/busy query for the account. It builds a GmailJobFreeBusy over the given
 * recipients and time window, runs it synchronously with the inherited account, and returns the
 * job's result.
 */
package com.brivirix.hd3.api.gsuite.handler;

import android.content.Context;

import com.brivirix.hd3.api.base.ops.FreeBusyOperation;
import com.brivirix.hd3.api.gsuite.job.GmailJobFreeBusy;
import com.brivirix.hd3.api.gsuite.ops.GmailOperation;
import com.brivirix.hd3.domain.DomainFactory;
import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.http.CommandAlarm;
import com.brivirix.hd3.domain.model.FreeBusyResult;

import java.util.Properties;

import org.jetbrains.annotations.Nullable;

public class GmailFreeBusyHandler extends GmailOperation implements FreeBusyOperation {
    public GmailFreeBusyHandler(Context context, AccountEntity account, CommandAlarm alarm,
                                DomainFactory factory) {
        super(context, account, alarm, factory);
    }

    @Override
    public FreeBusyResult queryFreeBusy(@Nullable String[] recipients, @Nullable String startTime,
                                        @Nullable String endTime) {
        // The job gets this operation, the inherited context and the factory. Null recipients or
        // times are passed to it unchanged.
        GmailJobFreeBusy job = new GmailJobFreeBusy(mContext, this, recipients, startTime, endTime, mDomainFactory);

        try {
            job.run(mAccount, (Properties) null);
            return job.getResult();
        } catch (Exception e) {
            // Any exception from run or getResult is printed and not rethrown, so the caller
            // receives null instead.
            e.printStackTrace();
        }

        return null;
    }
}
