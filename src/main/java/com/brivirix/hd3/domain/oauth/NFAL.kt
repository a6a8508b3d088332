/*
 * Matches the NFAL provider id and builds a one-hour expiry in epoch seconds.
 */
package com.brivirix.hd3.domain.oauth

import android.text.format.DateUtils

object NFAL {
    const val PROVIDER_ID = "NFAL"

    @JvmStatic
    fun isProvider(providerId: String?): Boolean {
        return PROVIDER_ID == providerId
    }

    /**
     * Create expire time for expire time(long). In second
     */
    @JvmStatic
    fun createExpireTime(): Long {
        // Integer division truncates; for example, 1000 ms plus an hour gives 3601.
        return (System.currentTimeMillis() + DateUtils.HOUR_IN_MILLIS).div(1000)
    }
}
