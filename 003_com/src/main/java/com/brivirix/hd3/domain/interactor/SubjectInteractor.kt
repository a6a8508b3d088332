package com.brivirix.hd3.domain.interactor

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.transformLatest

/**
 * An interactor which holds and updates the latest Param such it can be accessed at any time in the future.
 */
abstract class SubjectInteractor<P: Any, T: Any> {
    private val paramState = MutableStateFlow<P?>(null)

    operator fun invoke(params: P, forceLoad: Boolean) : Boolean {
        // StateFlow ignores a value equal to its current one, so a forced load of equal params
        // passes through null first to count as new.
        if (forceLoad && params == paramState.value) {
            paramState.value = null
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
        // Null is the initial and reset state and is never passed on; new params cancel the flow
        // built for the previous ones.
        return paramState.filterNotNull()
                .transformLatest {
                    emitAll(createObservable(it))
                }
    }
}
