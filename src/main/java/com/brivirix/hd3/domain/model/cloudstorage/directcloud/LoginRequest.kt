package com.brivirix.hd3.domain.model.cloudstorage.directcloud

import org.json.JSONObject

/**
 * Cloud storage service with directcloud api
 *
 * @param service      service name
 * @param service_key  cloudstorage service key
 * @param companyCode  company code
 * @param id           user id
 * @param password     password
 */
data class LoginRequest(
        var service: String?,
        var service_key: String?,
        val companyCode: String?,
        val id: String?,
        val password: String?
) {

    companion object {

        @JvmStatic
        fun fromJson(json: String): LoginRequest? {
            // Blank input yields null; non-blank malformed JSON makes the constructor throw
            // JSONException.
            if (json.isBlank()) return null
            val obj = JSONObject(json)

            // optString returns "" for missing keys, so parsed fields are never null.
            val service = obj.optString("service")
            val service_key = obj.optString("service_key")
            val companyCode = obj.optString("companyCode")
            val id = obj.optString("id")
            val password = obj.optString("password")

            return LoginRequest(service, service_key, companyCode, id, password)
        }
    }

    fun toJson(): String {
        val obj = JSONObject()
        // put with null removes the key, so a null field is left out and reads back as "".
        obj.put("service", service)
        obj.put("service_key", service_key)
        obj.put("companyCode", companyCode)
        obj.put("id", id)
        obj.put("password", password)
        return obj.toString()
    }

}
