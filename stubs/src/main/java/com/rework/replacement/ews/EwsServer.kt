// Replacement for Exchange Web Services (no Exchange server can be had here): a small SOAP server
// on 127.0.0.1 and an ephemeral port, signed in to with Basic authentication, that answers the
// operations the app's EWS jobs send from the mailboxes an EwsStore keeps.
package com.rework.replacement.ews

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.w3c.dom.Element
import java.io.ByteArrayInputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Instant
import java.util.Base64
import java.util.concurrent.atomic.AtomicInteger
import javax.xml.parsers.DocumentBuilderFactory

/**
 * The EWS server of [users] (address to password); each user gets a mailbox. The app reaches it
 * when an account's receive host auth address is [url]. It answers GetFolder, FindFolder,
 * SyncFolderHierarchy, SyncFolderItems, GetItem, CreateItem, UpdateItem, DeleteItem, FindItem
 * (with a query string), EmptyFolder, ResolveNames and GetUserAvailability; any other operation
 * gets a SOAP fault. A request that doesn't sign in as a user gets 401.
 */
class EwsServer(private val users: Map<String, String>) : AutoCloseable {
    private val server: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val store = EwsStore()

    /** How many requests were refused for their sign-in. */
    val refusedCount = AtomicInteger()

    val url: String get() = "http://127.0.0.1:${server.address.port}/EWS/Exchange.asmx"

    init {
        users.keys.forEach(store::createMailbox)
        server.createContext("/EWS/Exchange.asmx") { exchange -> exchange.use { respond(it) } }
    }

    fun start(): EwsServer = apply { server.start() }

    override fun close() = server.stop(0)

    /** A well-known folder of [owner]'s mailbox ("inbox", "calendar", ...). */
    fun folder(owner: String, name: String): EwsFolder = synchronized(this) { store.distinguished(owner, name)!! }

    /** Delivers a message into [owner]'s inbox. */
    fun deliver(owner: String, from: EwsAddress, subject: String, body: String): EwsItem = synchronized(this) {
        store.addItem(folder(owner, "inbox").id, "Message") {
            this.from = from
            this.to = listOf(EwsAddress(null, owner))
            this.subject = subject
            this.body = body
        }
    }

    fun <T> edit(block: EwsStore.() -> T): T = synchronized(this) { store.block() }

    private fun respond(exchange: HttpExchange) {
        val user = signedIn(exchange.requestHeaders.getFirst("Authorization"))
        if (user == null) {
            refusedCount.incrementAndGet()
            exchange.responseHeaders.add("WWW-Authenticate", "Basic realm=\"ews\"")
            exchange.sendResponseHeaders(401, -1)
            return
        }
        val reply = try {
            val document = DocumentBuilderFactory.newInstance().apply { isNamespaceAware = true }
                .newDocumentBuilder().parse(ByteArrayInputStream(exchange.requestBody.readBytes()))
            val body = document.documentElement.child("Body")!!
            val operation = body.elements().first()
            synchronized(this) { envelope(Operations(user, store).handle(operation)) }
        } catch (e: Exception) {
            e.printStackTrace()
            fault(e.toString())
        }
        val bytes = reply.toByteArray()
        exchange.responseHeaders.add("Content-Type", "text/xml; charset=utf-8")
        exchange.sendResponseHeaders(if (reply.contains("<s:Fault>")) 500 else 200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun signedIn(authorization: String?): String? {
        // Only Basic authentication is accepted, and the challenge on refusal offers nothing else,
        // whereas a real Exchange server can also sign users in with NTLM, Kerberos or OAuth; the
        // user name matches in any case, the password only exactly.
        if (authorization == null || !authorization.startsWith("Basic ")) return null
        val (user, password) = String(Base64.getDecoder().decode(authorization.removePrefix("Basic ").trim())).split(":", limit = 2)
            .let { it[0] to it.getOrElse(1) { "" } }
        return users.entries.firstOrNull { it.key.equals(user, ignoreCase = true) && it.value == password }?.key
    }

    /**
     * The server version header is always the same fixed Exchange 2010 SP2 build, whereas a real
     * Exchange server reports its own version and build numbers.
     */
    private fun envelope(body: String) = """<?xml version="1.0" encoding="utf-8"?><s:Envelope xmlns:s="$SOAP">""" +
        """<s:Header><h:ServerVersionInfo MajorVersion="14" MinorVersion="3" MajorBuildNumber="123" MinorBuildNumber="4" """ +
        """Version="Exchange2010_SP2" xmlns:h="$TYPES"/></s:Header><s:Body>$body</s:Body></s:Envelope>"""

    private fun fault(message: String) = """<?xml version="1.0" encoding="utf-8"?><s:Envelope xmlns:s="$SOAP"><s:Body><s:Fault>""" +
        """<faultcode>s:Client</faultcode><faultstring>${esc(message)}</faultstring></s:Fault></s:Body></s:Envelope>"""

    companion object {
        const val SOAP = "http://schemas.xmlsoap.org/soap/envelope/"
        const val MESSAGES = "http://schemas.microsoft.com/exchange/services/2006/messages"
        const val TYPES = "http://schemas.microsoft.com/exchange/services/2006/types"
    }
}

/** An operation's failure for one of its ids, answered as an error response message. */
class EwsError(val code: String, message: String) : Exception(message)

internal fun esc(text: String?) = (text ?: "").replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

internal fun Element.elements(): List<Element> =
    (0 until childNodes.length).map { childNodes.item(it) }.filterIsInstance<Element>()

internal fun Element.child(name: String): Element? = elements().firstOrNull { it.localName == name }

internal fun Element.children(name: String): List<Element> = elements().filter { it.localName == name }

internal fun Element.text(name: String): String? = child(name)?.textContent

internal fun time(instant: Instant?) = instant?.toString()?.replace(Regex("\\.\\d+Z$"), "Z") ?: ""
