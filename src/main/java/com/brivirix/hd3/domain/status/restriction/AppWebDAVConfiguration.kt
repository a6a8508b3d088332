/*
 * Parses a JSON string into a WebDAV server setting for the given service type. It reads the
 * address, port and transport security keys, and returns null when the input is null or cannot be
 * parsed.
 */
package com.brivirix.hd3.domain.status.restriction

import com.rework.foundation.model.calcarddav.DAVServiceType
import org.json.JSONObject

data class AppWebDAVConfiguration(
    val serviceType: DAVServiceType,
    val serverAddress: String,
    val port: Int,
    val transportSecurity: WebDavTransportSecurity
) {
    companion object {
        @JvmStatic
        fun ofOrNull(serviceType: DAVServiceType, value: String?): AppWebDAVConfiguration? {
            if (value == null) return null

            try {
                val json = JSONObject(value)
                val serverAddress = json.optString("ServerAddress")
                // A missing ServerPort key yields 0, because optInt uses that as its fallback.
                val port = json.optInt("ServerPort")
                // A missing TransportSecurity key falls back to SSL_TLS's code, and an unknown
                // number also becomes SSL_TLS through WebDavTransportSecurity.of.
                val transportSecurity = json.optInt("TransportSecurity", WebDavTransportSecurity.SSL_TLS.value)

                return AppWebDAVConfiguration(
                    serviceType,
                    serverAddress,
                    port,
                    WebDavTransportSecurity.of(transportSecurity)
                )
            } catch (e: Exception) {
                // Malformed JSON throws from the JSONObject constructor and ends here as null
                // instead of propagating.
                e.printStackTrace()
                return null
            }
        }
    }
}
