/*
 * Keeps the DomainFactory last passed to register in a volatile field, so every thread sees the
 * latest one, and returns that factory's sMIMEManager; getOrCreateManager throws
 * IllegalStateException if register has not run yet.
 */
package com.brivirix.hd3.engine.smime

import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.manager.SMIMEManager

/** Where code without a DomainFactory at hand (OutgoingInteractor.create) reaches the S/MIME manager: the app's factory's. */
object SMIMEManagerFactory {
    @Volatile
    private var factory: DomainFactory? = null

    /** Called by the DomainFactory the app creates. */
    fun register(factory: DomainFactory) {
        this.factory = factory
    }

    @JvmStatic
    fun getOrCreateManager(): SMIMEManager = checkNotNull(factory) { "no DomainFactory yet" }.sMIMEManager
}
