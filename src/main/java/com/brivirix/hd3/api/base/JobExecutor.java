/*
 * Defines the contract that BaseSyncHandler drives: it calls run with the callback's auth and maps
 * a thrown JobCommonException to that exception's status code.
 */
package com.brivirix.hd3.api.base;

import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.exception.JobCommonException;

import java.util.Properties;

/**
 * A job that talks to the server for one account and returns a status code (0 for success).
 */
public interface JobExecutor {
    /**
     * Runs the job and waits for it.
     */
    int call(AccountEntity account) throws JobCommonException;

    /**
     * Runs the job with the account's sign-in data, as the handlers hand it over; the jobs that
     * take their credentials from the account itself ignore auth.
     */
    int run(AccountEntity account, Properties auth) throws JobCommonException;

    /**
     * Whether a failed run is tried once more.
     */
    default boolean isRetry() {
        // Jobs that do not override this answer true.
        return true;
    }
}
