/*
 * Each execute copies an NxCommonRequest into an OkHttp request and runs it synchronously on a
 * shared client that has a longer read timeout and redirects off. It copies the answer back into
 * an NxConnectionResponseBase, with the body read fully into memory. Headers are first set on the
 * command: authorization, then user agent, X-MS-WL, version and policy key. All of the command's
 * headers are then copied onto the OkHttp request. The Location of the last response is kept in
 * one volatile field shared by all calls; with concurrent commands it holds whichever finished
 * last.
 */
package com.brivirix.hd3.data.manager

import com.brivirix.hd3.api.base.SharedOkHttpClient
import com.brivirix.hd3.domain.http.NxByteArrayEntity
import com.brivirix.hd3.domain.http.NxCommonRequest
import com.brivirix.hd3.domain.http.NxConnectionBase
import com.brivirix.hd3.domain.http.NxConnectionResponseBase
import com.brivirix.hd3.domain.http.NxHttpParams
import com.brivirix.hd3.domain.http.NxStatusLine
import com.brivirix.hd3.domain.manager.FileManager
import com.brivirix.hd3.domain.manager.UserAgentManager
import com.brivirix.hd3.domain.model.AuthInfo
import com.brivirix.hd3.domain.model.EASVersion
import com.brivirix.hd3.domain.platform.HTTP_CLIENT_DEVICE_ID
import com.brivirix.hd3.domain.platform.HTTP_CLIENT_DEVICE_TYPE
import com.brivirix.hd3.domain.platform.HTTP_CLIENT_HOST_URL
import com.brivirix.hd3.domain.platform.HTTP_CLIENT_LOGIN
import com.brivirix.hd3.domain.platform.HTTP_CLIENT_PASSWORD
import com.brivirix.hd3.domain.platform.HTTP_CLIENT_POLICY_KEY
import com.brivirix.hd3.domain.platform.HTTP_CLIENT_PROTOCOL_VERSION
import com.brivirix.hd3.domain.platform.IHttpClient
import com.brivirix.hd3.domain.platform.versionSupportByClient
import okhttp3.Credentials
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.ByteArrayOutputStream
import java.net.URI
import java.util.Locale
import java.util.Properties
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * The ActiveSync HTTP client that NetworkManager.createHttpClient gives, over OkHttp: a command's
 * request goes to the endpoint [hostUrl] signed in with Basic auth, with the protocol version
 * and policy key of [auth]. Its settings are the Properties it is made from (the HTTP_CLIENT_ keys
 * of IHttpClientKt); user agent and X-MS-WL value are the app's. A redirect is not followed (a
 * command's POST must not turn into a GET): its answer comes back and [getRedirectLocation] tells
 * where it points.
 */
