/*
 * invoke just calls doWork in the caller's coroutine, so its exceptions reach the caller
 * unchanged.
 */
package com.brivirix.hd3.domain.interactor

/**
 * An interactor that takes params and produces no result; the work runs in the caller's coroutine.
 */
abstract class Interactor<in P> {
    suspend operator fun invoke(params: P) {
        doWork(params)
    }

    protected abstract suspend fun doWork(params: P)
}
