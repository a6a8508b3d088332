/*
 * Stand-in for the vendor's licence service (part of the vendor replacement, VendorServer). It
 * always refuses: no address, key or date is licensed here.
 */
package com.rework.replacement

class LicenseRoutes : VendorRoutes {
    override val routes = listOf(
        Route("POST", "license/check") { call ->
            throw Refused(402, "no licence for ${call.json().optString("email")}")
        },
    )
}
