/*
 * Serves one HTML page from a local HttpServer on a free loopback port to check the link-preview
 * manager end to end. The first usable link is picked out of message HTML, its Open Graph tags are
 * fetched into a preview, and the preview is kept so a second lookup does not reach the server.
 * The fetched counter, bumped in the page handler, is how the test counts network hits; the server
 * is stopped after each test.
 */
package com.brivirix.hd3.data.manager.chat

import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import so.rework.app.desktop.DesktopApplication
import java.net.InetAddress
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class LinkPreviewJobsTest {
    private var fetched = 0
    /**
     * Port 0 lets the system pick a free port, read back into url below; the second 0 asks for the
     * default backlog.
     */
    private val site = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/launch") { exchange ->
            fetched++
            val page = """<html><head><title>Fallback</title><meta property="og:title" content="Launch day"><meta property="og:image" content="/cover.png"></head></html>"""
            // The string length equals the byte count only because the page is ASCII.
            exchange.sendResponseHeaders(200, page.length.toLong())
            exchange.responseBody.use { it.write(page.toByteArray()) }
        }
        start()
    }
    private val url = "http://127.0.0.1:${site.address.port}/launch"

    @After
    fun stop() = site.stop(0)

    @Test
    fun aMessagesFirstLinkGetsAPreviewThatIsKept() = runBlocking {
        val factory = (RuntimeEnvironment.getApplication() as DesktopApplication).domainFactory
        val manager = factory.linkPreviewManager
        // The mailto link comes first but is passed over, so the http link is chosen.
        val link = manager.findPreviewUrlByHtml("""<p>See <a href="mailto:a@b.example">me</a> and <a href="$url">this</a></p>""")!!
        assertEquals(url, link.url)
        val preview = manager.findPreview(link.url)!!
        // og:title is preferred over the title element.
        assertEquals("Launch day", preview.title)
        // The relative og:image path is resolved against the page's URL.
        assertEquals("http://127.0.0.1:${site.address.port}/cover.png", preview.imageUrl)
        assertTrue(preview.isValid())
        manager.findPreview(link.url)
        assertEquals("a kept preview is not fetched again", 1, fetched)
        // The repository returns the kept preview when asked for the link itself.
        assertEquals(listOf("Launch day"), factory.linkPreviewRepository.findPreviews(setOf(link)).map { it.title })
    }
}
