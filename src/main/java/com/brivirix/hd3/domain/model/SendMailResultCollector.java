/*
 * Gathers the subjects of mails whose send attempts came back with a status code and folds those
 * codes into a few error flags. It then hands the subjects and flags to the notification manager
 * in one call. Callers add each result, may check isExist, and then call fire with the account id.
 */
package com.brivirix.hd3.domain.model;

import com.google.common.collect.Lists;
import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.manager.AppNotificationManager;
import com.brivirix.hd3.domain.status.EmailServiceStatus;

import java.util.List;

public class SendMailResultCollector {

    private final List<String> mResults;
    private final AppNotificationManager mNotificationManager;
    private boolean mQuotaExceededError;
    private boolean mSendQuotaExceededError;

    /**
     * Only the first S/MIME code passed to add is kept, and later ones leave the flag and code
     * alone. Until then the code stays at the int default of 0.
     */
    private boolean mSMIMEError;
    private int mSMIMEErrorCode;

    /**
     * Same first-one-wins rule as the S/MIME pair, for IRM codes.
     */
    private boolean mIRMError;
    private int mIRMErrorCode;

    private boolean mErrorSendAsDenied;

    public SendMailResultCollector(AppNotificationManager notificationManager) {
        mResults = Lists.newArrayList();
        mNotificationManager = notificationManager;
        mQuotaExceededError = false;
        mSendQuotaExceededError = false;

        mSMIMEError = false;

        mIRMError = false;
    }

    /**
     * True once add has been called at least once, whatever the status was, because add appends
     * every subject.
     */
    public boolean isExist() {
        return !mResults.isEmpty();
    }

    /**
     * Passes the subjects along with the current flags, but leaves the collector's state as it is,
     * so later adds pile onto what was already sent.
     */
    public void fire(long accountId) {
        mNotificationManager.notifySendMailFailed(accountId, mResults,
                new AppNotificationManager.SendMailData(mQuotaExceededError, mSendQuotaExceededError
                    , mSMIMEError, mSMIMEErrorCode, mIRMError, mIRMErrorCode, mErrorSendAsDenied));
    }

    public void clearNotification(AccountEntity account) {
        mNotificationManager.clearSendMailFailed(account);
    }

    public void add(int result, String subject) {
        if (!mQuotaExceededError && result == EmailServiceStatus.MAILBOX_QUOTA_EXCEEDED_ERROR) {
            mQuotaExceededError = true;
        }

        if (!mSendQuotaExceededError && result == EmailServiceStatus.SEND_QUOTA_EXCEEDED_ERROR) {
            mSendQuotaExceededError = true;
        }

        if (!mSMIMEError && EmailServiceStatus.isSMIMEError(result)) {
            mSMIMEError = true;
            mSMIMEErrorCode = result;
        }

        if (!mIRMError && EmailServiceStatus.isIRMError(result)) {
            mIRMError = true;
            mIRMErrorCode = result;
        }

        // Unlike the checks above, this one has no guard, but setting true again changes nothing.
        if (result == EmailServiceStatus.ERROR_SEND_AS_DENIED) {
            mErrorSendAsDenied = true;
        }
        // Recorded for every result, including ones that match none of the checks above.
        mResults.add(subject);
    }

}
