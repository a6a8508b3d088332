/*
 * Holds an SMTP server address, port and transport security, read from a JSON object string by
 * ofOrNull, which returns null for null input or unparsable JSON.
 */
package com.brivirix.hd3.domain.status.restriction

import org.json.JSONObject

data class AppSMTPConfiguration(val serverAddress: String, val port: Int, val transportSecurity: AppTransportSecurity) {

    companion object {

        @JvmStatic
        fun ofOrNull(value: String?): AppSMTPConfiguration? {
            if (value == null) {
                return null
            }

            try {
                val jsonObject = JSONObject(value)

                val serverAddress = jsonObject.optString("ServerAddress")
                // Missing keys don't fail: optString gives an empty string, optInt gives 0, and a
                // TransportSecurity of 0 maps to SSL_TLS.
                val port = jsonObject.optInt("ServerPort")
                return AppSMTPConfiguration(serverAddress, port, AppTransportSecurity.of(jsonObject.optInt("TransportSecurity")))
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

            return null
        }
    }
}
