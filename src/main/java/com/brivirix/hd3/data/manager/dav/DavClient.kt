/*
 * Talks WebDAV for one credential. send adds an Authorization header built from the credential and
 * runs the call on the IO dispatcher. It retries once with a renewed bearer token on 401 and turns
 * statuses it does not accept into DavErrorException. propfind and report wrap their XML in the
 * namespace root from davXml and pass the answer to multistatus. multistatus parses it with a
 * namespace-aware DOM parser into DavResponse objects, whose properties are then read by namespace
 * URI and local name. The bearer token is the one mutable field: the renewal replaces it, and
 * every later request of the same client uses it.
 */
package com.brivirix.hd3.data.manager.dav

import com.brivirix.hd3.api.base.SharedOkHttpClient
import com.rework.foundation.exception.DavError
import com.rework.foundation.exception.DavErrorException
import com.rework.foundation.model.calcarddav.DavBasicCredential
import com.rework.foundation.model.calcarddav.DavCredential
import com.rework.foundation.model.calcarddav.DavOAuthCredential
import java.io.StringReader
import java.security.cert.X509Certificate
import javax.net.ssl.SSLContext
import javax.net.ssl.X509TrustManager
import javax.xml.parsers.DocumentBuilderFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Credentials
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.w3c.dom.Element
import org.xml.sax.InputSource

/**
 * These URIs must match the prefixes davXml declares (d, c, cr, cs, a), because every lookup
 * compares the namespace URI, never the prefix.
 */
internal const val NS_DAV = "DAV:"
internal const val NS_CALDAV = "urn:ietf:params:xml:ns:caldav"
internal const val NS_CARDDAV = "urn:ietf:params:xml:ns:carddav"
internal const val NS_CS = "http://calendarserver.org/ns/"
internal const val NS_APPLE = "http://apple.com/ns/ical/"

/** The root of every request body: the namespaces under their usual prefixes. */
internal fun davXml(root: String, body: String) =
    "<?xml version=\"1.0\" encoding=\"utf-8\"?><$root xmlns:d=\"$NS_DAV\" xmlns:c=\"$NS_CALDAV\" " +
        "xmlns:cr=\"$NS_CARDDAV\" xmlns:cs=\"$NS_CS\" xmlns:a=\"$NS_APPLE\">$body</$root>"

/**
 * The ampersand is replaced first, so the entities produced by the later replacements are not
 * escaped a second time.
 */
internal fun xmlEscape(text: String) =
    text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

/** One resource of a multistatus answer: its href (as sent), status and the properties found (200). */
internal class DavResponse(val href: String, val url: String, val status: Int, private val props: List<Element>) {
    // Returns the first element with that namespace URI and local name. props holds only
    // properties from 2xx propstats, so a property the server refused reads as null.
    fun prop(ns: String, name: String): Element? = props.firstOrNull { it.namespaceURI == ns && it.localName == name }

    // Trims the text and turns empty or whitespace-only content into null, so callers can fall
    // back with the elvis operator.
    fun text(ns: String, name: String): String? = prop(ns, name)?.textContent?.trim()?.ifEmpty { null }

    /** The hrefs inside a property, such as a home set. */
    fun hrefs(ns: String, name: String): List<String> = prop(ns, name)?.let { children(it, NS_DAV, "href") }?.map { it.textContent.trim() } ?: emptyList()

    /** The local names of the child elements of a property (resource types, privileges, ...). */
    fun names(ns: String, name: String): List<String> =
        prop(ns, name)?.getElementsByTagNameNS("*", "*")?.let { list -> (0 until list.length).map { (list.item(it) as Element).localName } } ?: emptyList()
}

/**
 * Searches all descendants in document order, not only direct children. Callers that need a direct
 * child filter on parentNode, as multistatus does for a response's own status and the root's
 * sync-token.
 */
internal fun children(parent: Element, ns: String, name: String): List<Element> {
    val list = parent.getElementsByTagNameNS(ns, name)
    return (0 until list.length).map { list.item(it) as Element }
}

/** The answer of a request: status, headers and body. */
internal class DavHttpResult(val code: Int, val body: String, val headers: okhttp3.Headers)

/**
 * WebDAV over OkHttp for one credential: logs in (basic or bearer, renewing the token once when
 * refused), sends a method with an XML or resource body and reads multistatus answers.
 */
internal class DavClient(private val credential: DavCredential) {
    /**
     * Starts as the credential's token and is replaced when send renews it, so later requests of
     * this client reuse the new token. It stays null for basic credentials.
     */
    private var accessToken = (credential as? DavOAuthCredential)?.accessToken

    /**
     * Built from the shared client with newBuilder, so it keeps that client's settings, while the
     * certificate and host name settings below apply only to this client.
     */
    private val http: OkHttpClient = SharedOkHttpClient.client.newBuilder().apply {
        // Only a basic credential with shouldTrustAllServerCerts set gets this: a trust manager
        // that accepts every chain, and a verifier that accepts every host name.
        if (credential is DavBasicCredential && credential.shouldTrustAllServerCerts) {
            val trustAll = object : X509TrustManager {
                override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {}
                override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {}
                override fun getAcceptedIssuers(): Array<X509Certificate> = emptyArray()
            }
            val ssl = SSLContext.getInstance("TLS").apply { init(null, arrayOf(trustAll), null) }
            sslSocketFactory(ssl.socketFactory, trustAll)
            hostnameVerifier { _, _ -> true }
        }
    }.build()

