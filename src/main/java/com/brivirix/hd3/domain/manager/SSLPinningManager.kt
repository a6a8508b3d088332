/*
 * Supplies an OkHttp CertificatePinner, changes the pinning mode, and reports whether an
 * SSLPeerUnverifiedException is detected.
 */
package com.brivirix.hd3.domain.manager

import javax.net.ssl.SSLPeerUnverifiedException

import okhttp3.CertificatePinner

interface SSLPinningManager {

    fun changeWeakPinning()

    fun getCertificatePinner(): CertificatePinner

    fun detectUnverifiedSSL(error: SSLPeerUnverifiedException): Boolean
}
