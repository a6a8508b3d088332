/*
 * Moves PIM items for the Gmail account by pairing with a MovePIMDelegate. upsync is forwarded to
 * the delegate, which calls back into createJobMoveSync to get the job that performs a move. The
 * constructor creates the delegate with this object as its job handler, so each instance owns
 * exactly one delegate.
 */
package com.brivirix.hd3.api.gsuite.handler;

import android.content.Context;

import com.brivirix.hd3.api.base.JobExecutor;
import com.brivirix.hd3.api.base.ops.PIMMoveOperation;
import com.brivirix.hd3.api.base.ops.delegate.MovePIMDelegate;
import com.brivirix.hd3.api.gsuite.job.GmailJobEventMove;
import com.brivirix.hd3.api.gsuite.ops.GmailOperation;
import com.brivirix.hd3.domain.DomainFactory;
import com.brivirix.hd3.domain.debug.NPDebug;
import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.entity.MailboxEntity;
import com.brivirix.hd3.domain.exception.JobCommonException;
import com.brivirix.hd3.domain.http.CommandAlarm;
import com.brivirix.hd3.domain.model.PIMInfo;

import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class GmailMovePIMHandler extends GmailOperation implements PIMMoveOperation, MovePIMDelegate.JobHandler {

    private final MovePIMDelegate mDelegate;

    public GmailMovePIMHandler(Context context, AccountEntity account, CommandAlarm alarm,
                               DomainFactory factory) {
        super(context, account, alarm, factory);
        mDelegate = new MovePIMDelegate(factory, account, this);
    }

    @NotNull
    @Override
    public Set<Long> upsync(int type) {
        return mDelegate.upsync(type);
    }


    @Override
    public JobExecutor createJobMoveSync(List<PIMInfo> pim_infos, MailboxEntity dstMailbox,
                                         boolean canSentItems, int type) {
        // Only type 2 produces a move job when items are present. An empty list is accepted for
        // any type. For example, type 1 with no items still yields a GmailJobEventMove, while type
        // 1 with two items falls through to the throw below.
        if (type == 2 || pim_infos.isEmpty()) {
            return new GmailJobEventMove(mContext, this, pim_infos, dstMailbox,
                    canSentItems, mDomainFactory);
        }
        // Any other combination throws the throwable that NPDebug.shouldNotBeHere() returns.
        throw NPDebug.shouldNotBeHere();
    }

    @Override
    public Properties getAuth(boolean usedPolicyKey) throws JobCommonException {
        // null is returned for either flag value, so the delegate gets no authentication
        // properties from here.
        return null;
    }
}
