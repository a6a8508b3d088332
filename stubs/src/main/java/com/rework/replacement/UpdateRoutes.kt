/*
 * Stand-in for the vendor's app update server (part of the vendor replacement, VendorServer): the
 * versions that the vendor publishes (a mandatory and an optional one, the download page and the
 * release notes), kept in memory as the vendor sets them (publish).
 */
package com.rework.replacement

import org.json.JSONObject

class UpdateRoutes : VendorRoutes {
    private var versions = JSONObject()

    /** Publishes the versions: the oldest one every client must run and the newest one offered. */
    fun publish(mandatory: String?, optional: String?, url: String? = null, description: String? = null) = synchronized(this) {
        versions = JSONObject().put("mandatory", mandatory).put("optional", optional).put("url", url).put("description", description)
    }

    override val routes = listOf(
        Route("GET", "update/version") { ok(versions) },
    )
}
