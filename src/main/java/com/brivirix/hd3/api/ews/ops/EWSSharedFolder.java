/*
 * Runs an EWS account's folder hierarchy sync for one class of folders through
 * EWSJobGetFolderHierarchy. The job applies the folders through the callback and returns a status.
 * Failures come back as status codes, never as exceptions, so callers only compare numbers.
 */
package com.brivirix.hd3.api.ews.ops;

import android.content.Context;

import com.brivirix.hd3.LogTimber;
import com.brivirix.hd3.api.base.job.delegate.JobFolderHierarchyDelegate;
import com.brivirix.hd3.api.ews.exception.EWSCommonException;
import com.brivirix.hd3.api.ews.job.EWSJobGetFolderHierarchy;
import com.brivirix.hd3.domain.DomainFactory;
import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.entity.HostAuthEntity;
import com.brivirix.hd3.domain.http.CommandAlarm;
import com.brivirix.hd3.domain.model.ews.EWSClassType;
import com.brivirix.hd3.domain.status.EmailServiceStatus;

import java.util.EnumSet;

/**
 * The folder sync of an EWS account: its folders and the folders shared with it, applied to its
 * mailboxes through EWSJobGetFolderHierarchy. A delegate account (one with an owner) is signed in
 * to through its owner.
 */
public class EWSSharedFolder extends EWSOperations {
    private static final String TAG = "EWSSharedFolder";

    public EWSSharedFolder(Context context, AccountEntity account, CommandAlarm commandAlarm, DomainFactory domainFactory) {
        super(context, account, commandAlarm, domainFactory);
    }

    /**
     * The job's status (0 when the folders were applied), the status of the failure that ended it,
     * or 65632 for any other failure.
     */
    public int syncFolderHierarchy(EWSClassType classType, AccountEntity ownerAccount, AccountEntity account,
                                   HostAuthEntity hostAuth, JobFolderHierarchyDelegate.Callback callback) {
        try {
            // Only the one class type asked for is fetched.
            EWSJobGetFolderHierarchy job = new EWSJobGetFolderHierarchy(mContext, this, EnumSet.of(classType),
                    ownerAccount, account, hostAuth, callback, mDomainFactory);
            // Connection properties come from the owner when there is one, so a delegate account
            // signs in with its owner's host auth while the job still syncs for the delegate.
            return job.run(account, createProperties(mDomainFactory, ownerAccount != null ? ownerAccount : account));
        } catch (EWSCommonException e) {
            // A failure the job reported keeps its own status code.
            return e.getStatusCode();
        } catch (Exception e) {
            // Any other exception is logged against the delegate account's id and reported as
            // UNSPECIFIED_EXCEPTION.
            LogTimber.tag(TAG, account.getId()).e(e, "folder sync failed");
            return EmailServiceStatus.UNSPECIFIED_EXCEPTION;
        }
    }
}
