/*
 * Stand-in for the vendor's company logo service (part of the vendor replacement, VendorServer):
 * the logos that each workspace's administrator uploaded for mail domains, kept in memory, each
 * with an entity tag that changes with it; the image itself is served from its own address.
 */
package com.rework.replacement

import org.json.JSONObject
import java.security.MessageDigest

class CompanyLogoRoutes : VendorRoutes {
    private val logos = mutableMapOf<String, ByteArray>()
    private lateinit var server: VendorServer

    /** How many times an image was downloaded. */
    var downloads = 0
        private set

    /** The administrator of [workspaceId] uploads [image] as the logo of [domain]. */
    fun setLogo(workspaceId: Int, domain: String, image: ByteArray) = synchronized(server) { logos["$workspaceId/${domain.lowercase()}"] = image }

    override fun start(server: VendorServer) {
        this.server = server
    }

    private fun Call.logo() = "${param("workspace")}/${param("domain").lowercase()}".let { key ->
        key to (logos[key] ?: throw Refused(404, "no logo for ${param("domain")}"))
    }

    override val routes = listOf(
        Route("GET", "logo/{workspace}/{domain}") { call ->
            call.user
            val (key, image) = call.logo()
            val eTag = MessageDigest.getInstance("SHA-1").digest(image).joinToString("") { "%02x".format(it) }
            ok(JSONObject().put("domain", call.param("domain")).put("url", server.url + "logo/image/" + key).put("eTag", eTag).put("BIMI", JSONObject.NULL))
        },
        Route("GET", "logo/image/{workspace}/{domain}") { call ->
            downloads++
            Reply(200, call.logo().second, "image/png")
        },
    )
}
