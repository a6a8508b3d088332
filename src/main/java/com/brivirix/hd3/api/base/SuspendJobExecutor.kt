/*
 * Bridges suspend jobs to the blocking JobExecutor contract. call blocks its thread in runBlocking
 * on the IO dispatcher until run(account) finishes. run(account, auth) discards auth and goes
 * through call, so such jobs read their credentials from the account.
 */
package com.brivirix.hd3.api.base

import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.exception.JobCommonException
import java.util.Properties
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/**
 * A job written as a suspend function; the blocking forms run it on the IO dispatcher and wait.
 */
interface SuspendJobExecutor : JobExecutor {
    @Throws(JobCommonException::class)
    suspend fun run(account: AccountEntity): Int

    @Throws(JobCommonException::class)
    override fun call(account: AccountEntity): Int = runBlocking(Dispatchers.IO) { run(account) }

    @Throws(JobCommonException::class)
    override fun run(account: AccountEntity, auth: Properties?): Int = call(account)
}
