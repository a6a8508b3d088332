/*
 * Builds the OkHttp CertificatePinner for the app's connections from a private preference file,
 * plus a flag that turns pinning off. Once changeWeakPinning has run, every later pinner is the
 * default one with no pins, and nothing here clears the flag.
 */
package com.brivirix.hd3.data.manager

import android.content.Context
import com.brivirix.hd3.domain.manager.SSLPinningManager
import javax.net.ssl.SSLPeerUnverifiedException
import okhttp3.CertificatePinner

/**
 * The certificate pins the app's own connections check: host to "sha256/..." pins, kept in the
 * preferences. Weak pinning (after a pin mismatch was seen) checks none.
 */
class SSLPinningManagerImpl(context: Context) : SSLPinningManager {
    private val preferences = context.getSharedPreferences("ssl_pinning", Context.MODE_PRIVATE)

    override fun changeWeakPinning() {
        preferences.edit().putBoolean("weak", true).apply()
    }

    override fun getCertificatePinner(): CertificatePinner {
        if (preferences.getBoolean("weak", false)) return CertificatePinner.DEFAULT
        val builder = CertificatePinner.Builder()
        // Each entry is a host and a pin split at the first space, so "h sha256/x" adds the pin
        // "sha256/x" for host "h". An empty set gives a pinner with no pins.
        preferences.getStringSet("pins", emptySet())!!.forEach { entry -> builder.add(entry.substringBefore(' '), entry.substringAfter(' ')) }
        return builder.build()
    }

    /** True when the exception is OkHttp's report of a pin mismatch. */
    override fun detectUnverifiedSSL(error: SSLPeerUnverifiedException): Boolean =
        error.message?.startsWith("Certificate pinning failure") == true
}
