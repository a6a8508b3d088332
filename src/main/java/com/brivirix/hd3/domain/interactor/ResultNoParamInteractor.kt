package com.brivirix.hd3.domain.interactor

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * An interactor without parameters whose result is exposed as a single-value Flow.
 */
abstract class ResultNoParamInteractor<R: Any> {
    operator fun invoke(): Flow<R> {
        // The work runs only when the returned flow is collected, and again on each new
        // collection.
        return flow {
            emit(doWork())
        }
    }

    suspend fun executeSync(): R {
        return doWork()
    }

    protected abstract suspend fun doWork(): R
}
