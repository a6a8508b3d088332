/*
 * Base of one EWS operation. The running command sets service before calling run. Server-reported
 * failures are recorded in the result through fail instead of being thrown.
 */
package com.brivirix.hd3.api.ews.task

import android.content.Context
import com.brivirix.hd3.domain.DomainFactory
import microsoft.exchange.webservices.data.core.ExchangeService
import microsoft.exchange.webservices.data.core.exception.service.remote.ServiceResponseException
import microsoft.exchange.webservices.data.core.enumeration.misc.error.ServiceError

/**
 * One piece of EWS work run on the account's [service], which the command that runs the task
 * hands it. run() fills [result]; a failure the server answered for the operation is kept there
 * (see [fail]), a failure to reach the server is thrown.
 */
abstract class EWSTask(protected val context: Context, protected val factory: DomainFactory) {
    /**
     * Reading service before the command has set it throws UninitializedPropertyAccessException.
     */
    lateinit var service: ExchangeService

    abstract val result: EWSTaskResult

    abstract fun run()

    /**
     * Keeps the server's answer in the result: an invalid sync state as 3, any other error as 2.
     */
    fun fail(e: ServiceResponseException) {
        // The exception is kept so that callers can inspect the server's answer.
        result.exception = e
        result.errorCode = when (e.errorCode) {
            ServiceError.ErrorInvalidSyncStateData -> 3
            else -> 2
        }
    }
}
