/*
 * Answers expiry questions against the wall clock returned by getNow, which both checks read.
 */
package com.brivirix.hd3.data.manager

import com.brivirix.hd3.domain.certificatge.CertificateLifeTime
import java.security.cert.X509CRL

/** How long a checked certificate or a downloaded CRL is trusted, against the clock. */
class CertificateLifeTimeImpl : CertificateLifeTime {
    override fun getNow(): Long = System.currentTimeMillis()

    /** True once [hours] have passed since [checkTime]. */
    override fun isCertificateExpired(hours: Int, checkTime: Long): Boolean = now - checkTime > hours * 3_600_000L

    /** True once the CRL's next update is past, or, without one, once the CRL cache lifetime has passed since [checkTime]. */
    override fun isCRLExpired(crl: X509CRL, checkTime: Long): Boolean {
        // A CRL without a next-update date falls back to the fixed cache lifetime, counted from
        // checkTime.
        val next = crl.nextUpdate ?: return now - checkTime > CertificateLifeTime.LifeTime.CRL_CACHE_LIFETIME_IN_MILLIS.toHourMillis()
        // The comparison is strict, so at exactly the next-update instant the CRL still counts as
        // current.
        return now > next.time
    }
}