    /**
     * The bearer value reads the current token on each call, so the retry after a renewal sends
     * the new token.
     */
    private fun authorization(): String = when (credential) {
        is DavBasicCredential -> Credentials.basic(credential.userName, credential.password, Charsets.UTF_8)
        is DavOAuthCredential -> "Bearer $accessToken"
    }

    /** Sends [method] to [url]; a refusal (other than 207 and 2xx, or [accept]) throws DavErrorException. */
    suspend fun send(
        method: String,
        url: String,
        body: String? = null,
        contentType: String = "application/xml; charset=utf-8",
        headers: Map<String, String> = emptyMap(),
        accept: Set<Int> = emptySet(),
    ): DavHttpResult = withContext(Dispatchers.IO) {
        var result = execute(method, url, body, contentType, headers)
        // Only a 401 with an OAuth credential triggers one renewal and one repeat. A second 401
        // falls through to the status check below.
        if (result.code == 401 && credential is DavOAuthCredential) {
            // When the renewal yields null, the old token is kept and the request is still
            // repeated once.
            accessToken = credential.onRefreshToken() ?: accessToken
            result = execute(method, url, body, contentType, headers)
        }
        // The 2xx range includes 207 multistatus. Codes in accept come back to the caller as
        // results; for example, accept = setOf(403) lets a 403 return instead of throwing.
        if (result.code !in 200..299 && result.code !in accept) {
            throw DavErrorException(DavError.of(result.code), "$method $url: ${result.code}")
        }
        result
    }

    private fun execute(method: String, url: String, body: String?, contentType: String, headers: Map<String, String>): DavHttpResult {
        val request = Request.Builder().url(url)
            .method(method, body?.toRequestBody(contentType.toMediaType()))
            .header("Authorization", authorization())
            .apply { headers.forEach { (name, value) -> header(name, value) } }
            .build()
        // use closes the response after the body is read whole into a string. A missing body
        // becomes an empty string, which parse treats as no document.
        http.newCall(request).execute().use { response ->
            return DavHttpResult(response.code, response.body?.string() ?: "", response.headers)
        }
    }

    /**
     * Depth 0 asks only about url, and depth 1 also about its direct members. The sync token from
     * multistatus is dropped here.
     */
    suspend fun propfind(url: String, depth: Int, props: String): List<DavResponse> =
        multistatus(url, send("PROPFIND", url, davXml("d:propfind", "<d:prop>$props</d:prop>"), headers = mapOf("Depth" to "$depth")).body).first

    /** A REPORT; the second value is the sync token a sync-collection report answers with. */
    suspend fun report(url: String, depth: Int, xml: String): Pair<List<DavResponse>, String?> =
        multistatus(url, send("REPORT", url, xml, headers = mapOf("Depth" to "$depth")).body)

    /** Reads a multistatus body; each href is resolved against [base]. */
    fun multistatus(base: String, body: String): Pair<List<DavResponse>, String?> {
        // A blank body yields no responses and no token. A non-blank body that is not well-formed
        // XML makes the parser throw.
        val root = parse(body) ?: return emptyList<DavResponse>() to null
        val responses = children(root, NS_DAV, "response").map { response ->
            val href = children(response, NS_DAV, "href").firstOrNull()?.textContent?.trim() ?: ""
            val props = mutableListOf<Element>()
            // Only a status element directly under the response counts, since children also finds
            // the ones inside propstat. A missing or unparsable status defaults to 200.
            var status = statusOf(children(response, NS_DAV, "status").firstOrNull { it.parentNode == response }?.textContent) ?: 200
            children(response, NS_DAV, "propstat").forEach { propstat ->
                val code = statusOf(children(propstat, NS_DAV, "status").firstOrNull()?.textContent) ?: 200
                // Properties from non-2xx propstats, such as 404 for ones the server lacks, are
                // left out, so prop() returns null for them.
                if (code in 200..299) {
                    children(propstat, NS_DAV, "prop").forEach { prop ->
                        (0 until prop.childNodes.length).map { prop.childNodes.item(it) }.filterIsInstance<Element>().forEach(props::add)
                    }
                }
            }
            DavResponse(href, resolve(base, href), status, props)
        }
        // Only a sync-token directly under the root counts.
        val token = children(root, NS_DAV, "sync-token").firstOrNull { it.parentNode == root }?.textContent?.trim()
        return responses to token
    }

    fun parse(body: String): Element? {
        if (body.isBlank()) return null
        // A new factory is made on each call. Namespace awareness is what gives elements the
        // namespaceURI and localName that every lookup compares.
        val factory = DocumentBuilderFactory.newInstance().apply { isNamespaceAware = true }
        return factory.newDocumentBuilder().parse(InputSource(StringReader(body))).documentElement
    }

    /**
     * Takes the second space-separated word of a status line, so "HTTP/1.1 404 Not Found" gives
     * 404. A line with fewer words or a non-numeric code gives null.
     */
    private fun statusOf(line: String?): Int? = line?.trim()?.split(" ")?.getOrNull(1)?.toIntOrNull()

    companion object {
        fun resolve(base: String, href: String): String = base.toHttpUrl().resolve(href)?.toString() ?: href

        /** The last path segment of a resource URL: its name in the collection. */
        fun nameOf(url: String): String = url.trimEnd('/').substringAfterLast('/')
    }
}
