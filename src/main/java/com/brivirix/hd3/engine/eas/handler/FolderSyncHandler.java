/*
 * Runs a folder hierarchy sync for one account and returns a status code. doFolderSync marks the
 * account as syncing and broadcasts a start before the work, then clears the mark and broadcasts
 * done in a finally block, so both happen even when the work throws. runFolderHierarchy picks a
 * path by the account's protocol type. Every path builds a FolderInitHandler whose callback is
 * requestFirstSyncItems. The ActiveSync path retries some statuses once, imports backed-up
 * settings after a successful first sync, and maps exceptions to status codes.
 */
package com.brivirix.hd3.engine.eas.handler;

import android.content.Context;
import android.text.TextUtils;

import com.brivirix.hd3.LogTimber;
import com.brivirix.hd3.api.activesync.exception.EasCommonException;
import com.brivirix.hd3.api.activesync.job.JobSyncFolderHierarchy;
import com.brivirix.hd3.api.base.protocol.command.CommandInterruptStatus;
import com.brivirix.hd3.api.ews.ops.EWSSharedFolder;
import com.brivirix.hd3.api.gsuite.job.GmailJobFolderHierarchy;
import com.brivirix.hd3.api.imap.job.JobImapFolderHierarchy;
import com.brivirix.hd3.domain.DomainFactory;
import com.brivirix.hd3.domain.debug.NPDebug;
import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.entity.HostAuthEntity;
import com.brivirix.hd3.domain.exception.JobCommonException;
import com.brivirix.hd3.domain.http.CommandAlarm;
import com.brivirix.hd3.domain.manager.AppBackupManager;
import com.brivirix.hd3.domain.manager.CrashReportManager;
import com.brivirix.hd3.domain.manager.EnvironmentManager;
import com.brivirix.hd3.domain.model.ews.EWSClassType;
import com.brivirix.hd3.domain.status.EmailServiceStatus;
import com.brivirix.hd3.engine.AbstractSyncHandler;
import com.brivirix.hd3.engine.FolderInitHandler;

import java.util.Properties;

public class FolderSyncHandler extends AbstractSyncHandler implements CommandInterruptStatus {
    public static final String TAG = "EasFolderSyncHandler";

    /**
     * Account-manager form of this account, built from its email address and account-manager type;
     * it is used only for the start and done broadcasts.
     */
    private final android.accounts.Account mAmAccount;
    private final EnvironmentManager mEnvManager;
    private final AppBackupManager mBackupManager;
    private final CrashReportManager mCrashManager;

    public FolderSyncHandler(Context context, AccountEntity account, CommandAlarm alarm, DomainFactory domainFactory) {
        super(context, account, alarm, domainFactory);
        mEnvManager = domainFactory.getEnvManager();
        mBackupManager = domainFactory.getBackupManager();
        mCrashManager = domainFactory.getCrashReportManager();
        mAmAccount = new android.accounts.Account(mAccount.getEmailAddress(), account.getAccountManagerType());
    }

    /**
     * The finally block guarantees onDoneFolderHierarchy runs after onStartFolderHierarchy, even
     * when runFolderHierarchy throws, so the sync mark is never left set.
     */
    public int doFolderSync() {
        int status;

        onStartFolderHierarchy(mAmAccount);
        try {
            status = runFolderHierarchy();
        } finally {
            onDoneFolderHierarchy(mAmAccount);
        }

        LogTimber.tag(TAG, mAccount.getId()).d("doFolderSync done. %d", status);
        return status;
    }

    @Override
    public boolean isInterrupted() {
        return false;
    }

