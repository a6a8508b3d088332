/*
 * Gives the vendor managers one blocking HTTP layer. bytes builds and runs the request, call
 * decodes the reply as text, and the get, post, put and delete helpers parse it as JSON objects or
 * arrays. A body is either a RequestBody, sent as it is, or anything whose toString is JSON. The
 * token supplier is asked on every request, so a new token takes effect on the next call. The
 * extension functions at the end are the org.json readers the managers share.
 */
package com.brivirix.hd3.data.manager.vendor

import com.brivirix.hd3.api.base.SharedOkHttpClient
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException

/** A vendor service refused a request with HTTP [status]; the message is the service's. */
class VendorResponseException(val status: Int, message: String) : IOException(message)

/**
 * JSON over HTTP to one of the vendor's services at [baseUrl], with the bearer token that [token]
 * gives (none when it gives null); a body that is a [RequestBody] goes as it is. Calls block; every
 * reply that is not 2xx throws [VendorResponseException].
 */
internal class VendorApi(private val baseUrl: String, private val token: () -> String?) {

    /**
     * String(bytes) decodes with the platform default charset, which is UTF-8 on Android.
     */
    fun call(method: String, path: String, body: Any? = null): String = String(bytes(method, path, body))

    /** The bytes of [path]'s reply. */
    fun bytes(method: String, path: String, body: Any? = null): ByteArray {
        // OkHttp requires a body for POST and PUT, so an empty JSON body is sent when none is
        // given. GET and DELETE get no body when body is null.
        val content = body as? RequestBody ?: body?.toString()?.toRequestBody(JSON) ?: if (method == "POST" || method == "PUT") "".toRequestBody(JSON) else null
        // Trailing slashes are trimmed from baseUrl, so "base/" and "sync" give "base/sync". A
        // path with its own leading slash would still give a double slash.
        val request = Request.Builder().url(baseUrl.trimEnd('/') + "/" + path).method(method, content)
        // A null token leaves out the Authorization header entirely.
        token()?.let { request.header("Authorization", "Bearer $it") }
        SharedOkHttpClient.client.newCall(request.build()).execute().use { response ->
            val bytes = response.body?.bytes() ?: ByteArray(0)
            if (!response.isSuccessful) {
                val text = String(bytes)
                // The message is the error field of a JSON reply, or else the raw text, so
                // {"error":"bad key"} gives "bad key".
                throw VendorResponseException(response.code, runCatching { JSONObject(text).getString("error") }.getOrDefault(text))
            }
            return bytes
        }
    }

    fun get(path: String) = call("GET", path)

    fun getObject(path: String) = JSONObject(get(path))

    /** The object that [path] answers, or null where it answers with no content. */
    fun getObjectOrNull(path: String) = get(path).takeIf { it.isNotBlank() }?.let { JSONObject(it) }

    fun getArray(path: String) = JSONArray(get(path))

    fun post(path: String, body: Any = JSONObject()) = call("POST", path, body)

    fun postObject(path: String, body: Any = JSONObject()) = JSONObject(post(path, body))

    fun put(path: String, body: Any) = call("PUT", path, body)

    fun putObject(path: String, body: Any) = JSONObject(put(path, body))

    fun delete(path: String) = call("DELETE", path)

    companion object {
        private val JSON = "application/json; charset=utf-8".toMediaType()
    }
}

/** The objects of this array, mapped. */
internal fun <T> JSONArray.mapObjects(transform: (JSONObject) -> T): List<T> = List(length()) { transform(getJSONObject(it)) }

/** The strings of this array. */
internal fun JSONArray.strings(): List<String> = List(length()) { getString(it) }

/** A string member that may be absent or null. */
internal fun JSONObject.stringOrNull(name: String): String? = if (isNull(name)) null else getString(name)
