package com.brivirix.hd3.domain.interactor

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.transformLatest

/**
 * An interactor which holds and updates the latest Param such it can be accessed at any time in the future.
 */
abstract class SubjectInteractor<P: Any, T: Any> {
    private val paramState = MutableStateFlow<P?>(null)
    private val reloadCount = MutableStateFlow(0)

    operator fun invoke(params: P, forceLoad: Boolean) : Boolean {
        // StateFlow ignores a value equal to its current one, so a forced load of equal params
        // bumps a reload counter to count as new.
        if (forceLoad && params == paramState.value) {
            reloadCount.value++
        }
        paramState.value = params
        return true
    }

    /**
     * Override to create a [Flow] for the given params.
     */
    protected abstract fun createObservable(params: P) : Flow<T>

    @OptIn(ExperimentalCoroutinesApi::class)
    fun observe() : Flow<T> {
        // Null is the initial state and is never passed on; new params or a reload cancel the flow
        // built for the previous ones.
        return paramState.filterNotNull()
                .combine(reloadCount) { params, _ -> params }
                .transformLatest {
                    emitAll(createObservable(it))
                }
    }
}
