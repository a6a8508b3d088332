/*
 * Gives each interactor two entry points over one doWork: a cold Flow for reactive callers, and
 * executeSync, which runs the work at once.
 */
package com.brivirix.hd3.domain.interactor

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * An interactor that takes params and produces one result, exposed as a single-value Flow
 * (see [ResultNoParamInteractor] for the form without params).
 */
abstract class ResultInteractor<in P, R> {
    operator fun invoke(params: P): Flow<R> {
        // The work runs only when the returned flow is collected, and again on each new
        // collection.
        return flow {
            emit(doWork(params))
        }
    }

    /**
     * Runs the work immediately and throws its exceptions directly. Through invoke, the same
     * exceptions surface only to the flow's collector.
     */
    suspend fun executeSync(params: P): R {
        return doWork(params)
    }

    protected abstract suspend fun doWork(params: P): R
}
