/*
 * Estimates the account's total message size. It runs a GmailJobMessageTotalEstimateSize
 * synchronously against the inherited account and returns the number the job reports.
 */
package com.brivirix.hd3.api.gsuite.handler;

import android.content.Context;

import com.brivirix.hd3.api.base.ops.MessageTotalEstimateSizeOperation;
import com.brivirix.hd3.api.gsuite.job.GmailJobMessageTotalEstimateSize;
import com.brivirix.hd3.api.gsuite.ops.GmailOperation;
import com.brivirix.hd3.domain.DomainFactory;
import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.http.CommandAlarm;

import java.util.Properties;

public class GmailJobMessageTotalEstimateSizeHandler extends GmailOperation implements MessageTotalEstimateSizeOperation {

    public GmailJobMessageTotalEstimateSizeHandler(Context context, AccountEntity account, CommandAlarm alarm, DomainFactory factory) {
        super(context, account, alarm, factory);
    }

    @Override
    public long fetchTotalEstimateSize() {
        GmailJobMessageTotalEstimateSize job = new GmailJobMessageTotalEstimateSize(mContext, this, mDomainFactory);

        try {
            // run has to return before getResultItems is read, because the value is taken from
            // this same job instance after it has run.
            job.run(mAccount, (Properties) null);
            return job.getResultItems();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // -1 comes back only when run or getResultItems throws. The exception is printed and not
        // rethrown.
        return -1;
    }
}
