package com.brivirix.nfm

/**
 * Receiver interface for awaiting the result of an Intune enrollment process.
 */
interface NFMIntuneEnrollReceiver {
    /**
     * Suspends until the enrollment result is available, or null if no enrollment takes place.
     */
    suspend fun await(): NFMEnrollment.Result?

    /**
     * Cleans up any resources associated with this receiver.
     */
    fun destroy()
}