class IHttpClientImpl(
    private val properties: Properties,
    private val fileManager: FileManager,
    userAgentManager: UserAgentManager,
) : IHttpClient {

    /**
     * Empty when the property is missing. makeRequestUri then builds from the path alone, and
     * toHttpUrl throws IllegalArgumentException for a URL without scheme and host.
     */
    override val hostUrl: String = properties.getProperty(HTTP_CLIENT_HOST_URL, "")
    override val userAgent: String = userAgentManager.defaultUserAgent
    /**
     * One id per client instance, fixed for its lifetime.
     */
    override val roundTripId: String = UUID.randomUUID().toString()

    /** A command's answer comes whole, never as parts (MS-ASAcceptMultiPart F). */
    override val acceptMultiPart: String = "F"
    /**
     * Captured when the client is built; later changes to the default locale are not seen.
     */
    override val locale: Locale = Locale.getDefault()
    override val mSWLHeaderValue: String = userAgentManager.XMSWL

    /** The protocol version is the newest this client speaks of those the server offers. */
    override val auth = AuthInfo(
        properties.getProperty(HTTP_CLIENT_LOGIN),
        properties.getProperty(HTTP_CLIENT_DEVICE_ID),
        properties.getProperty(HTTP_CLIENT_DEVICE_TYPE),
        properties.getProperty(HTTP_CLIENT_PROTOCOL_VERSION)?.let { EASVersion.getVersion(versionSupportByClient, it) },
        properties.getProperty(HTTP_CLIENT_POLICY_KEY),
        null,
        null,
    )

    /**
     * Volatile, so a thread calling getRedirectLocation sees the value the executing thread wrote
     * last.
     */
    @Volatile
    private var redirectLocation: String? = null

    /** The endpoint and [path], with the command's [queryParam] and then this user and device. */
    override fun makeRequestUri(path: String, queryParam: String): URI =
        "$hostUrl$path?$queryParam".toHttpUrl().newBuilder()
            .addQueryParameter("User", auth.userId)
            .addQueryParameter("DeviceId", auth.deviceId)
            .addQueryParameter("DeviceType", auth.deviceType)
            .build().toUri()

    override fun setAuthenticationHeader(request: NxConnectionBase) {
        // The password is read from the properties on each call and not kept in a field. A missing
        // user or password becomes an empty string, and the Basic credentials are encoded as
        // UTF-8.
        request.setHeader("Authorization", Credentials.basic(auth.userId ?: "", properties.getProperty(HTTP_CLIENT_PASSWORD, ""), Charsets.UTF_8))
    }

    override fun setExtraHeaders(request: NxConnectionBase) {
        request.setHeader("User-Agent", userAgent)
        request.setHeader("X-MS-WL", mSWLHeaderValue)
        // The version chosen in auth; null when the protocol-version property was missing.
        request.setHeader("MS-ASProtocolVersion", auth.protocolVersion?.toString())
        request.setHeader("X-MS-PolicyKey", auth.policyKey)
    }

    /** Runs the command's request as it stands after the sign-in and extra headers are set; [abort] cancels it. */
    override fun execute(command: NxCommonRequest, flags: Int, info: NxHttpParams): NxConnectionResponseBase {
        // These must run first, because the header loop below copies only what the command holds
        // at that point.
        setAuthenticationHeader(command)
        setExtraHeaders(command)
        // The whole entity is written into memory and sent as a byte body. An unparsable content
        // type gives a body with no media type.
        val body = command.entity?.let { entity ->
            ByteArrayOutputStream().also { entity.writeTo(it) }.toByteArray().toRequestBody(entity.contentType?.value?.toMediaTypeOrNull())
        }
        // addHeader rather than header, so a name the command holds more than once is sent every
        // time.
        val request = Request.Builder().url(command.uri.toString()).method(command.method, body)
            .apply { command.allHeaders.forEach { addHeader(it.name, it.value) } }
            .build()
        val call = CLIENT.newCall(request)
        // An abort or disconnect through the command cancels the OkHttp call, and execute then
        // throws an IOException in the calling thread.
        command.setConnectionCloseHandler(object : NxConnectionBase.ConnectionCloseHandler {
            override fun abort() = call.cancel()
            override fun disconnect() = call.cancel()
        })
        // use closes the response once the body has been read, which returns the connection to the
        // pool. Location is stored on every response, so a response without one resets it to null.
        return call.execute().use { response ->
            redirectLocation = response.header("Location")
            // OkHttp's protocol name is upper-cased, so "http/1.1" becomes "HTTP/1.1".
            NxConnectionResponseBase(fileManager, NxStatusLine(response.protocol.toString().uppercase(), response.code, response.message)).apply {
                response.headers.forEach { (name, value) -> addHeader(name, value) }
                // The whole body is read into memory. Content-Type is copied as the raw header
                // string.
                entity = NxByteArrayEntity(response.body!!.bytes(), response.header("Content-Type"))
            }
        }
    }

    override fun abort(command: NxCommonRequest) = command.abort()

    override fun getRedirectLocation(): String? = redirectLocation

    private companion object {
        /** As long as a command's answer may take. */
        const val TIMEOUT_SECONDS = 60L

        /**
         * Built once, from the shared client's builder, so it keeps that client's connection pool
         * and dispatcher; only the read timeout and redirect handling differ.
         */
        val CLIENT = SharedOkHttpClient.client.newBuilder()
            .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .followRedirects(false)
            .build()
    }
}
