/*
 * Downloads compliance data from an enterprise host. getConfigUrl builds the address,
 * getAppConfigList reads the available configurations, and download streams one of them to a file.
 * Every request goes through a client built from the shared one, using the pinner the manager
 * gives at that moment. A pinning failure therefore surfaces as an SSL peer error.
 */
package com.brivirix.hd3.data.manager

import com.brivirix.hd3.api.base.SharedOkHttpClient
import com.brivirix.hd3.domain.exception.CertificatePinningException
import com.brivirix.hd3.domain.manager.ComplianceDownloader
import com.brivirix.hd3.domain.manager.ComplianceManager
import com.brivirix.hd3.domain.manager.SSLPinningManager
import com.brivirix.hd3.domain.restriction.AppConfigId
import java.io.File
import java.io.IOException
import javax.net.ssl.SSLPeerUnverifiedException
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request

/** Fetches compliance (app configuration) files from an enterprise server, through the pinned client. */
class ComplianceDownloaderImpl(private val pinning: () -> SSLPinningManager) : ComplianceDownloader {
    /**
     * A getter, so each use builds a fresh client and reads the pinner again. newBuilder keeps the
     * shared client's connection pool and dispatcher.
     */
    private val client get() = SharedOkHttpClient.client.newBuilder().certificatePinner(pinning().getCertificatePinner()).build()

    /** The compliance file's address on [host] (https unless the host names its scheme). */
    override fun getConfigUrl(host: String): String {
        // A blank host throws rather than producing an address that is only a path.
        if (host.isBlank()) throw IOException("no host")
        val base = if (host.contains("://")) host else "https://$host"
        // Trailing slashes are trimmed, so a host given as srv/ yields srv followed directly by
        // the compliance path, with no doubled slash.
        return base.trimEnd('/') + ComplianceManager.NINE_COMPLIANCE_PATH
    }

    /** The configurations [otherConfigUrl] lists (a JSON array of id and name); none when it can't be read. */
    override fun getAppConfigList(host: String, otherConfigUrl: String): List<AppConfigId> = try {
        // The response is closed by use on every path, including the non-2xx one. JSON that
        // doesn't fit AppConfigId ends in the catch like a network error.
        client.newCall(Request.Builder().url(otherConfigUrl).build()).execute().use { response ->
            if (!response.isSuccessful) emptyList() else Json.decodeFromString<List<AppConfigId>>(response.body!!.string())
        }
    } catch (e: Exception) {
        emptyList()
    }

    /** Saves the file at [url] (for [appConfig], when it names one) to the path [config]. */
    override fun download(appConfig: AppConfigId, config: String, url: String): Boolean {
        // An invalid appConfig adds no appconfig_id, so the url is fetched as given.
        val address = url.toHttpUrl().newBuilder().apply { if (!appConfig.isInvalid) addQueryParameter("appconfig_id", appConfig.id) }.build()
        return try {
            // The file is written only after a 2xx response. Because use is inline, the return
            // false inside it leaves download and still closes the response.
            client.newCall(Request.Builder().url(address).build()).execute().use { response ->
                if (!response.isSuccessful) return false
                File(config).outputStream().use { response.body!!.byteStream().copyTo(it) }
                true
            }
        } catch (e: SSLPeerUnverifiedException) {
            // This catch must come before the IOException one. SSLPeerUnverifiedException is
            // itself an IOException and would otherwise become a plain false.
            throw CertificatePinningException(e.message)
        } catch (e: IOException) {
            // Other network or file errors report failure as false.
            false
        }
    }
}
