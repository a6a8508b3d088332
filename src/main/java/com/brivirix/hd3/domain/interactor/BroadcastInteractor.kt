/*
 * invoke only emits params into one replaying shared flow. observe maps each params value to a
 * fresh flow from createObservable and keeps only the newest of these flows.
 */
package com.brivirix.hd3.domain.interactor

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.transformLatest

/**
 * An interactor whose observers are told again each time it is invoked: every call of [invoke]
 * (equal params included) builds a new observable from the params and hands its values to all
 * observers. A late observer starts from the latest params.
 */
abstract class BroadcastInteractor<P, T> {
    /**
     * With replay 1 and DROP_OLDEST, emit never suspends and only the latest params are kept. A
     * new observer receives those params at once.
     */
    private val paramFlow = MutableSharedFlow<P>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    suspend operator fun invoke(params: P): Boolean {
        paramFlow.emit(params)
        // Always true, because emitting to this flow cannot fail for lack of buffer space.
        return true
    }

    /**
     * Override to create a [Flow] for the given params; null values are not passed on.
     */
    protected abstract fun createObservable(params: P): Flow<T?>

    @OptIn(ExperimentalCoroutinesApi::class)
    fun observe(): Flow<T> {
        // New params cancel the flow built for the previous ones.
        return paramFlow.transformLatest {
            // After invoke(A) and then invoke(B), the collection of A's flow is cancelled and the
            // observer receives only B's values from then on.
            emitAll(createObservable(it).filterNotNull())
        }
    }
}