    private int runFolderHierarchy() {
        LogTimber.tag(TAG, mAccount.getId()).d("Sending Account syncKey: " + mAccount.getSyncKey());
        int accountProtocolType;
        // TextUtils.isEmpty is true for null or "", so a missing key becomes "0"; the ActiveSync
        // branch later reads "0" as an initial sync.
        if (TextUtils.isEmpty(mAccount.getSyncKey()))
            mAccount.setSyncKey("0");

        accountProtocolType = mAccount.getProtocolType();

        // 2 = EWS, 1 = IMAP, 3 = Gmail
        if (accountProtocolType == 3
                || accountProtocolType == 2
                || accountProtocolType == 1) {
            FolderInitHandler initHandler = new FolderInitHandler(mContext, mCommandAlarm, mDomainFactory, mSyncServiceManager::requestFirstSyncItems);

            // This receive host auth is fetched or created for the three non-ActiveSync paths
            // only; the ActiveSync job uses the inherited mHostAuth instead.
            HostAuthEntity hostAuth = mAccountRepository.getOrCreateHostAuthRecv(mAccount);
            if (accountProtocolType == 2) {
                EWSSharedFolder ewsSharedFolder = new EWSSharedFolder(mContext, mAccount, mCommandAlarm, mDomainFactory);
                return ewsSharedFolder.syncFolderHierarchy(EWSClassType.ALL_SHARED_FOLDERS, null, mAccount, hostAuth, initHandler);
            } else if (accountProtocolType == 1) {
                JobImapFolderHierarchy job = new JobImapFolderHierarchy(mContext, this, mAccount, hostAuth, initHandler, mDomainFactory);
                try {
                    // A JobCommonException is logged and turned into UNSPECIFIED_EXCEPTION; any
                    // other exception propagates, and doFolderSync still sends the done broadcast.
                    return job.call(mAccount);
                } catch (JobCommonException e) {
                    e.printStackTrace();
                    LogTimber.wtf(e);
                    return EmailServiceStatus.UNSPECIFIED_EXCEPTION;
                }
            } else {
                GmailJobFolderHierarchy job = new GmailJobFolderHierarchy(mContext, this, mAccount, hostAuth, initHandler, mDomainFactory);
                try {
                    // The Gmail job is run with no Properties; its exceptions are handled the same
                    // way as in the IMAP branch.
                    return job.run(mAccount, (Properties) null);
                } catch (JobCommonException e) {
                    e.printStackTrace();
                    LogTimber.wtf(e);
                    return EmailServiceStatus.UNSPECIFIED_EXCEPTION;
                }
            }
        }

        // 0 = Exchange ActiveSync
        if (accountProtocolType == 0) {
            FolderInitHandler initHandler = new FolderInitHandler(mContext, mCommandAlarm, mDomainFactory,
                    mSyncServiceManager::requestFirstSyncItems);

            int status = 0;
            try {
                JobSyncFolderHierarchy job = new JobSyncFolderHierarchy(mContext, mAccount, mHostAuth, this, this, initHandler, mDomainFactory);
                // Read before the first run, so it reflects the sync key that was actually sent.
                boolean initSync = "0".equals(mAccount.getSyncKey());
                status = job.run(mAccount, getAuth(true));
                // Some statuses get a single retry
                switch (status) {
                    case 6:
                    case 8:
                    case 9:
                    case 11:
                        status = job.run(mAccount, getAuth(true));
                        break;
                    case 10: {
                        throw new IllegalStateException("FolderSync command request that contains a semantic or syntactic error was sent...");
                    }
                    default:
                        break;
                }
                // A job status of 1 is reported to the caller as 0; every other status is returned
                // unchanged.
                if (status == 1) {
                    if (initSync) {
                        // The settings import runs only on an initial sync. A failure is reported
                        // to the crash manager and does not change the returned 0, and
                        // clearSetting runs either way.
                        try {
                            mBackupManager.importSetting(mAccount.getEmailAddress());
                        } catch (Exception e) {
                            e.printStackTrace();
                            mCrashManager.sendException(e);
                        } finally {
                            mBackupManager.clearSetting();
                        }
                    }

                    return 0;
                }
            } catch (EasCommonException e) {
                // An EasCommonException supplies its own status code; any other exception becomes
                // GENERAL_IO_FAILURE.
                status = e.getStatusCode();
            } catch (Exception e) {
                status = EmailServiceStatus.GeneralErrors.GENERAL_IO_FAILURE;
            } finally {
                // This logs on every exit, including the success path, where it prints 1 even
                // though 0 is returned.
                LogTimber.tag(TAG, mAccount.getId()).i("Folder hierarchy response :" + status);
            }

            return status;
        }

        // Reached only for protocol types other than 0 to 3; the thrown error still passes through
        // doFolderSync's finally.
        throw NPDebug.shouldNotBeHere();
    }

    private void onDoneFolderHierarchy(android.accounts.Account amAccount) {
        // Clears the sync mark set by onStartFolderHierarchy before listeners hear that the
        // hierarchy is done.
        mAccountRepository.updateSyncMark(mAccount, false);
        mEnvManager.broadcastHierarchyDone(amAccount);
    }

    private void onStartFolderHierarchy(android.accounts.Account amAccount) {
        mAccountRepository.updateSyncMark(mAccount, true);
        mEnvManager.broadcastHierarchyStart(amAccount);
    }
}
