/*
 * Declares a clock plus expiry checks for certificates and CRLs at a given check time, and fixed
 * cache lifetimes in hours.
 */
package com.brivirix.hd3.domain.certificatge;

import android.text.format.DateUtils;

import java.security.cert.X509CRL;

public interface CertificateLifeTime {

    long getNow();

    boolean isCertificateExpired(int hours, long checkTime);

    boolean isCRLExpired(X509CRL crl, long checkTime);

    enum LifeTime {
        CRL_CACHE_LIFETIME_IN_MILLIS(48),
        CERTIFICATE_CACHE_LIFETIME_IN_MILLIS(24);

        private final int hour;

        LifeTime(int hour) {
            this.hour = hour;
        }

        /**
         * Multiplies the hour count by HOUR_IN_MILLIS as a long, so 48 gives 172,800,000.
         */
        public long toHourMillis() {
            return hour * DateUtils.HOUR_IN_MILLIS;
        }
    }
}
