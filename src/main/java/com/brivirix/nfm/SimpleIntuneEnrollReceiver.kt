package com.brivirix.nfm

/**
 * No-op [NFMIntuneEnrollReceiver] that always returns null.
 */
internal object SimpleIntuneEnrollReceiver : NFMIntuneEnrollReceiver {

    /**
     * Null signals to callers that no enrollment takes place.
     */
    override suspend fun await(): NFMEnrollment.Result? {
        return null
    }

    override fun destroy() {
        // Nothing to do.
    }
}
